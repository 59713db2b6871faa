/*
 * Holds the input of one delete request: an index name, a flag for closing at once, and either a
 * document number or a list of field name and value pairs. It can also hold raw bytes. The XML
 * generator fills or reads these values, and the worker reads them to build the delete. close()
 * empties only the field list.
 */
package com.syrovia.dor.Work.GeneralDelete;

import com.syrovia.WorkDefine.WorkDataSet;

import java.io.Serializable;
import java.util.ArrayList;

public final class GeneralDeleteDataSetInput extends WorkDataSet
{
	public byte[] rawdata = null;
	/**
	 * Keeps the array reference as given. When it is non-null, the worker deserializes the whole
	 * delete from these bytes and ignores the other fields.
	 */
	public void ParseLawData(byte[] rawdata)
	{
		this.rawdata = rawdata;
	}
	
	/**
	 * This is a non-static inner class, so each query also holds a reference to the input object
	 * that created it.
	 */
	public final class iCls_DeleteQuery implements Serializable
	{
		private String name;
		private String value;

		public iCls_DeleteQuery(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		public String getName()
		{
			return this.name;
		}
		
		public void setName(String data)
		{
			this.name = data;
		}
		
		public String getValue() 
		{
			return this.value;
		}
		
		public void setValue(String data)
		{
			this.value = data;
		}
	}
	
	/**
	 * The value -1 means no document number is set. In that case the field list in query_list
	 * picks the documents instead.
	 */
	private long document_no = -1;
	private String index_name = "";
	private boolean bCloseAtOnce = false;
	private ArrayList<iCls_DeleteQuery> query_list = new ArrayList<iCls_DeleteQuery>();

	public GeneralDeleteDataSetInput()
	{
		super();
		FunctionName = "GeneralDelete";
	}
	
	public void setIndex(String IndexName)
	{
		index_name=IndexName;
	}
	public String getIndex()
	{
		return index_name;
	}
	
	public void setDocumentNo(long DocNo)
	{
		document_no = DocNo;
	}
	public long getDocumentNo()
	{
		return document_no;
	}
	
	public void addQuery(String fieldName, String fieldValue)
	{
		query_list.add(new iCls_DeleteQuery(fieldName, fieldValue));
	}
	
	/**
	 * Returns the live list, not a copy, so any change made by a caller is seen here.
	 */
	public ArrayList<iCls_DeleteQuery> getQuery()
	{
		return query_list;
	}
	
	public void setCloseAtOnce(boolean bCloseAtOnce)
	{
		this.bCloseAtOnce = bCloseAtOnce;
	}
	public boolean getCloseAtOnce()
	{
		return bCloseAtOnce;
	}
	
	/**
	 * Index name, document number and the close flag are kept; only the queries are removed.
	 */
	@Override
	public void close()
	{
		query_list.clear();
	}
}

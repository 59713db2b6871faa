/*
 * Parameters of a "GeneralDelete" request: the target index name, the delete criteria, and a flag
 * asking for a commit right after the delete. Criteria come either as a query string stored from
 * an IN2Query or as name/value pairs added one by one. GeneralDeleteHandler uses the string
 * whenever it is non-null and falls back to the pairs otherwise.
 */
package com.syrovia.dor.Work.GeneralDelete;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.query.IN2Query;

import java.io.Serializable;
import java.util.ArrayList;

public final class GeneralDeleteDataSetInput extends WorkDataSet
{
	
	public GeneralDeleteDataSetInput() 
	{
		FunctionName = "GeneralDelete";
	}
	
	public byte[] rawdata = null;
	
	public final class iCls_DeleteQuery implements Serializable
	{
		public iCls_DeleteQuery(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		private String name;
		private String value;
		
		public String getName()
		{
			return name;
		}
		public String getValue()
		{
			return value;
		}
	}

	
	private String index_name = "";
	private boolean bCloseAtOnce = false;
	private ArrayList<iCls_DeleteQuery> query_list = new ArrayList<iCls_DeleteQuery>();	
	/**
	 * Null means no raw query was given, which sends the handler down the name/value pair path.
	 */
	private String  in2QueryString = null;

	/**
	 * -1 is the value returned when setDocumentNo was never called.
	 */
	private long document_no = -1;
	public void setDocumentNo(long DocNo) { document_no = DocNo; }
	public long getDocumentNo() { return document_no; }

	public void setIndex(String IndexName)
	{
		index_name = IndexName;
	}
	public String getIndex()
	{
		return index_name;
	}
		
	/**
	 * The string is stored even when validation fails, so the caller must check the returned flag.
	 */
	public boolean setIN2Query(IN2Query query){
		boolean isOk = query.validate();
		this.in2QueryString = query.toString();
		return isOk;
	}
	
	public IN2Query getIN2Query(){
		// A fresh query object is rebuilt from the stored string on each call.
		return IN2Query.rawStreamQuery(in2QueryString);
	}
	
	public String getRawQueryString(){
		 return in2QueryString;
	}
	
	public void addQuery(String fieldName, String fieldValue)
	{
		query_list.add(new iCls_DeleteQuery(fieldName, fieldValue));
	}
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
	 * Only the pairs are cleared; the index name, the raw query string and the flag remain.
	 */
	public void close()
	{
		query_list.clear();
	}
}

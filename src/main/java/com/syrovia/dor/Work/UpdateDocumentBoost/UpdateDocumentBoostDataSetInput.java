package com.syrovia.dor.Work.UpdateDocumentBoost;

import com.syrovia.WorkDefine.WorkDataSet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data set object for UpdateDocBoost API WorkDataSet
 *
 */
public final class UpdateDocumentBoostDataSetInput extends WorkDataSet{

	private static final long serialVersionUID = 1973040988031956260L;
	public byte[] rawdata = null;
	public void ParseLawData(byte[] rawdata)
	{
		this.rawdata = rawdata;
	}
	
	/**
	 * Constructor <br>
	 * Sets the data default value<br>
	 * Sets Default IndexName		: ""
	 * Sets Default prvboost		: 1.0
	 * Sets Default newdocBoost	: 1.0
	 */
	public UpdateDocumentBoostDataSetInput()
	{
		this.FunctionName = "UpdateDocumentBoost";
	}
	
	/**
	 * Field name and Field value for updating boost<br>
	 *
	 */
	public final class iCls_UpdateBoostQuery implements Serializable
	{
		private static final long serialVersionUID = 59290544066091531L;
		private String fieldName = null;
		private String fieldValue = null;
		
		/**
		 * Sets the parameter default value 
		 * @param fldName Parameter field name
		 * @param fldValue Parametetr field value
		 */
		public iCls_UpdateBoostQuery(String fldName,String fldValue)
		{
			this.fieldName = fldName;
			this.fieldValue = fldValue;
		}
		
		/**
		 * Gets Parameter field name<br>
		 * @return Parameter field name
		 */
		public String getfieldName()
		{
			return fieldName;
		}
		
		/**
		 * Gets Parameter field value<br>
		 * @return Parameter field value
		 */
		public String getfieldValue()
		{
			return fieldValue;
		}
	}
	
	/**
	 * Field variable for UpdateBoostSetInfo
	 */
	//	Basic Information
	private String indexName = "";
	private float prvBoost = 1.0f;
	private float newBoot = 1.0f;
	private long document_no = -1;
	private ArrayList<iCls_UpdateBoostQuery> query_list = new ArrayList<iCls_UpdateBoostQuery>();
	
	
	
	
	/**
	 * Sets the indexName for data set
	 * @param IndexName
	 * @return True if setting indexName succeed, otherwise false
	 */
	public boolean setIndexName(String IndexName)
	{
		if(IndexName == null)
		{
			return false;
		}
		
		this.indexName = IndexName;
		return true;
	}

	/**
	 * Gets indexName for data set
	 * @return indexName
	 */
	public String getIndexName()
	{
		return indexName;
	}
	
	/**
	 * @param prvBoost Document previous Boost
	 * @param newBoost New boost you want
	 */
	public boolean setBoost(String prvBoost, String newBoost)
	{
		if(prvBoost == null || newBoost == null)
		{
			return false;
		}
		try
		{
			this.prvBoost = Float.parseFloat(prvBoost);
			this.newBoot = Float.parseFloat(newBoost);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * @return previous Boost value
	 */
	public float getprvBoost()
	{
		return prvBoost;
	}
	
	/**
	 * @return new Boost value
	 */
	public float getnewBoost()
	{
		return newBoot;
	}
	
	/**
	 * If document number is set you don't need to enroll fields and field data set
	 * @param docNo Document no
	 */
	public void setDocumentNo(long docNo)
	{
		document_no = docNo;
	}
	
	/**
	 * @return Document no
	 */
	public long getDocumentNo()
	{
		return document_no;
	}
	
	/**
	 * Adds a field name and data for getting a document<br>
	 * @param fieldName Field name for seleting a document
	 * @param fieldValue Field value for selcting a document
	 * @return True if adding a field name and data set data succeed, otherwise false
	 */
	public boolean addQuery(String fieldName, String fieldValue)
	{
		if(fieldName == null || fieldValue ==null)
			return false;
		query_list.add(new iCls_UpdateBoostQuery(fieldName,fieldValue));

		return true;
	}
	
	/**
	 * @return Array list of field name and value
	 */
	public ArrayList<iCls_UpdateBoostQuery> getQuery()
	{
		return query_list;
	}

	public void close() {}
}

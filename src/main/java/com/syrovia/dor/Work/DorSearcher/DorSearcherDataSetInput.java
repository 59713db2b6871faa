/*
 * Carries the parameters of a "GeneralIndexQuery" request: the query text with the tags used to
 * mark highlighted matches, the fields to return with a per-field highlight flag, a numeric code
 * with a slash-separated field list and a match flag, and the index name with the key field and
 * value that pick out one document. Setters that take objects reject null (and the code setter
 * also rejects zero), report a negative code through the inherited setError and return false. On
 * rejection the earlier values stay in place, except as noted for setDorReturnField. close empties
 * both field lists but leaves the strings and the code as they are.
 */
package com.syrovia.dor.Work.DorSearcher;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class DorSearcherDataSetInput extends WorkDataSet
{
	public DorSearcherDataSetInput()
	{
		FunctionName = "GeneralIndexQuery";
	}
	
	private String indexName = "";
	
	private String hilightString = "";
	/**
	 * The default tags are the HTML-escaped form of a bold element, so they show as literal text
	 * when placed in HTML.
	 */
	private String htHead = "&lt;B&gt;";
	private String htTail = "&lt;/B&gt;";

	public String getIndexName() {
		return this.indexName;
	}
	
	public boolean setHighlightTag(String head, String tail)
	{
		// If either tag is null, both are rejected together, so a head is never paired with a
		// stale tail.
		if(head == null || tail == null)
		{
			setError(-2, "setHighlightTag @ head or tail is null");
			
			return false;
		}
		this.htHead = head;
		this.htTail = tail;
		
		return true;
	}
	
	public String getHead()
	{
		return htHead;
	}
	
	public String getTail()
	{
		return htTail;
	}
	
	public String getQuery()
	{
		return this.hilightString;
	}

	public boolean setQuery(String query) {
		// Null is not checked here, and the call always reports success.
		this.hilightString = query;
		
		return true;
	}
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing input object; it pairs a
	 * field name with whether its value should be highlighted.
	 */
	public class iCls_ReturnField
	{
		public iCls_ReturnField(String fld, boolean highlight)
		{
			fieldName = fld;
			this.highlight = highlight;
		}
		
		private String fieldName = "";
		private boolean highlight = false;
		
		public String getField()
		{
			return fieldName;
		}
		
		public boolean isHighlight()
		{
			return highlight;
		}
	}
	
	private ArrayList<iCls_ReturnField> returnField = new ArrayList<iCls_ReturnField>();
	
	public boolean addReturnField(String fieldName, boolean highlight)
	{
		if(null == fieldName)
		{
			setError(-3, "addReturnField @ fieldName is null");
			return false;
		}
		
		// Duplicates are kept and insertion order is preserved, so the same field may be requested
		// twice.
		returnField.add(new iCls_ReturnField(fieldName, highlight));
		
		return true;
	}
	
	public ArrayList<iCls_ReturnField> getReturnField()
	{
		// The live list is returned, so changes made by the caller alter this request.
		return returnField;
	}

	private int dorReturnFieldCode 		= 0;	
	private LinkedList<String> dorReturnField 	= null;
	private boolean returnQueryExist 	= false;
	
	/**
	 * The code and the match flag are only stored when the field name list is valid.
	 */
	public boolean setDorReturnField(int dorReturnFieldCode, String fieldNameList, boolean getMatchedHilightString)
	{
		if(dorReturnFieldCode == 0)
		{
			setError(-4, "setDorReturnField @ dorReturnField is zero");
			return false;
		}
		
		// The list is assigned before the null check, so a null fieldNameList leaves the list null
		// while the code and flag keep their previous values.
		this.dorReturnField 		= getFieldNameList(fieldNameList);

		if(this.dorReturnField == null)
		{
			setError(-5, "setDorReturnField @ fieldNameList is null");
			return false;
		}

		this.dorReturnFieldCode 	= dorReturnFieldCode;
		this.returnQueryExist 		= getMatchedHilightString;
		return true;
	}
	
	public int getDorReturnFieldCode()
	{
		return dorReturnFieldCode;
	}
	
	public LinkedList<String> getDorReturnField()
	{
		return dorReturnField;
	}
	public boolean getReturnQueryExist(){
		return returnQueryExist;
	}
	
	/**
	 * StringTokenizer skips empty tokens, so "a//b/" yields [a, b]; an empty string yields an
	 * empty list rather than null, which setDorReturnField accepts.
	 */
	private LinkedList<String> getFieldNameList(String fieldNameList)
	{
		if(fieldNameList == null)
		{
			return null;
		}
		LinkedList<String> list = new LinkedList<String>();
		StringTokenizer st = new StringTokenizer(fieldNameList,"/");
		while(st.hasMoreTokens())
		{
			list.add(st.nextToken());
		}
		return list;
	}

//=====검색일 경우 쓰이는 것들. 하나의 문서를 가져올 경우 아래것들로 처리하게 된다.=====//

	private String keyFieldName = "";
	private String keyFieldValue = "";
	
	/**
	 * This is the only setter for indexName, so a request that never calls it keeps the empty
	 * default.
	 */
	public boolean setDocument(String indexName, String keyFieldName, String keyFieldValue)
	{
		if(indexName == null || keyFieldName == null || keyFieldValue == null)
		{
			setError(-1, "setDocument @ indexName or keyFieldName or keyFieldValue is null");
			return false;
		}
		this.indexName = indexName;
		this.keyFieldName = keyFieldName;
		this.keyFieldValue = keyFieldValue;
		
		return true;
	}
	
	public String getKeyFieldName() {
		return keyFieldName;
	}

	public String getKeyFieldValue() {
		return keyFieldValue;
	}
	
	/**
	 * Only the two lists are cleared; a later setDorReturnField replaces the list rather than
	 * refilling it.
	 */
	public void close()
	{
		returnField.clear();
		if(dorReturnField != null)
		{
			dorReturnField.clear();
		}
	}
}

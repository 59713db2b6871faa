/*
 * Holds the results of a "GeneralIndexQuery" request: a flat map from field name to value, and
 * named lists holding one value per document. The three KAY_0505 getters read position
 * documentIndex from their named list, and the count is taken from the TEXT list alone, so callers
 * rely on those lists lining up by index. Missing entries come back as "" or 0, except from
 * getDorObjectListByName, which may return null.
 */
package com.syrovia.dor.Work.DorSearcher;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DorSearcherDataSetOutput extends WorkDataSet
{

	public DorSearcherDataSetOutput()
	{
		FunctionName = "GeneralIndexQuery";
	}

	// dor
	private Map<String, List<String>> DorObjectList = new HashMap<String, List<String>>();
	
	//result
	private Map<String,String> FieldList = new HashMap<String,String>();
	
	public void setFieldValue(String FieldName, String FieldValue)
	{
		FieldList.put(FieldName, FieldValue);
	}

	public String getFieldValue(String FieldName)
	{
		// An absent key and a stored null value both give "".
		if (FieldList.get(FieldName) != null)
			return FieldList.get(FieldName);
		return "";
	}

	public Map<String, String> getFields()
	{
		return FieldList;
	}

	
	public void setDorObjectList(String FieldName, ArrayList<String> ResultList)
	{
		// The list reference is stored, so later changes to ResultList show through, and a second
		// call with the same name replaces it.
		DorObjectList.put(FieldName, ResultList);
	}
	
	public String getDorTextInDocument(int documentIndex)
	{
		return getValueInDocument(documentIndex, "KAY_0505_TEXT");
	}
	
	public String getDorPosInDocument(int documentIndex)
	{
		return getValueInDocument(documentIndex, "KAY_0505_POS");
	}

	public String getDorTypeInDocument(int documentIndex)
	{
		return getValueInDocument(documentIndex, "KAY_0505_TYPE");
	}
	
	private String getValueInDocument(int documentIndex, String fieldName)
	{
		if(DorObjectList.get(fieldName) != null)
		{
			// Only a missing list gives ""; an index outside the list makes List.get throw
			// IndexOutOfBoundsException.
			return DorObjectList.get(fieldName).get(documentIndex);
		}
		
		return "";
	}
	
	public int getDorValueCountInDocument()
	{
		// The count comes from the TEXT list only, so POS or TYPE lists of another length are not
		// detected here.
		if(DorObjectList.get("KAY_0505_TEXT") != null)
		{
			return DorObjectList.get("KAY_0505_TEXT").size();
		}
		
		return 0;
	}
	
	public List<String> getDorObjectListByName(String FieldName)
	{
		return DorObjectList.get(FieldName);
	}
	
	public Map<String, List<String>> getDorObjectList()
	{
		return DorObjectList;
	}
	
	public void close() {
		DorObjectList.clear();
		FieldList.clear();
	}
}

/*
 * Holds facet results keyed by field name. The map is built on the first addFacetResult, a
 * repeated field name replaces the earlier result, and close drops the whole map so that a later
 * add starts a new one.
 */
package com.syrovia.dor.Work.GeneralSearch.FacetSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.IN2FacetResult;

import java.util.HashMap;
import java.util.Map;

public class FacetSearchDataSetOutput extends WorkDataSet
{
	private Map<String, IN2FacetResult> ResultObj;
	
	public void addFacetResult(String FieldName, IN2FacetResult result)
	{
		if(ResultObj == null) ResultObj = new HashMap<String, IN2FacetResult>();
		
		ResultObj.put(FieldName, result);
	}
	
	public IN2FacetResult getFacetResult(String FieldName){
		return ResultObj.get(FieldName);
	}
	
	public void close()
	{
		ResultObj = null;
	}
	
}

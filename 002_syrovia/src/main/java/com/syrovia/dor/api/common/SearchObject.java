/*
 * Base for search runners that build a request and then execute it. init stores the request and
 * response objects. The add and set methods each forward one query, filter, weight or geo
 * condition to the request. searchDocument runs Excute and reports the response's return flag.
 * Calls must go in that order: init, then the builder methods, then searchDocument.
 */
package com.syrovia.dor.api.common;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.util.query.IN2Query;

import java.util.List;

public abstract  class SearchObject extends DORRunable {
	/**
	 * Null until init, so any builder call made before init throws NullPointerException.
	 */
	SearchDataSetInputObject requestData = null;
	 WorkDataSet responseData = null;
	
	protected void init( SearchDataSetInputObject requestData,WorkDataSet responseData ) {
		this.requestData = requestData;
		this.responseData = responseData;
	}
	
	/**
	 * Any exception from Excute is swallowed and reported as false. Otherwise the result is
	 * whatever flag Excute left in the response.
	 */
	protected  boolean searchDocument() {
		try {
			this.Excute();
			return responseData.getReturnFlag();
		}catch(Exception e) {
			return false;
		}
		
	}
	
	public boolean addIndex(String indexName) {
		return requestData.addIndex(indexName);
	}
	
	/**
	 * The string form calls addCustomQuerys, while the list form below calls addCustomQuery.
	 */
	public boolean addCustomQuery(String query, String analyzerList, String fieldNameList, String operator) {
		return requestData.addCustomQuerys(query, analyzerList, fieldNameList, operator);
	}
	
	public boolean addCustomQuery(String query, List<String> analyzerList, List<String> fieldNameList, String operator) {
		return requestData.addCustomQuery(query, analyzerList, fieldNameList, operator);
	}
	
	/**
	 * Passes a null operator, leaving the choice to the request.
	 */
	public boolean addQueryEx(String query, String analyzerList, String fieldNameList) {
		return addQueryEx(query, analyzerList, fieldNameList, null);
	}
	
	public boolean addQueryEx(String query, String analyzerList, String fieldNameList, String operator) {
		return addCustomQuery(query, analyzerList, fieldNameList, operator);
	}
	
	public boolean addTermQuery(String term, String fieldName, String operator) {
		return requestData.addTermQuery(term, fieldName, operator);
	}
	
	public boolean addPrefixQuery(String term, String fieldName, String operator) {
		return requestData.addPrefixQuery(term, fieldName, operator);
	}
	
	/**
	 * Only the query text is given. The casts are needed because a bare null would match both the
	 * String and the List overloads.
	 */
	public boolean addFormularQuery(String query) {
		return addCustomQuery(query, (String) null, (String) null, (String) null);
	}
	
	/**
	 * Bounds are inclusive by default (exclusive = false).
	 */
	public boolean addRangeField(String fieldName, String from, String to) {
		return addRangeField(fieldName, from, to, false);
	}
	
	public boolean addRangeField(String fieldName, String from, String to, boolean exclusive) {
		return requestData.addRangeField(fieldName, from, to, exclusive);
	}
	
	public boolean setIN2Query(IN2Query query) {
		return requestData.setIN2Query( query );
	}
	
	/**
	 * The request takes valueList before Type, so the two arguments swap places here. The operator
	 * defaults to "AND".
	 */
	public boolean addFilter(String fieldName, String Type, String valueList, boolean isCached) {
		return requestData.addFilter(fieldName, valueList, Type, isCached, "AND");
	}
	
	public boolean addFilter(String fieldName, String Type, String valueList, boolean isCached, String Op) {
		return requestData.addFilter(fieldName, valueList, Type, isCached, Op);
	}
	
	/**
	 * The operator defaults to "AND".
	 */
	public boolean addRangeFilter(String fieldName, String from, String to, String Type, boolean exclusive, boolean isCached) {
		return requestData.addRangeFilter(fieldName, from, to, Type, exclusive, isCached, "AND");
	}
	
	public boolean addRangeFilter(String fieldName, String from, String to, String Type, boolean exclusive, boolean isCached, String Op) {
		return requestData.addRangeFilter(fieldName, from, to, Type, exclusive, isCached, Op);
	}
	
	public void setMinScore(float MinScore) {
		 requestData.setMinScore( MinScore );
	}
	public void setDuplicateDocExcept( boolean useExceptDuplicateDoc ) {
		requestData.setDuplicateDocExcept( useExceptDuplicateDoc);
	}
	/**
	 * Wraps the single value and weight in one-element arrays.
	 */
	public boolean addFieldWeight(String fieldName, String Value, float weight, String Op) {
		return  requestData.addFieldWeight(fieldName, new String[] {Value}, new float[] {weight}, Op);
	}
	
	public boolean addFieldWeight(String fieldName, String[] Value, float[] weight, String Op) {
		return requestData.addFieldWeight(fieldName, Value, weight, Op);
	}
	
	/**
	 * Passes int[1], which holds one zero, with weight 0.0f and operator " ". The int[] argument
	 * selects the numeric overload.
	 */
	public boolean addFieldWeightByFieldValue(String fieldName) {
		return requestData.addFieldWeight(fieldName, new int[1], new float[] {0.0f}, " ");
	}
	
	/**
	 * The bounds go as {MaxValue, MinValue} with the weight repeated. For example, (f, 100, 0,
	 * 2.0f) sends {100, 0} and {2.0, 2.0} with operator "-".
	 */
	public boolean addFieldWeightBaseScore(String fieldName, int MaxValue, int MinValue, float weight) {
		return requestData.addFieldWeight(fieldName, new int[] {MaxValue, MinValue}, new float[] {weight, weight}, "-");
	}
	public boolean setGeospatialFilter(double Latitude, double Longtitude, double Miles) {
		return requestData.setGeospatialFilter(Latitude, Longtitude, Miles);
	}
	
	/**
	 * Takes two latitude/longitude pairs instead of one point and a distance.
	 */
	public boolean setGeospatialFilter(double Latitude1, double Longtitude1, double Latitude2, double Longtitude2) {
		return requestData.setGeospatialFilter(Latitude1, Longtitude1, Latitude2, Longtitude2);
	}
}

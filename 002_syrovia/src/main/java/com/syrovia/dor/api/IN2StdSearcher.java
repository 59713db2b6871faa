/*
 * Wraps a general search behind a builder-style API. Callers set sort order, highlighting, paging,
 * return fields and group-by on the request object, call searchDocument, then read counts, field
 * values and group-by buckets from the response object. The no-argument init creates a fresh
 * request and response, registers them with the parent and installs a WorkDataHandler whose XML
 * generator is built on that same pair, so this class, the parent and the generator all share
 * those two objects. newQuery repeats that setup, so each query built after it starts from a new,
 * empty request.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataGeneratorXml;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchWorker;
import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.api.common.GROUP_BY_SORT;
import com.syrovia.dor.api.common.SearchObject;

public class IN2StdSearcher extends SearchObject
{
	/**
	 * These hold the same instances that are passed to super.init and to the XML generator;
	 * assigning only one side would leave the generator working on stale data.
	 */
	private GeneralSearchDataSetInput requestData = null;
	private GeneralSearchDataSetOutput responseData = null;

	@Override
	public void setDirectCommand() {
		setDirectCommand(new GeneralSearchWorker());
	}

	/**
	 * Casts the parent-typed arguments, so anything other than GeneralSearchDataSetInput and
	 * GeneralSearchDataSetOutput throws ClassCastException. Unlike the no-argument init, it
	 * installs no data handler.
	 */
	@Override
	protected void init(SearchDataSetInputObject requestData, WorkDataSet responseData) {
		this.requestData = (GeneralSearchDataSetInput)requestData;
		this.responseData = (GeneralSearchDataSetOutput)responseData;
		super.init(requestData, responseData);
	}

	@Override
	protected void init() {
		requestData = new GeneralSearchDataSetInput();
		responseData = new GeneralSearchDataSetOutput();
		super.init(requestData, responseData);
		// The generator is given the very objects just registered with the parent, so values set
		// through this class reach the request it builds, and its results land in the response
		// read below.
		initDataHandler(new WorkDataHandler(new GeneralSearchDataGeneratorXml(requestData, responseData)));
	}

	/**
	 * Calling newQuery here means requestData and responseData are never null once construction is
	 * done.
	 */
	public IN2StdSearcher() {
		newQuery();
	}
	public void newQuery(){
		init();
	}

	public boolean addSortField(String fieldName, boolean asc){
		return addSortField(fieldName,asc,"");
	}

	public boolean addSortField(String fieldName, boolean asc, String type) {
		return requestData.addSortField(fieldName,asc,type);
	}

    /**
     * A null field name with the "SCORE" type asks for ordering by relevance score rather than by
     * a named field. The two methods below use "DOC" and "GEO_DISTANCE" in the same way.
     */
    public boolean addSortScore(boolean asc) {
    	return requestData.addSortField(null, asc, "SCORE");
	}

    public boolean addSortDocId(boolean asc) {
    	return requestData.addSortField(null, asc, "DOC");
	}

    public boolean addSortGeoDistance(boolean asc) {
    	return requestData.addSortField(null, asc, "GEO_DISTANCE");
    }

	public boolean setHighlightTag(String head, String tail) {
		return requestData.setHighlightTag(head, tail);
	}

	public void setForceHighlight(String keywords) {
		requestData.setForceHighlight(keywords);
	}

	public void setReturnPositionCount(int startPos, int retCount) {
		requestData.setReturnPositionCount(startPos, retCount);
	}

	public boolean addReturnField(String fieldNames, boolean highlight) {
		return requestData.addReturnFields(fieldNames, highlight, -1);
	}

	public boolean addReturnField(String fieldNames, boolean highlight, int Length) {
		return requestData.addReturnFields(fieldNames, highlight, Length);
	}

	public boolean setMergedReturnField(String aliasOfMergedFieldName, int returnChars, String fieldNames) {
		return requestData.setMergedReturnField(aliasOfMergedFieldName, returnChars, fieldNames);
	}

	/**
	 * Each shorter overload fills in defaults and ends at the seven-argument form: prefix 0,
	 * topResult Integer.MAX_VALUE, minCount 0. For example, addGroupByField("cat", s, true)
	 * becomes ("cat", 0, s, MAX_VALUE, 0, true), which becomes ("cat", 0, 0, s, MAX_VALUE, 0,
	 * true).
	 */
	public boolean addGroupByField(String fieldName, GROUP_BY_SORT sortBy, boolean bAsc) {
		return addGroupByField(fieldName, 0, sortBy, Integer.MAX_VALUE, 0, bAsc);
	}

	public boolean addGroupByField(String fieldName, GROUP_BY_SORT sortBy, int topResult, boolean bAsc) {
		return addGroupByField(fieldName, 0, sortBy, topResult, 0, bAsc);
	}

	public boolean addGroupByField(String fieldName, GROUP_BY_SORT sortBy, int topResult, int minCount, boolean bAsc) {
		return addGroupByField(fieldName, 0, sortBy, topResult, minCount, bAsc);
	}

	public boolean addGroupByField(String fieldName, int prefixLength, GROUP_BY_SORT sortBy, boolean bAsc) {
		return addGroupByField(fieldName, prefixLength, sortBy, Integer.MAX_VALUE, 0, bAsc);
	}
	/**
	 * The prefix length becomes the end of a subterm range that always starts at 0. A prefixLength
	 * of 3 is sent as subtermBegin 0, subtermEnd 3.
	 */
	public boolean addGroupByField(String fieldName, int prefixLength, GROUP_BY_SORT sortBy, int topResult, int minCount, boolean bAsc) {
		return addGroupByField(fieldName, 0, prefixLength, sortBy, topResult, minCount, bAsc);
	}
	public boolean addGroupByField(String fieldName, int subtermBegin, int subtermEnd, GROUP_BY_SORT sortBy, int topResult, int minCount, boolean bAsc) {
		// sortBy must not be null, because its toString() is what the request stores.
		return requestData.addGroupByField(fieldName, subtermBegin, subtermEnd, sortBy.toString(), topResult, minCount, bAsc);
	}

	@Override
	public boolean searchDocument(){
		return super.searchDocument();
	}

	/**
	 * Reads the search count from the response, while getDocumentCount reads the current count.
	 * Both are meaningful only after searchDocument has run.
	 */
	public long getTotalDocumentCount() {
		return responseData.getSearchCount();
	}

	public long getDocumentCount() {
		return responseData.getCurrCount();
	}

	public String[] getReturnFieldNames(){
		return responseData.getReturnFieldNames();
	}

	public String getValueInDocument(int documentIndex, String fieldName) {
		return responseData.getValueInDocument(documentIndex, fieldName);
	}

	public int getSizeGroupBy(String name) {
	    return responseData.getSizeGroupBy(name) ;
	}
	public String getNameGroupBy(String name, int index) {
	    return responseData.getNameGroupBy(name, index);
	}

	public int getValueGroupBy(String name, int index) {
		return responseData.getValueGroupBy(name, index);
	}

	public String getDebugMessage() {
		return responseData.getDebugMessage();
	}
}

/*
 * Holds the values returned for a page of search hits as one list of strings per field name,
 * together with the current and total counts. initResultList creates an empty list for each
 * requested field, and getValueInDocument reads one hit's value by its index in that field's list.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IN2Result {

	private long total_count = 0;
	private int curr_count = 0;

	private Map<String, List<String>> ResultList = new HashMap<String, List<String>>();

	public void setReturnPositionCount(int curr_count, long total_count) {
		this.total_count = total_count;
		this.curr_count = curr_count;
	}
	
	public int getCurrCount() {
		return curr_count;
	}

	public long getSearchCount() {
		return total_count;
	}

	/**
	 * A field named twice keeps one entry, replaced by a new empty list.
	 */
	public void initResultList(List<IN2Return.Return> returnList) {

		if ((returnList == null) || (returnList.size() == 0)) {
			return;
		}

		for (int i = 0; i < returnList.size(); i++) {
			IN2Return.Return fldReturn = returnList.get(i);

			setResultList(fldReturn.getField(), new ArrayList<String>());
		}

	}

	public void setResultList(String tagName, List<String> ResultList) {
		this.ResultList.put(tagName, ResultList);
	}

	public Map<String, List<String>> getResultList() {

		return ResultList;
	}

	public String[] getReturnFieldNames() {
		if (ResultList == null) {
			return null;
		}

		Set<String> keys = ResultList.keySet();
		return keys.toArray(new String[0]);
	}

	/**
	 * Returns an empty string for a field with no list; an index past the list's end throws from
	 * List.get.
	 */
	public String getValueInDocument(final int documentIndex, final String fieldName) {
        if(ResultList.get(fieldName) != null) {
            return ResultList.get(fieldName).get(documentIndex);
        }
		
		return "";
	}

	public List<String> getResultListByName(String tagName) {
		return ResultList.get(tagName);
	}
}

/*
 * Collects the results of one general search: the current and total hit counts, the returned field
 * values per document, group-by name/value pairs and an optional debug message. initResultList
 * prepares one empty value list per requested return field. The searcher fills the tables through
 * setResultList and setGroupByList, and callers read them back by field or group name and index.
 * close empties and drops both tables.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class GeneralSearchDataSetOutput extends WorkDataSet{
    public GeneralSearchDataSetOutput() {
		FunctionName = "GeneralSearch";
    }
	private int total_count	= 0;
	private int curr_count = 0;

	public class iCls_GroupByResult {
		private String	name = null;
		private String	value = null;
		public iCls_GroupByResult() {}
		public iCls_GroupByResult(String name, String value) {
			this.name = name;
			this.value = value;
		}
		public String getName() { return name; }
		public String getValue() { return value; }
	}
	/**
	 * Maps each return field name to its values, where the value at index i belongs to the i-th
	 * document. Hashtable rejects null keys and values, so a null field name or list throws
	 * NullPointerException.
	 */
	private Hashtable<String, ArrayList<String>> ResultList = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String, ArrayList<iCls_GroupByResult>> GroupByList = new Hashtable<String, ArrayList<iCls_GroupByResult>>();
	private String DebugMessage = null;

	public void setDebugMessage(String message) { DebugMessage = message; }
	public String getDebugMessage() { return DebugMessage; }

	/**
	 * The first argument is the current count and the second is the total. getSearchCount returns
	 * the total.
	 */
	public void setReturnPositionCount(int curr_count, int total_count)	{ this.total_count=total_count; this.curr_count=curr_count; }
	public int getCurrCount() { return this.curr_count; }
	public int getSearchCount() { return this.total_count; }

	// Return Value
	public void initResultList(ArrayList<GeneralSearchDataSetInput.Return> returnList) {
		// A field requested twice still ends up with one list, because the second put replaces the
		// first empty list.
		if (returnList == null || returnList.size() == 0) return;

		for (int i = 0; i < returnList.size(); i++) {
			GeneralSearchDataSetInput.Return fldReturn = returnList.get(i);
			setResultList(fldReturn.getField(), new ArrayList<String>() );
		}
	}

	public void setResultList(String tagName, ArrayList<String> ResultList) {
		this.ResultList.put(tagName, ResultList);
	}
	public Hashtable<String, ArrayList<String>> getResultList() { return ResultList; }

	/**
	 * Key order follows the Hashtable's internal order, not the order in which fields were
	 * requested.
	 */
	public String[] getReturnFieldNames() {
		if (ResultList == null ) return null;
        Set<String> keys = ResultList.keySet();
        return keys.toArray(new String[0]);
	}

	public String getValueInDocument(int documentIndex, String fieldName)
	{
		// A field with no list gives "", but an index past the end of an existing list throws
		// IndexOutOfBoundsException.
		if (this.ResultList.get(fieldName) != null) return (this.ResultList.get(fieldName).get(documentIndex));
		return "";
	}
	public ArrayList<String> getResultListByName(String tagName) {
		return ResultList.get(tagName);
	}

	// GroupBy Return Value
	public void setGroupByList(String groupName, String name, int value) {
        String v = String.valueOf(value);
        setGroupByList(groupName, name, v);
	}
	/**
	 * Appends one name/value pair to the named group, creating the group's list on first use.
	 */
	public void setGroupByList(String groupName, String name, String value) {
		ArrayList<iCls_GroupByResult> tList = GroupByList.get(groupName);
		if (tList == null) {
			tList = new ArrayList<iCls_GroupByResult>();
			tList.add(new iCls_GroupByResult(name, value));
			GroupByList.put(groupName, tList);
		} else {
			tList.add(new iCls_GroupByResult(name, value));
		}
	}
	public void setGroupByList(String groupName, ArrayList<iCls_GroupByResult> ResultList) {
		GroupByList.put(groupName, ResultList);
	}
	public int getSizeGroupBy(String name) {
		if (GroupByList.get(name) != null) {
			return GroupByList.get(name).size();
		}
		return 0;
	}
	public String[] getGroupByNameList() {
		if (GroupByList == null ) return null;
        Set<String> keys = GroupByList.keySet();
        return keys.toArray(new String[0]);
	}
	public Hashtable<String, ArrayList<iCls_GroupByResult>> getGroupByList() { return GroupByList; }
	/**
	 * Only a missing group gives "". An index out of range still throws.
	 */
	public String getNameGroupBy(String name, int index) {
		if (GroupByList.get(name) != null) {
			return GroupByList.get(name).get(index).getName();
		}
		return "";
	}
	/**
	 * Values are stored as strings, so this parses them back to int. A missing group, a bad index
	 * and a non-numeric value all give -1.
	 */
	public int getValueGroupBy(String name, int index) {
		try {
			String value = GroupByList.get(name).get(index).getValue();
			return Integer.parseInt(value);
		} catch (Exception e) { return -1; }
	}

	/**
	 * After this, getReturnFieldNames and getGroupByNameList return null. Lookups and set calls on
	 * either table throw NullPointerException, except getValueGroupBy, which returns -1.
	 */
	@Override
	public void close()
	{
		if (ResultList != null)
			this.ResultList.clear();
		ResultList = null;
		
		if (GroupByList != null)
			this.GroupByList.clear();
		GroupByList = null;
	}

}

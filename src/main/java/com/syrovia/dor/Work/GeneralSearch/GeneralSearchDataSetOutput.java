/*
 * Holds the results of a GeneralSearch call. It keeps an IN2Result, the current and total counts,
 * result lists keyed by tag name, group-by name and value pairs keyed by group name, and a debug
 * message. Both maps are Hashtables, so each single put or get is synchronized.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.IN2Result;
import java.util.ArrayList;
import java.util.Hashtable;

public class GeneralSearchDataSetOutput extends WorkDataSet{
    
    public GeneralSearchDataSetOutput() {
       FunctionName = "GeneralSearch";
    }
    
    private IN2Result in2result = new IN2Result();
    
    public void setIN2Result(IN2Result in2result){
        this.in2result = in2result;
    }
    
     public IN2Result getIN2Result(){
        return in2result;
    }

    /**
     * Does nothing, so results stay readable after close.
     */
    @Override
    public void close() {
    }
	private int total_count	= 0;
	private int curr_count = 0;

	/**
	 * A name and value pair within one group; the no-argument constructor leaves both null.
	 */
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
	 * Maps each tag name to its result list; a second call with the same tag replaces the first
	 * list.
	 */
	private Hashtable<String, ArrayList<String>> ResultList = new Hashtable<String, ArrayList<String>>();
	/**
	 * Maps each group name to its entries, kept in the order they were added.
	 */
	private Hashtable<String, ArrayList<iCls_GroupByResult>> GroupByList = new Hashtable<String, ArrayList<iCls_GroupByResult>>();
	private String DebugMessage = null;

	public void setDebugMessage(String message) { DebugMessage = message; }
	public String getDebugMessage() { return DebugMessage; }

	/**
	 * The arguments are in the order (current, total), not the (start, count) order of the input's
	 * setter. getSearchCount returns the total.
	 */
	public void setReturnPositionCount(int curr_count, int total_count)	{ this.total_count=total_count; this.curr_count=curr_count; }
	public int getCurrCount() { return this.curr_count; }
	public int getSearchCount() { return this.total_count; }

	public void setResultList(String tagName, ArrayList<String> ResultList) {
		// Hashtable.put throws NullPointerException on a null tag or list, and the caller's list
		// is stored as given.
		this.ResultList.put(tagName, ResultList);
	}
	public Hashtable<String, ArrayList<String>> getResultList() { return ResultList; }

	// GroupBy Return Value

	/**
	 * Appends to the group, creating the group's list on first use.
	 */
	public void setGroupByList(String groupName, String name, String value) {
		// For example, calls ("g","a","1") and then ("g","b","2") give g -> [(a,1), (b,2)]. A null
		// group name throws from Hashtable.get.
		ArrayList<iCls_GroupByResult> tList = GroupByList.get(groupName);
		if (tList == null) {
			tList = new ArrayList<iCls_GroupByResult>();
			tList.add(new iCls_GroupByResult(name, value));
			GroupByList.put(groupName, tList);
		} else {
			tList.add(new iCls_GroupByResult(name, value));
		}
	}

	public Hashtable<String, ArrayList<iCls_GroupByResult>> getGroupByList() { return GroupByList; }

}

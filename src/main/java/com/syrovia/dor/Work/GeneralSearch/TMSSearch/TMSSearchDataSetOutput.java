/*
 * Holds a clustering result: a single result string, a String grid with one row per cluster, and a
 * map from a document id to an array of document strings. The grid must be sized through
 * setClusterResultCount before its cells are written.
 */
package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.HashMap;
import java.util.Map;

public final class TMSSearchDataSetOutput extends WorkDataSet
{
	private String ResultString = null;
	
	private String[][] m_ClusterResult = null;
	private Map<String, String[]> m_DocList = new HashMap<String, String[]>();

	public void setResultString(String ResultString){
		this.ResultString = ResultString;
	}
	
	public String getResultString(){
		return ResultString;
	}
	
	public String[] getDocumentListofCluster(String docid) {
		return m_DocList.get(docid);
	}

	/**
	 * A second call with the same docid replaces the earlier array.
	 */
	public void setDocumentListofCluster(String docid, String[] docList) {
		m_DocList.put(docid, docList);
	}

	public String[][] getClusterInfo() {
		return m_ClusterResult;
	}

	/**
	 * Allocates a count-by-col grid of nulls and discards any earlier grid; e.g. (3, 2) allows
	 * rows 0–2 and columns 0–1, so setClusterResult(3, 0, v) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setClusterResultCount(int count, int col) {
		m_ClusterResult = new String[count][col];
	}

	public void setClusterResult(int row, int col, String value) {
		// Throws NullPointerException if setClusterResultCount has not yet been called.
		m_ClusterResult[row][col] = value;
	}

	public void close(){

	}
}

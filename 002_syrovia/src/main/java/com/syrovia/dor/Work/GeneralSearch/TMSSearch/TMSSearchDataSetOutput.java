/*
 * Holds the results of a clustering or topic request as TMSSearchDataGeneratorXml.client_parse
 * reads them: a raw result string, a table with one row per cluster or keyword, and a document id
 * list for each cluster.
 */
package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.Hashtable;

public final class TMSSearchDataSetOutput extends WorkDataSet
{
	private String ResultString		= null;
	private String[][] m_ClusterResult	= null;
	/**
	 * Hashtable accepts neither null keys nor null values, so each cluster id and document list
	 * stored here must be non-null.
	 */
	private Hashtable<String, String[]> m_DocList	= new Hashtable<String, String[]>();
	
	public void setResultString(String ResultString) {
		this.ResultString	= ResultString;
	}
	
	public String getResultString() {
		return this.ResultString;
	}
	
	public String[] getDocumentListofCluster(String docid) {
		return this.m_DocList.get(docid);
	}
	
	public void setDocumentListofCluster(String docid, String[] docList) {
		this.m_DocList.put(docid, docList);
	}
	
	public String[][] getClusterInfo() {
		return this.m_ClusterResult;
	}
	
	
	/**
	 * Replaces any earlier table with an empty count-by-col one; setClusterResult indexes into it,
	 * so this call has to come first.
	 */
	public void setClusterResultCount(int count, int col) {
		this.m_ClusterResult	= new String[count][col];
	}
	
	public void setClusterResult(int row, int col, String value) {
		this.m_ClusterResult[row][col]	= value;
	}
	
	public void close() {
	}
}

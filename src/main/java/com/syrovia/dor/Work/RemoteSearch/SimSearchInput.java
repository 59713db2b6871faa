/*
 * Carries a similarity search query object and a count n for a remote call tagged "simsearch".
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.SimpleSimSearchObject;

public class SimSearchInput extends AbsRemoteDataSet {

	public SimSearchInput(SimpleSimSearchObject qObj, int n) {
		this.qObj = qObj;
		this.n = n;
		this.FunctionName = "simsearch";
	}
	
	public int n;
	public SimpleSimSearchObject qObj;
}

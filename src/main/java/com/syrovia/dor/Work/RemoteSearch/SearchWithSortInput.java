/*
 * Request for "searchwithsort": a query object whose RawData also carries the sort, plus the hit
 * limit n.
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.SimpleNormalSearchObject;

public class SearchWithSortInput extends AbsRemoteDataSet {

	public SimpleNormalSearchObject qObj;
	public int n;

	public SearchWithSortInput(SimpleNormalSearchObject qObj,int n) {
		this.qObj = qObj;
		this.n = n;
		this.FunctionName = "searchwithsort";
	}
}

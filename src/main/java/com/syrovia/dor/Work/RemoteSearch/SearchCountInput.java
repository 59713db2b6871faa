/*
 * Request for the "searchcount" RPC, carrying the query object whose RawData the handler parses.
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.SimpleNormalSearchObject;

public class SearchCountInput extends AbsRemoteDataSet{
	public SimpleNormalSearchObject qObj;
	
	public SearchCountInput(SimpleNormalSearchObject qObj) {
		this.qObj = qObj;
		this.FunctionName = "searchcount";
	}

}

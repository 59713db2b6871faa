/*
 * Request for "searchcountmulti": an array of prebuilt queries plus one filter, which the handler
 * uses as they are, without parsing RawData.
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;

public class SearchCountMultiInput extends AbsRemoteDataSet{
	public Query[] query;
	public Filter filter;
	
	public SearchCountMultiInput(Query[] query, Filter filter) {
		this.query = query;
		this.filter = filter;
		this.FunctionName = "searchcountmulti";
	}
}

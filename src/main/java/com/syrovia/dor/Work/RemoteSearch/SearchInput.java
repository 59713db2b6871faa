/*
 * Request for the "search" RPC: the query object plus n, the hit limit passed to the search.
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.SimpleNormalSearchObject;

public class SearchInput extends AbsRemoteDataSet {
		public SimpleNormalSearchObject qObj;
		public int n;

		public SearchInput(SimpleNormalSearchObject qObj,int n){
			this.qObj = qObj;
			this.n = n;
			this.FunctionName = "search";
		}

	}

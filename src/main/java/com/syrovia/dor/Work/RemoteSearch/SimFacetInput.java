/*
 * Carries a facet similarity query object and a count n for a remote call tagged "simfacet".
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.SimpleSimFacetObject;

public class SimFacetInput extends AbsRemoteDataSet {

	public SimFacetInput(SimpleSimFacetObject qObj, int n) {
		this.qObj = qObj;
		this.n = n;
		this.FunctionName = "simfacet";
	}
	
	public int n;
	public SimpleSimFacetObject qObj;
}

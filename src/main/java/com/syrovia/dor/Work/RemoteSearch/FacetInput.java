/*
 * Carries a facet object and an integer n for a request tagged facet; n has package access only.
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.SimpleNormalFacetObject;

public class FacetInput extends AbsRemoteDataSet{
	public SimpleNormalFacetObject qObj;
	int n;
	
	public FacetInput(SimpleNormalFacetObject qObj, int n){
		this.qObj = qObj;
		this.n = n;
		FunctionName = "facet";
	}
}

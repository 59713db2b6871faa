/*
 * Carries one document id and a set of field names for a request tagged with function name
 * docvalue.
 */
package com.syrovia.dor.Work.RemoteSearch;

import java.util.Set;

public class DocValueInput extends AbsRemoteDataSet{
	public int docid;
	public Set<String> field;
	
	public DocValueInput(int docid, Set<String> field){

		this.docid = docid;
		this.field = field;
		FunctionName = "docvalue";
	}
}

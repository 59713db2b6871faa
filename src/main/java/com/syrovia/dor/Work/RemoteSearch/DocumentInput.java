/*
 * Carries a single document id for a request tagged with function name document.
 */
package com.syrovia.dor.Work.RemoteSearch;

public class DocumentInput extends AbsRemoteDataSet{
	public int docid;
	
	public DocumentInput(int docid){
		this.docid = docid;
		FunctionName = "document";
	}
}

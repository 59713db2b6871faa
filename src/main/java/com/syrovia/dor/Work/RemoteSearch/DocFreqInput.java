/*
 * Carries Lucene terms for a document-frequency request, tagged with function name docfreq.
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.index.Term;

public class DocFreqInput extends AbsRemoteDataSet{
	public Term[] terms;
	
	public DocFreqInput(Term[] terms){
		this.terms = terms;
		FunctionName = "docfreq";
	}
}

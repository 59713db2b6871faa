/*
 * Holds the result of the summary RPC: setSummary builds a new SummaryDocument from a keyword
 * list, an abstract and extract strings, getSummary returns it, and after close getSummary returns
 * null.
 */
package com.syrovia.dor.Work.Summary;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.SummaryDocument;

public class SummaryDataSetOutput extends WorkDataSet
{
	SummaryDocument Summary = null;
	public SummaryDataSetOutput() {
		FunctionName = "SummaryDocumnet";
	}
	
	public void setSummary(String keywordList, String Abs, String[] extract) {
		Summary = new SummaryDocument();
		Summary.setAbstract(Abs);
		Summary.setExtract(extract);
		Summary.setKeyWordList(keywordList);
	}
	
	public SummaryDocument getSummary() {
		return Summary;
	}

	@Override
	public void close() {
		Summary = null;
	}
}

/*
 * Holds the summary result (a keyword list, an abstract and the extracted sentences) that
 * SummaryDataGeneratorXml stores after parsing a server reply and reads back when building one.
 */
package com.syrovia.dor.Work.Summary;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.SummaryDocument;

public class SummaryDataSetOutput extends WorkDataSet {

	public SummaryDataSetOutput(){
		FunctionName 	= "SummaryDocumnet";
	}
	
	SummaryDocument summary							= null;
	
	public void setSummary(String keywordList, String Abstract, String[] Extract){
		// Each call replaces the held summary with a new object.
		summary = new SummaryDocument();
		summary.setAbstract(Abstract);
		summary.setExtract(Extract);
		summary.setKeyWordList(keywordList);
	}
	
	public SummaryDocument getSummary() {
		return summary;
	}
	
	@Override
	public void close() {
		// Dropping the reference makes getSummary return null afterwards.
		summary = null;
	}
	
}

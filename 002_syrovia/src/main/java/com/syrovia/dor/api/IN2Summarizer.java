/*
 * Requests a summary of one indexed document. setDocument fills the request with the index, the
 * key field and value, the fields to summarise and the extraction settings, and getSummary
 * executes the work and returns the response's SummaryDocument. init creates the request and
 * response and installs a WorkDataHandler over them, but unlike the search wrappers it makes no
 * super.init call.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.dor.Work.Summary.SummaryDataGeneratorXml;
import com.syrovia.dor.Work.Summary.SummaryDataSetInput;
import com.syrovia.dor.Work.Summary.SummaryDataSetOutput;
import com.syrovia.dor.Work.Summary.SummaryWorker;
import com.syrovia.dor.api.common.DORRunable;
import com.syrovia.dor.api.common.SummaryDocument;

public class IN2Summarizer extends DORRunable {
	private SummaryDataSetInput requestData = null;
	private SummaryDataSetOutput responseData = null;
	public IN2Summarizer() {
		newQuery();
	}
	public void newQuery() {
		init();
	}
	@Override
	protected void init() {
		requestData = new SummaryDataSetInput();
		responseData = new SummaryDataSetOutput();
		initDataHandler(new WorkDataHandler(new SummaryDataGeneratorXml(requestData, responseData)));
	}
	@Override
	public void setDirectCommand() {
		setDirectCommand(new SummaryWorker());
	}
	public void setDocument(String IndexName,	String keyField, String keyValue, String[] SummaryField,
			String Lang, double[] FieldWeight, String FeatureFieldName, int KeyWordCount, int ExtractCount){
		requestData.setDocument(IndexName, keyField, keyValue, SummaryField, Lang, FieldWeight, FeatureFieldName, KeyWordCount, ExtractCount);
	}
	/**
	 * Any exception from Excute and a false return flag both yield null, so the caller cannot tell
	 * a failure from an empty outcome.
	 */
	public SummaryDocument getSummary() {
		try {
			Excute();
			if(!responseData.getReturnFlag()){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return responseData.getSummary();
	}
}

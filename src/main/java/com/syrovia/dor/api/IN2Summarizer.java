/*
 * Builds a summary request for one document, found by index name, key field and key value, runs it
 * through the summary handler and returns the resulting SummaryDocument. setDocument must be
 * called before getSummary, which runs Excute and returns null when the run fails. newQuery
 * replaces the request data set, so it drops the earlier settings.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.Work.Summary.SummaryDataSetInput;
import com.syrovia.dor.Work.Summary.SummaryDataSetOutput;
import com.syrovia.dor.Work.Summary.SummaryHandler;
import com.syrovia.dor.api.common.DORRunable;
import com.syrovia.dor.api.common.SummaryDocument;

public class IN2Summarizer extends DORRunable {
	
	private SummaryDataSetInput requestData 	= null;
	private SummaryDataSetOutput responseData 	= null;
	
	public IN2Summarizer() {
		newQuery();
    }

    public void newQuery() {
        init();
    }
	
    @Override
    protected void init() {
    	requestData = new SummaryDataSetInput();
        setRequestDataSet(requestData);
    }
	
	@Override
	protected void reloadWorkDataSet() {
		requestData 	= (SummaryDataSetInput)getRequestDataSet();
		responseData 	= (SummaryDataSetOutput)getResponseDataSet();
	}
	
	@Override
	public void setDirectCommand() {
		setDirectCommand(new SummaryHandler(), new SummaryDataSetOutput());
	}
	
	public void setDocument(String IndexName, String keyField, String keyValue, String[] SummaryField, String Lang, double[] FieldWeight, String FeatureFieldName, int KeyWordCount, int ExtractCount) {
		requestData.setDocument(IndexName, keyField, keyValue, SummaryField, Lang, FieldWeight, FeatureFieldName, KeyWordCount, ExtractCount);
	}
	
	/**
	 * On success the summary is read from responseData, which reloadWorkDataSet assigns from the
	 * response data set.
	 */
	public SummaryDocument getSummary() {
		boolean flag = Excute();
		if(!flag) {
			return null;
		} else {
			return responseData.getSummary();
		}
	}
	
	
}

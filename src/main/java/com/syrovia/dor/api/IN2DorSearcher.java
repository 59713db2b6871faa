/*
 * Fetches one stored document by a key field and reads its field values and tagged entries,
 * optionally with highlighting. Callers configure the DorSearcherDataSetInput through the
 * boolean-returning setters, call searchDocument, and then read from the DorSearcherDataSetOutput.
 * responseData is null until reloadWorkDataSet assigns it, so reading results before that throws
 * NullPointerException.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.Work.DorSearcher.DorSearcherDataSetInput;
import com.syrovia.dor.Work.DorSearcher.DorSearcherDataSetOutput;
import com.syrovia.dor.Work.DorSearcher.DorSearcherHandler;
import com.syrovia.dor.api.common.DORRunable;

public class IN2DorSearcher extends DORRunable{
	
	private DorSearcherDataSetInput requestData = null;
	private DorSearcherDataSetOutput responseData = null;
	
	public IN2DorSearcher()
	{
		newQuery();
	}
	  
	@Override
	public void setDirectCommand() {
		this.setDirectCommand(new DorSearcherHandler(), new DorSearcherDataSetOutput());
	}

	@Override
	protected void init() {
		this.requestData = new DorSearcherDataSetInput();
		this.setRequestDataSet(requestData);
	}

	@Override
	protected void reloadWorkDataSet() {
		this.requestData = (DorSearcherDataSetInput)this.getRequestDataSet();
		this.responseData = (DorSearcherDataSetOutput)this.getResponseDataSet();
	}

 	/**
 	 * Replaces the input set, so the highlight tags, return fields and target document must all be
 	 * set again.
 	 */
 	public void newQuery(){
 		init();
 	}   
	
	/**
	 * Each setter returns the input set's own success flag unchanged.
	 */
	public boolean setHighlightTag(String head, String tail)
	{
		return requestData.setHighlightTag(head, tail);
	}
 
	public boolean setDocument(String indexName, String keyFieldName, String keyFieldValue)
	{
		return requestData.setDocument(indexName, keyFieldName, keyFieldValue);
	}
	
	public boolean setQuery(String hilightString)
	{
		return requestData.setQuery(hilightString);
	}
	
	public boolean addReturnField(String fieldName, boolean highlight)
	{
		return requestData.addReturnField(fieldName, highlight);
	}
	
	public boolean setDorReturnField(int dorReturnField, String fieldNameList, boolean getMatchedHilightString)
	{
		return requestData.setDorReturnField(dorReturnField, fieldNameList, getMatchedHilightString);
	}
	 
	/**
	 * False means the run failed; the getters below then have no result to read.
	 */
	public boolean searchDocument()
	{
		return this.Excute();
	}
	
	public String getValueInDocument(String fieldName){
		return this.responseData.getFieldValue(fieldName);
	}
 
	public long getDorValueCountInDocument()
	{
		return this.responseData.getDorValueCountInDocument();
	}
 
	/**
	 * nIndex is passed through without a range check; valid values follow
	 * getDorValueCountInDocument.
	 */
	public String getDorTextInDocument(int nIndex)
	{
		return this.responseData.getDorTextInDocument(nIndex);
	}
	
	public String getDorPosInDocument(int nIndex)
	{
		return this.responseData.getDorPosInDocument(nIndex);
	}
	
	public String getDorTypeInDocument(int nIndex)
	{
		return this.responseData.getDorTypeInDocument(nIndex);
	}
	 
}

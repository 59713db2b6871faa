/*
 * Runs a similarity search around a central document or around explicit central fields, weighted
 * per field, and counts facets over the matches. init hands the new input to SearchObject.init
 * instead of calling setRequestDataSet. searchDocument runs FacetSimSearchHandler, and the results
 * land in the FacetSearchDataSetOutput that general facet search also uses. getFacetResult reads
 * them one field at a time after a successful search.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchDataSetOutput;
import com.syrovia.dor.Work.SimSearch.FacetSearch.FacetSimSearchDataSetInput;
import com.syrovia.dor.Work.SimSearch.FacetSearch.FacetSimSearchHandler;
import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.common.SearchObject;

public class IN2FacetSimSearcher extends SearchObject{

	private FacetSimSearchDataSetInput requestData = null;
	/**
	 * Assigned only in reloadWorkDataSet; null before that.
	 */
	private FacetSearchDataSetOutput responseData = null;

	public IN2FacetSimSearcher()
	{
		newQuery();
	}
	  
	public void newQuery(){
		init();
	}  
	
	protected void init()
	{
		requestData = new FacetSimSearchDataSetInput();
		super.init(requestData);
	}
	
	@Override
	public void setDirectCommand() {
		this.setDirectCommand(new FacetSimSearchHandler(), new FacetSearchDataSetOutput());
	}

	@Override
	protected void reloadWorkDataSet() {
		this.requestData = (FacetSimSearchDataSetInput)this.getRequestDataSet();
		this.responseData = (FacetSearchDataSetOutput)this.getResponseDataSet();
	}
	
	public void setCentralDoc(String indexName, String KeyField, String KeyValue, boolean OmitThisDoc)
	{
		requestData.setCentralDoc(indexName, KeyField, KeyValue, OmitThisDoc);
	}
	
	public void addSimFieldWeight(String FieldName, float weight)
	{
		requestData.addSimFieldWeight(FieldName, weight);
	}
	
	public void addCentralField(String FieldName, String[][] Feature)
	{
		requestData.addCentralField(FieldName, Feature);
	}
	
	/**
	 * Passes -1 as the prefix length and forwards path as the remaining varargs.
	 */
	public void addFacet(String FieldName, int TopN, String ... path)
	{
		this.requestData.addFacetSearch(FieldName, TopN, -1, path);
	}
	/**
	 * Identical to addFacet with no path.
	 */
	public void addSimpleFacet(String FieldName, int TopN)
	{
		this.requestData.addFacetSearch(FieldName, TopN, -1);
	}
	
	public void addSimpleFacet(String FieldName, int TopN, int PrefixLength)
	{
		this.requestData.addFacetSearch(FieldName, TopN, PrefixLength);
	}
 
	/**
	 * Delegates to SearchObject, which runs the handler set by setDirectCommand on the request
	 * built above.
	 */
	public boolean searchDocument()
	{
		return super.searchDocument();
	}

	/**
	 * Returns whatever the output set holds for FieldName; nothing here checks that the facet was
	 * requested.
	 */
	public IN2FacetResult getFacetResult(String FieldName)
	{
		return responseData.getFacetResult(FieldName);
	}

}

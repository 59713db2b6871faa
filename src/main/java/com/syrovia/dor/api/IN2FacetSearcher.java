/*
 * Runs a facet search: it builds a facet request, runs it through the base search, then reads
 * facet results per field. init creates an empty request and registers it with the base class, and
 * facets added afterward go into that request. setDirectCommand pairs the facet handler with an
 * empty output set. reloadWorkDataSet re-reads both data sets into the typed fields. Calls go in
 * order: construct or newQuery, add facets, searchDocument, then getFacetResult.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchHandler;
import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.common.SearchObject;

public class IN2FacetSearcher extends SearchObject {
	private FacetSearchDataSetInput requestData = null;
	private FacetSearchDataSetOutput responseData = null;

	public IN2FacetSearcher()
	{
		newQuery();
	}
	  
	/**
	 * Drops every facet added so far by replacing the request with a new, empty one.
	 */
	public void newQuery(){
		init();
	}  
	
	@Override
	protected void init()
	{
		requestData = new FacetSearchDataSetInput();
		// The base class registers the request data set here.
		super.init(requestData);
	}
	
	@Override
	public void setDirectCommand() {
		this.setDirectCommand(new FacetSearchHandler(), new FacetSearchDataSetOutput());
	}

	@Override
	protected void reloadWorkDataSet() {
		// Both casts throw ClassCastException if the base class holds data sets of other types.
		this.requestData = (FacetSearchDataSetInput)this.getRequestDataSet();
		this.responseData = (FacetSearchDataSetOutput)this.getResponseDataSet();
	}
	
	public void addFacet(String FieldName, int TopN, String ... path)
	{
		// -1 fills the prefix-length slot, as in addSimpleFacet without PrefixLength.
		this.requestData.addFacetSearch(FieldName, TopN, -1, path);
	}
	public void addSimpleFacet(String FieldName, int TopN)
	{
		this.requestData.addFacetSearch(FieldName, TopN, -1);
	}
	
	public void addSimpleFacet(String FieldName, int TopN, int PrefixLength)
	{
		this.requestData.addFacetSearch(FieldName, TopN, PrefixLength);
	}
 
	public boolean searchDocument()
	{
		return super.searchDocument();
	}
	
	public IN2FacetResult getFacetResult(String FieldName)
	{
		// responseData is null until reloadWorkDataSet runs after a search.
		return responseData.getFacetResult(FieldName);
	}
	
}

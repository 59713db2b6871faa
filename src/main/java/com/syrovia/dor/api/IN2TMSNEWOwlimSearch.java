/*
 * Runs the OwlimNewSearch TMS function. The setters write into the shared requestData,
 * analyzeDocument runs searchDocument, and getTopicRank afterwards returns the raw result string.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSNEWOwlimSearch extends TMSSearch {

    public IN2TMSNEWOwlimSearch() {
    	newQuery();

	}
	

    public void newQuery() {
        init();
        setSearchMethod();
    }

	
	@Override
	protected void setSearchMethod() {
		super.setSearchFunctionName("OwlimNewSearch");
	}

	public boolean analyzeDocument() {
		return searchDocument();			
	}
	
	/**
	 * The co-occurrence count is stored in the request's result-count field.
	 */
	public void setCoocurrenceFeCount(int cnt)
	{
		requestData.setResultCount(cnt);
	}
	
	/**
	 * The depth is stored as the request's maximum level.
	 */
	public void setDepth(int level)
	{
		requestData.setMaxLevel(level);
	}
	
	public void setMainToggle(String ToggleName)
	{
		requestData.setToggleName(ToggleName);
	}
	
	public String getTopicRank()
	{
		return responseData.getResultString();
	}
}

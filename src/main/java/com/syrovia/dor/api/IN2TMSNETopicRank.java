/*
 * Runs the NETopicRank TMS function. The tag instance list goes into the request's toggle-name
 * slot, analyzeDocument runs the search, and getNETopicRank then returns the raw result string.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSNETopicRank extends TMSSearch {

	@Override
	protected void setSearchMethod() {
		super.setSearchFunctionName("NETopicRank");
	}
	
    public IN2TMSNETopicRank() {
    	newQuery();
    }

    public void newQuery() {
        init();
        setSearchMethod();
    }

	

	public void setNeTagInstanceList(String TagInstanceList)
	{
		requestData.setToggleName(TagInstanceList);
	}
	
	public boolean analyzeDocument() {
		return super.searchDocument();			
	}

	public String getNETopicRank()
	{
		return responseData.getResultString();
	}
}

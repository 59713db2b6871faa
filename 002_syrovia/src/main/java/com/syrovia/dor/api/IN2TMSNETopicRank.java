/*
 * Selects the "NETopicRank" function of the TMSSearch base. newQuery calls init and then
 * setSearchMethod, so the function name is applied after each reinitialisation.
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

	/**
	 * The tag instance list is stored through the request's toggle-name setter.
	 */
	public void setNeTagInstanceList(String TagInstanceList) {
        requestData.setToggleName(TagInstanceList);
	}

	public boolean analyzeDocument() {
		return searchDocument();
    }

	public String getNETopicRank() {
		return responseData.getResultString();
	}
}

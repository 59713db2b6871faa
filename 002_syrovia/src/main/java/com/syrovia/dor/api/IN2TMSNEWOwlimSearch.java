/*
 * Selects the "OwlimNewSearch" function of the TMSSearch base and reapplies it after each init in
 * newQuery. The count, depth and toggle setters map onto the request's result count, max level and
 * toggle name.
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

	public void setCoocurrenceFeCount(int cnt) {
		requestData.setResultCount(cnt);
	}

	public void setDepth(int level) {
		requestData.setMaxLevel(level);
	}

	public void setMainToggle(String ToggleName) {
		requestData.setToggleName(ToggleName);
	}

	/**
	 * Returns the raw response XML rather than a parsed value.
	 */
	public String getTopicRank() {
		return getResponseXML();
	}
}

/*
 * Selects the "SubjectSearch" function of the TMSSearch base and reapplies it after each init in
 * newQuery. The subject information comes from the response's cluster-info matrix.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSSubjectSearch extends TMSSearch {
	@Override
    protected void setSearchMethod() {
    	super.setSearchFunctionName("SubjectSearch");
    }

	public IN2TMSSubjectSearch() {
		newQuery();
	}

	public void newQuery() {
		init();
		setSearchMethod();
	}

	public void setResultCount(int cnt) {
		requestData.setResultCount(cnt);
	}

	public String[][] getSubjectInfo() {
        return responseData.getClusterInfo();
    }

	public boolean analyzeDocument() {
		return searchDocument();
    }
}

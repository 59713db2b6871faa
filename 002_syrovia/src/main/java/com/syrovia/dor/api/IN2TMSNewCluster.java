/*
 * Selects the "NEWCluster" function of the TMSSearch base. After analyzeDocument, the response
 * gives cluster information as a string matrix and the document list of a cluster looked up by id.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSNewCluster extends TMSSearch {
	public IN2TMSNewCluster() {
		newQuery();
	}

	public void newQuery() {
		init();
		setSearchMethod();
	}

	public boolean analyzeDocument() {
		return searchDocument();
	}

	/**
	 * Stored as the request's max level, the same field the depth setters of other searches use.
	 */
	public void setClusterLevel(int maxLevel) {
		requestData.setMaxLevel(maxLevel);
	}

	public String[] getDocumentListofCluster(String docid) {
		return responseData.getDocumentListofCluster(docid);
	}

	public String[][] getClusterInfo() {
    	return responseData.getClusterInfo();
    }

    @Override
	protected void setSearchMethod() {
    	super.setSearchFunctionName("NEWCluster");
    }
}

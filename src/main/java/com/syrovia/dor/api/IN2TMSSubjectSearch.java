/*
 * Runs the SubjectSearch TMS function. After analyzeDocument, the subjects are read either as a
 * string table or as raw XML.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSSubjectSearch extends TMSSearch{

	public IN2TMSSubjectSearch() {
    	newQuery();
	}

	@Override
	protected void setSearchMethod() {
		super.setSearchFunctionName("SubjectSearch");
	}

    public void newQuery() {
        init();
        setSearchMethod();
    }

	public void setResultCount(int cnt)
	{
		requestData.setResultCount(cnt);
	}

	/**
	 * The subject table comes from the response's cluster-info accessor.
	 */
	public String[][] getSubjectInfo()
	{
		return responseData.getClusterInfo();
	}

	public String getSubjectXmlInfo()
	{
		return responseData.getResultString();
	}

	public boolean analyzeDocument() {
		return super.searchDocument();
	}
}

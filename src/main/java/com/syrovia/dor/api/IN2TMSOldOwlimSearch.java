/*
 * Runs the OwlimOldSearch TMS function. The caller sets node, cluster, depth and toggle limits
 * into requestData, runs analyzeDocument, then reads the raw result string from getTopicRank.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSOldOwlimSearch extends TMSSearch {

    public IN2TMSOldOwlimSearch() {
    	newQuery();

	}
	

    public void newQuery() {
        init();
        setSearchMethod();
    }

	public boolean analyzeDocument() {
		return super.searchDocument();			
	}

	@Override
	protected void setSearchMethod() {
		super.setSearchFunctionName("OwlimOldSearch");
	}

	/**
	 * The per-node maximum is stored in the request's result-count field.
	 */
	public void setMaxByNode(int cnt)
	{
		requestData.setResultCount(cnt);
	}
	
	public void setMaxDocByClust(int cnt)
	{
		requestData.setMaxDocByClust(cnt);
	}
	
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

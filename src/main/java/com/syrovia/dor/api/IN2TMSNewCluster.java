/*
 * Runs the NEWCluster TMS function with a maximum cluster level taken from setClusterLevel. After
 * analyzeDocument, the result can be read as a table of cluster info, as the document ids of one
 * cluster, or as the raw XML string.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.TMSSearch;

public class IN2TMSNewCluster extends TMSSearch 
{
    public IN2TMSNewCluster() {
        newQuery();
    }

    public void newQuery() {
        init();
        setSearchMethod();
    }

	public boolean analyzeDocument() {
		return super.searchDocument();			
	}

	public void setClusterLevel(int maxLevel)
	{
		requestData.setMaxLevel(maxLevel);
	}

	public String[] getDocumentListofCluster(String docid)
	{
		return responseData.getDocumentListofCluster(docid);
	}

	public String[][] getClusterInfo()
	{
		return responseData.getClusterInfo();
	}

	public String getClusterXmlData()
	{
		return responseData.getResultString();
	}

	@Override
	protected void setSearchMethod() 
	{
		super.setSearchFunctionName("NEWCluster");
	}


}

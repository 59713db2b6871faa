/*
 * Holds the single result string of a statistics request, which
 * StatisticsDataGeneratorXml.client_parse fills on the client; close clears it.
 */
package com.syrovia.dor.Work.GeneralSearch.Statistics;

import com.syrovia.WorkDefine.WorkDataSet;

/**
 * 통계 서비스를 위한 검색된 정보를 저장하기 위한 클래스
 * 
 * */
public class StatisticsDataSetOutput extends WorkDataSet{
	private String ReturnObject = null;
	
	public void setResultData(String result)
	{
		this.ReturnObject	= result;
	}
	
	public String getResultData()
	{
		return this.ReturnObject;
	}
	
	public void close() {
		this.ReturnObject	= null;
	}
}

/*
 * Runs one aggregate statistic per call. Each getter writes a statistics function class name, the
 * field and the field type into the request, runs the parent's searchDocument, and converts the
 * response's result string to the getter's return type. init creates the request and response,
 * registers them with the parent and builds the XML generator on the same pair. Successive getters
 * reuse that request object until newQuery replaces it.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsDataGeneratorXml;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsWorker;
import com.syrovia.dor.api.common.SearchObject;

public class IN2StdStatistics  extends SearchObject {
	private StatisticsDataSetInput requestData = null;
	private StatisticsDataSetOutput responseData = null;

	public IN2StdStatistics(){
		init();
	}
	public void newQuery(){
		init();
	}
	@Override
	protected void init() {
		requestData = new StatisticsDataSetInput();
		responseData = new StatisticsDataSetOutput();
		super.init(requestData, responseData);
		initDataHandler(new WorkDataHandler(new StatisticsDataGeneratorXml(requestData, responseData)));
	}

	@Override
	public void setDirectCommand() {
		setDirectCommand(new StatisticsWorker());
	}

	/**
	 * Returns null when the search fails or when the response holds no result string. Text that is
	 * not a whole number, such as "12.5", makes Long.parseLong throw NumberFormatException, which
	 * is not caught here.
	 */
	public Long getSumValue(String field , String FieldType){
		requestData.SetStatisticsFunction("com.syrovia.dor.api.statistics.IN2StatisticsSum", field , FieldType);
		boolean result = super.searchDocument();
		if(result){
			Long lvalue = null;
			String tStr = responseData.getResultData();
			if(tStr != null){
				lvalue=Long.parseLong(tStr);
			}
			return lvalue;
		}else{
			return null;
		}
	}

	/**
	 * Double.parseDouble accepts both "12" and "12.5", so integer-looking results also parse.
	 */
	public Double getAvgValue(String field , String FieldType) {
		requestData.SetStatisticsFunction("com.syrovia.dor.api.statistics.IN2StatisticsAvg", field , FieldType);
		boolean result = super.searchDocument();
		if(result){
			Double dvalue = null;
			String tStr = responseData.getResultData();
			if(tStr != null){
				dvalue=Double.parseDouble(tStr);
			}
			return dvalue;
		}else{
			return null;
		}
	}

	/**
	 * Integer.parseInt limits the result to int range: "3000000000" throws NumberFormatException,
	 * where getSumValue's Long would accept it. getMaxValue below behaves the same way.
	 */
	public Integer getMinValue(String field , String FieldType){
		requestData.SetStatisticsFunction("com.syrovia.dor.api.statistics.IN2StatisticsMin", field , FieldType);
		boolean result = super.searchDocument();
		if(result){
			Integer ivalue = null;
			String tStr = responseData.getResultData();
			if(tStr != null){
				ivalue=Integer.parseInt(tStr);
			}
			return ivalue;
		}else{
			return null;
		}
	}

	public Integer getMaxValue(String field , String FieldType){
		requestData.SetStatisticsFunction("com.syrovia.dor.api.statistics.IN2StatisticsMax", field , FieldType);
		boolean result = super.searchDocument();
		if(result){
			Integer ivalue = null;
			String tStr = responseData.getResultData();
			if(tStr != null){
				ivalue=Integer.parseInt(tStr);
			}
			return ivalue;
		}else{
			return null;
		}
	}

	/**
	 * Takes any statistics function class name and returns the raw result string unparsed. null
	 * means the search failed or produced no result.
	 */
	public String getCustomValue(String ClassName ,String field , String FieldType ){
		requestData.SetStatisticsFunction(ClassName, field , FieldType);
		boolean result = super.searchDocument();
		if(result){
			return responseData.getResultData();
		}else{
			return null;
		}
	}
}

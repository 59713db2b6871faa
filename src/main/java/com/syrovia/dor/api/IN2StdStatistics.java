/*
 * Runs one aggregate statistic over a field through the statistics handler and converts the
 * returned string to a number. The statistic can be sum, average, min, max, or a class named by
 * the caller. Each getter first writes the function class name, field and field type into the
 * request data set, then calls the private Search, which runs the inherited searchDocument and
 * reads the response data set again. A failed search or a null result string gives null, and a
 * result string the number parser cannot read throws NumberFormatException.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsHandler;
import com.syrovia.dor.api.common.SearchObject;

public class IN2StdStatistics extends SearchObject {
	
    private StatisticsDataSetInput requestData;
    private StatisticsDataSetOutput responseData;
    
	public IN2StdStatistics() {
		init();
    }

    public void newQuery() {
        init();
    }

    @Override
    protected void init() {
        requestData = new StatisticsDataSetInput();
        super.init(requestData);
    }
	@Override
	public void setDirectCommand() {
		setDirectCommand(new StatisticsHandler(), new StatisticsDataSetOutput());
	}
	@Override
	protected void reloadWorkDataSet() {
		requestData 	= (StatisticsDataSetInput)getRequestDataSet();
		responseData 	= (StatisticsDataSetOutput)getResponseDataSet();	
	}

	/**
	 * Takes the response data set again after the search, so the getters read the output of this
	 * run.
	 */
	private boolean Search() {
		boolean flag = super.searchDocument();
		responseData 	= (StatisticsDataSetOutput)getResponseDataSet();			
		return flag;
	}

    /**
     * The sum is parsed as a long, so "1200" gives 1200, while a decimal string such as "12.5"
     * throws NumberFormatException.
     */
    public Long getSumValue(String field,String FieldType) {
		requestData.SetStatisticsFunction("com.syrovia.dor.api.util.statistics.IN2StatisticsSum",field,FieldType);
		boolean result 	= Search();
		if(result) {
			String tStr 	= responseData.getResultData();
			if(tStr != null){
				return Long.parseLong(tStr);
			} else {
				return null;
			}
		} else {
			return null;
		}
		
    }

    public Double getAvgValue(String field,String FieldType) {
		requestData.SetStatisticsFunction("com.syrovia.dor.api.util.statistics.IN2StatisticsAvg",field,FieldType);
		boolean result 	= Search();
		if(result) {
			String tStr = responseData.getResultData();
			if(tStr != null){
				return Double.parseDouble(tStr);
			} else {
				return null;
			}
		}else {
			return null;
		}

    }
	
    /**
     * Min and max are parsed as Integer, so a result outside the int range, such as "3000000000",
     * throws NumberFormatException.
     */
    public Integer getMinValue(String field,String FieldType) {
		requestData.SetStatisticsFunction("com.syrovia.dor.api.util.statistics.IN2StatisticsMin",field,FieldType);
		boolean result 	= Search();
		if(result) {
			String tStr 	= responseData.getResultData();
			if(tStr != null){
				return Integer.parseInt(tStr);
			} else {
				return null;
			}
		}else {
			return null;
		}
    }
	
    public Integer getMaxValue(String field,String FieldType) {
		requestData.SetStatisticsFunction("com.syrovia.dor.api.util.statistics.IN2StatisticsMax",field,FieldType);
		boolean result 	= Search();
		if(result) {
			String tStr 	= responseData.getResultData();
			if(tStr != null){
				return Integer.parseInt(tStr);
			} else {
				return null;
			}
		} else {
			return null;
		}
    }

    /**
     * Returns the result string unparsed, and ClassName is passed through as the statistics
     * function with no check.
     */
    public String getCustomValue(String ClassName,String field,String FieldType) {
		requestData.SetStatisticsFunction(ClassName,field,FieldType);
		boolean result 	= Search();
		if(result) {
			return responseData.getResultData();
		} else {
			return null;
		}
    }

}

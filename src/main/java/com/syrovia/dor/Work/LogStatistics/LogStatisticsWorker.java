/*
 * Runs a LogStatistics request on the server by joining the received name/value pairs into one
 * tab-separated line and writing it under the given logger through the shared LogWriter. The
 * outcome is reported only through the output data set's return flag and error message.
 */
package com.syrovia.dor.Work.LogStatistics;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.etc.LogWriter;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;

public class LogStatisticsWorker extends WorkAdapter{

	public void Excute() 
	{
		LogStatisticsWorkDataSetInput InputData = (LogStatisticsWorkDataSetInput) DataHandler.getInputData();
		WorkDataSet OutputData = DataHandler.getOutputData();
		ArrayList<LogStatisticsWorkDataSetInput.iCls_LogInfo> logList = InputData.getStatisticsInfo();
		String  strLog = "";
		
		for(int i = 0; i < logList.size(); ++i)
		{
			// Each pair becomes name:value followed by a tab, so fields a=1 and b=2 give
			// "a:1\tb:2\t"; an empty list writes an empty string.
			strLog += logList.get(i).getName() + ":" + logList.get(i).getValue() + "\t";
		}
		
		try
		{
			LogWriter logWriter = LogWriter.getInstance();
			logWriter.write(InputData.getLogger(), strLog);
			OutputData.setReturnFlag(true);
		}
		catch(Exception e)
		{
			LogUtil.log(LogUtil.WARN, "Logging a statistics is not availible");
			OutputData.setReturnFlag(false);
			OutputData.setErrorMessage(LogUtil.getTrace(e));
		}
	}

	public DataGenerator newDataGenerator(int ParserCase) 
	{
		// Only the XML parser case is supported; any other case yields null.
		if(ParserCase == XML)
			return new LogStatisticsDataGeneratorXml(new LogStatisticsWorkDataSetInput(),WorkDataSet.getDefalutWorkDataSet());
		
		return null;
	}

}

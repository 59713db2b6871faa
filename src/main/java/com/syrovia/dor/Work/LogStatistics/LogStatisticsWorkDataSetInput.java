package com.syrovia.dor.Work.LogStatistics;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;

public final class LogStatisticsWorkDataSetInput extends WorkDataSet{

	private static final long serialVersionUID = -8082678229214726079L;

	/**
	 * Logging field name and value
	 *
	 */
	public final class iCls_LogInfo
	{
		private String name = null;
		private String value = null;
		
		public iCls_LogInfo(){}
		
		public iCls_LogInfo(String name,String value)
		{
			this.name = name;
			this.value = value;
		}
		
		public String getName(){return name;}
		public String getValue(){return value;}
	}
	
	
	private String  loggerName = null;		// Logger name
	private ArrayList<iCls_LogInfo> logInfo = new ArrayList<iCls_LogInfo>();
	
	/**
	 * Constructor <br>
	 * Sets the function name to "LogStatistics"
	 */
	public LogStatisticsWorkDataSetInput()
	{
		this.FunctionName = "LogStatistics";
	}

	/**
	 * Sets logger name
	 *
	 * @param loggerName Logger name
	 */
	public void setLogger(String loggerName)
	{
		this.loggerName = loggerName;
	}

	public String getLogger()
	{
		return loggerName;
	}
	
	/**
	 * @param name		(Required) Logging field name
	 * @param value		(Required) Logging field value
	 */
	public void addStatisticsInfo(String name,String value)
	{
		this.logInfo.add(new iCls_LogInfo(name, value));
	}
	
	public ArrayList<iCls_LogInfo> getStatisticsInfo()
	{
		return logInfo;
	}
	
	public void close() {}
}

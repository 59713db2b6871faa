/*
 * Executes commander requests by reading the function name from the input data set and acting on
 * the singleton TaskContainer or on SocketLogger. Action requests register, remove, start or stop
 * tasks, and list requests snapshot every task through getTaskList. Results go back through the
 * output's return flag and error message, and exceptions in the action and list branches become a
 * false flag carrying the stack trace.
 */
package com.syrovia.taskscheduler.api.work.commander;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.taskscheduler.TaskCaller;
import com.syrovia.taskscheduler.TaskContainer;
import com.syrovia.taskscheduler.api.TaskSchedulerInfo;
import com.syrovia.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommanderWorker extends WorkAdapter
{
	//commander
	final static String F_ACTION = "actionTask";
	final static String ACTION_REGISTER = "register";
	final static String ACTION_REMOVE = "remove";
	final static String ACTION_START = "start";
	final static String ACTION_STOP = "stop";
	
	final static String F_LISTTASK = "listTask";
	
	public DataGenerator newDataGenerator(int ParserCase)
	{
		// Only the XML parser case gets a generator; any other case yields null.
		if(ParserCase == XML)
			return new CommanderDataGeneratorXml(new CommanderDataSetInput(), new CommanderDataSetOutput());
		return null;
	}
	
	public void Excute()
	{
		CommanderDataSetInput requestInfo = (CommanderDataSetInput)DataHandler.getInputData();
		CommanderDataSetOutput returnInfo = (CommanderDataSetOutput)DataHandler.getOutputData();
		String fName = requestInfo.getFunctionName();
				
		// A function name matching none of the three branches leaves the output untouched.
		if(fName.equals(CommanderWorker.F_ACTION))
		{
			CommanderDataSetInput.iCls_ActionTask param = requestInfo.getActionTaskObject();
			
			try
			{
				// A null or unknown action records a warning, but the flag is still set true
				// below, since only an exception sets it false.
				if(param.m_action == null)
					returnInfo.setErrorMessage(LogUtil.WARN, "Action is empty!");
				else if(param.m_action.equals(CommanderWorker.ACTION_REGISTER))
				{
					TaskContainer oTaskContainer = TaskContainer.getInstance();
					
					// Any task with the same script XML is removed before registering, so a
					// repeated register replaces it.
					if(oTaskContainer.existTask(param.m_scriptXML))
						oTaskContainer.removeTask(param.m_scriptXML);
					oTaskContainer.registerTask(param.m_scriptXML);
				}
				else if(param.m_action.equals(CommanderWorker.ACTION_REMOVE))
				{
					TaskContainer oTaskContainer = TaskContainer.getInstance();
					oTaskContainer.removeTask(param.m_scriptXML);
				} 
				else if(param.m_action.equals(CommanderWorker.ACTION_START))
				{
					TaskContainer oTaskContainer = TaskContainer.getInstance();
					// A non-empty task name wins; otherwise the script XML identifies the task.
					if(param.m_taskName != null && param.m_taskName.length() > 0)
					{
						oTaskContainer.startTaskWithName(param.m_taskName, param.m_argument);
					}
					else
					{
						oTaskContainer.startTask(param.m_scriptXML, param.m_argument);
					}				
				}
				else if(param.m_action.equals(CommanderWorker.ACTION_STOP))
				{
					TaskContainer oTaskContainer = TaskContainer.getInstance();
					if(param.m_taskName != null && param.m_taskName.length() > 0)
					{
						oTaskContainer.stopTaskWithName(param.m_taskName);
					}
					else
					{
						oTaskContainer.stopTask(param.m_scriptXML);
					}			
				}
				else
					returnInfo.setErrorMessage(LogUtil.WARN, "Unknown Action!");	
				
				// 회신가능시 SUCCESS전송
				returnInfo.setReturnFlag(true);
			}
			catch(Exception e)
			{
				// Failures are reported at INFO level with the full trace.
				String msg = LogUtil.getTrace(e);
				returnInfo.setReturnFlag(false);
				returnInfo.setErrorMessage(LogUtil.INFO, msg);
			}
		}
		else if(fName.equals(CommanderWorker.F_LISTTASK))
		{
			TaskSchedulerInfo[] oTaskInfoList = null;
			
			try
			{
				oTaskInfoList = getTaskList();
				returnInfo.setListTask(oTaskInfoList);
				
				// 회신가능시 SUCCESS전송
				returnInfo.setReturnFlag(true);
			}
			catch(Exception e)
			{
				String msg = LogUtil.getTrace(e);
				returnInfo.setReturnFlag(false);
				returnInfo.setErrorMessage(LogUtil.INFO, msg);
			}
		}
		else if(fName.equals("SocketLogSwitch"))
		{
			CommanderDataSetInput.iCls_SocketLogSwitch param = requestInfo.getSocketLogSwitch();
			// Not wrapped in try, and the flag is set true unconditionally.
			SocketLogger.setStartLog(param.getbStart());
			returnInfo.setReturnFlag(true);
		}
		
	}
	
	/**
	 * Builds one TaskSchedulerInfo per TaskCaller, in the container's order, copying fields and
	 * formatting run times.
	 */
	private TaskSchedulerInfo[] getTaskList()
	{
		TaskContainer oTaskContainer = TaskContainer.getInstance();
		TaskCaller[] oTaskList = oTaskContainer.getTaskList();
		TaskSchedulerInfo[] oTaskInfoList = new TaskSchedulerInfo[oTaskList.length];
		// The fixed pattern and US locale keep the output independent of the default locale. The
		// formatter is local to this call.
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US"));
		
		for(int i = 0; i < oTaskInfoList.length; i++)
		{
			oTaskInfoList[i] = new TaskSchedulerInfo();
			oTaskInfoList[i].scriptFilePathName = oTaskList[i].getScriptFileName();
			oTaskInfoList[i].taskName = oTaskList[i].getTaskName();
			oTaskInfoList[i].arguments = oTaskList[i].getArguments();
			oTaskInfoList[i].argumentDefault = oTaskList[i].getArgumentDefault();
			oTaskInfoList[i].scheduleType = oTaskList[i].getScheduleType();
			oTaskInfoList[i].scheduleDateTime = oTaskList[i].getScheduleToString();
			oTaskInfoList[i].schedulePeriod = oTaskList[i].getSchedulePeriod();
			Date date = oTaskList[i].getNextRunTime();
			// A missing next or last run time becomes "" rather than null.
			if(date != null)
				oTaskInfoList[i].nextRunTime = simpleDF.format(date);
			else
				oTaskInfoList[i].nextRunTime = "";
			date = oTaskList[i].getLastRunTime();
			if(date != null)
				oTaskInfoList[i].lastRunTime = simpleDF.format(date);
			else
				oTaskInfoList[i].lastRunTime = "";
			oTaskInfoList[i].currentStatus = oTaskList[i].getCurrentStatus();
			// Indexes 0, 1 and 2 are read as minimum, maximum and current value. A shorter array
			// throws, and Excute's catch reports it as a failure.
			int[] runProgress = oTaskList[i].getRunProgress();
			oTaskInfoList[i].progressMinimum = runProgress[0];
			oTaskInfoList[i].progressMaximum = runProgress[1];
			oTaskInfoList[i].progressValue = runProgress[2];
			oTaskInfoList[i].leftRunTime = oTaskList[i].getLeftRunTime();
			oTaskInfoList[i].lastRunResult = oTaskList[i].getLastRunResult();
		}
		
		return oTaskInfoList;
	}	
	
}

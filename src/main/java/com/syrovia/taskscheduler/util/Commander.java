/*
 * Command-line client that sends one task-scheduler command (list, register, remove, start or
 * stop) to a server through TSCommander and prints the result. main first validates the arguments
 * with checkArgument. It then lets readServerInfo replace the default address held in the shared
 * static SERVER_IP and SERVER_PORT from a server map file, and only after that dispatches to one
 * helper. Each helper builds its own TSCommander pointed at that address, so the address has to be
 * settled before any helper runs. When a request fails, the commander's last error message is
 * printed.
 */
package com.syrovia.taskscheduler.util;

import com.syrovia.taskscheduler.api.TSCommander;
import com.syrovia.taskscheduler.api.TaskSchedulerInfo;
import com.syrovia.util.ServerInfoMap;

import java.io.File;

public class Commander 
{
	/**
	 * Defaults used when the map file is absent, fails to load or has no TASKSCHEDULER entry;
	 * readServerInfo may overwrite both.
	 */
	private static String SERVER_IP     = "127.0.0.1";
	private static int    SERVER_PORT   = 18100;
	private static String COMMAND_LIST     = "list";
	private static String COMMAND_REGISTER = "register";
	private static String COMMAND_REMOVE   = "remove";
	private static String COMMAND_START    = "start";
	private static String COMMAND_STOP     = "stop";
	
	/**
	 * Accepts the command name in any letter case with its exact word count: list takes nothing
	 * more, start takes one or two more words, and register, remove and stop take exactly one.
	 * main relies on this check before it reads args[1] or args[2].
	 */
	private static boolean checkArgument(String[] args)
	{
		if(args.length < 1)
			return false;
		else if(args[0].equalsIgnoreCase(COMMAND_LIST) && args.length == 1)
			return true;
		else if(args[0].equalsIgnoreCase(COMMAND_REGISTER) && args.length == 2)
			return true;
		else if(args[0].equalsIgnoreCase(COMMAND_REMOVE) && args.length == 2)
			return true;
		else if(args[0].equalsIgnoreCase(COMMAND_STOP) && args.length == 2)
			return true;
		else if(args[0].equalsIgnoreCase(COMMAND_START) && args.length == 2)
			return true;
		else if(args[0].equalsIgnoreCase(COMMAND_START) && args.length == 3)
			return true;
		
		return false;
	}
	
	private static boolean readServerInfo()
	{
		// With no IN2_HOME property the base is the parent of the working directory, so on Unix
		// the file read is ../conf/in2servermap.ini.
		String in2home = System.getProperty("IN2_HOME");
		if(in2home == null) in2home = "..";
		
		String serverMapFile = in2home + File.separator + "conf" + File.separator + "in2servermap.ini";
		ServerInfoMap    oServerMap     = new ServerInfoMap();
		File             oServerMapFile = new File(serverMapFile);
		
		if(oServerMapFile.exists())
		{
			// Any exception while loading or looking up is printed and the defaults stay in place;
			// the method returns true in every case.
			try 
			{
				oServerMap.load(oServerMapFile);
				ServerInfoMap.Server oServer = oServerMap.getServerByName("TASKSCHEDULER");
				
				// IP and port are replaced together, and only when the map holds a server named
				// TASKSCHEDULER.
				if(oServer != null)
				{
					SERVER_IP     = oServer.m_ip;
					SERVER_PORT   = oServer.m_port;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		oServerMapFile = null;
		oServerMap     = null;
		
		return true;
	}
	
	
	private static void registerTask(String scriptXML)
	{
		TSCommander oCommander = new TSCommander();
		oCommander.setServer(SERVER_IP, SERVER_PORT);
		
		if(!oCommander.registerTask(scriptXML))
		{
			System.out.println(oCommander.getLastErrorMessage());
		}
	}
	
	private static void removeTask(String scriptXML)
	{
		TSCommander oCommander = new TSCommander();
		oCommander.setServer(SERVER_IP, SERVER_PORT);
		
		if(!oCommander.removeTask(scriptXML))
		{
			System.out.println(oCommander.getLastErrorMessage());
		}
	}
	
	private static void startTask(String argument, String scriptXML)
	{
		TSCommander oCommander = new TSCommander();
		oCommander.setServer(SERVER_IP, SERVER_PORT);
		
		// Called with one word, that word is the script and no argument is sent. Called with two,
		// the first is the argument and the second is the script, so start BATCH job.xml sends
		// job.xml with argument BATCH.
		if(scriptXML == null)
		{
			scriptXML = argument;
			argument = null;
		}
		
		if(!oCommander.startTask(scriptXML, argument))
		{
			System.out.println(oCommander.getLastErrorMessage());
		}
	}	
	
	private static void stopTask(String scriptXML)
	{
		TSCommander oCommander = new TSCommander();
		oCommander.setServer(SERVER_IP, SERVER_PORT);
		
		if(!oCommander.stopTask(scriptXML))
		{
			System.out.println(oCommander.getLastErrorMessage());
		}
	}
	
	private static void listTask()
	{
		TSCommander oCommander = new TSCommander();
		oCommander.setServer(SERVER_IP, SERVER_PORT);
		TaskSchedulerInfo[] oTaskList = oCommander.listTask();
		
		// A null list means the request failed, so the raw response XML is printed before the
		// error message.
		if(oTaskList == null)
		{
			System.out.println(oCommander.getResponseXML());
			System.out.println(oCommander.getLastErrorMessage());
		}
		else
		{
			// Each task prints under a dashed rule as one tab-separated line: name, default
			// argument and |-joined arguments, schedule type, scheduleDateTime and schedulePeriod,
			// next and last run time (or -), status, progress for active tasks, leftRunTime,
			// lastRunResult and script path.
			for(TaskSchedulerInfo oTask: oTaskList)
			{
				System.out.println("-------------------------------------------------------------------------------");
				System.out.print(oTask.taskName + "\t");
				if(oTask.argumentDefault == null)
					System.out.print("No default-argument,");
				else
					System.out.print(oTask.argumentDefault + ",");
				if(oTask.arguments != null)
				{
					for(int j = 0; j < oTask.arguments.length; j++)
					{
						if(j != 0)
							System.out.print("|");
						System.out.print(oTask.arguments[j]);
					}
				}
				else
					System.out.print("No arguments");			
				System.out.print("\t");		
				if(oTask.scheduleType == TaskSchedulerInfo.RUN_MANUAL)
					System.out.print("MANUAL\t");
				else if(oTask.scheduleType == TaskSchedulerInfo.RUN_FIXED_TIME)
					System.out.print("FIXED_TIME\t");
				else if(oTask.scheduleType == TaskSchedulerInfo.RUN_PERIOD)
					System.out.print("PERIOD\t");
				
				System.out.print(oTask.scheduleDateTime + "," + oTask.schedulePeriod + "\t");
				if(oTask.nextRunTime != null && oTask.nextRunTime.length() > 0)
					System.out.print(oTask.nextRunTime + "\t");
				else
					System.out.print("-\t");
				if(oTask.lastRunTime != null && oTask.lastRunTime.length() > 0)
					System.out.print(oTask.lastRunTime + "\t");
				else
					System.out.print("-\t");
				if(oTask.currentStatus == TaskSchedulerInfo.TASK_STATUS_WAIT) 
					System.out.print("wait\t");
				else if(oTask.currentStatus == TaskSchedulerInfo.TASK_STATUS_ACTIVE)
					System.out.print("active\t");
				else if(oTask.currentStatus == TaskSchedulerInfo.TASK_STATUS_USER_STOP)
					System.out.print("stopping\t");
				if(oTask.currentStatus == TaskSchedulerInfo.TASK_STATUS_ACTIVE)
				{
					// A zero maximum skips the percentage so nothing is divided by zero; value 30
					// of maximum 120 prints as 25 percent followed by (30/120).
					if(oTask.progressMaximum != 0)
						System.out.print((oTask.progressValue * 100 / oTask.progressMaximum) + "%(" + oTask.progressValue + "/" + oTask.progressMaximum + ")\t");
					else
						System.out.print("\t\t");
				}
				System.out.print(oTask.leftRunTime + "\t");
				System.out.print(oTask.lastRunResult + "\t");
				System.out.println(oTask.scriptFilePathName);
			}
		}
		
		
	}
	
	public static void main(String[] args) throws Exception
	{
		if(!checkArgument(args))
		{
			System.out.println("[USES]: java com.syrovia.taskscheduler.util.TaskCommander [register|remove|start|stop|list] [task argument] [scriptfile]");
			System.out.println("[Example]: java com.syrovia.taskscheduler.util.TaskCommander list");
			System.out.println("[Example]: java com.syrovia.taskscheduler.util.TaskCommander register scriptXML.xml");
			System.out.println("[Example]: java com.syrovia.taskscheduler.util.TaskCommander remove scriptXML.xml");
			System.out.println("[Example]: java com.syrovia.taskscheduler.util.TaskCommander stop scriptXML.xml");
			System.out.println("[Example]: java com.syrovia.taskscheduler.util.TaskCommander start BATCH scriptXML.xml");
			return;
		}
		
		// Must run before the helpers, because each one passes SERVER_IP and SERVER_PORT to its
		// TSCommander when it starts.
		readServerInfo();
		System.out.println("TaskScheduler :" + SERVER_IP + "," + SERVER_PORT);
		
		if(args[0].equalsIgnoreCase(COMMAND_LIST))
		{
			listTask();
		}
		else if(args[0].equalsIgnoreCase(COMMAND_REGISTER))
		{
			registerTask(args[1]);
		}
		else if(args[0].equalsIgnoreCase(COMMAND_REMOVE))
		{
			removeTask(args[1]);
		}
		else if(args[0].equalsIgnoreCase(COMMAND_START) && args.length == 2)
		{
			startTask(args[1], null);
		}
		else if(args[0].equalsIgnoreCase(COMMAND_START) && args.length == 3)
		{
			startTask(args[1], args[2]);
		}
		else if(args[0].equalsIgnoreCase(COMMAND_STOP))
		{
			stopTask(args[1]);
		}
	}
	
	
}

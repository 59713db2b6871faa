/*
 * Maps request function names to workers through a single shared instance. "actionTask" and
 * "listTask" each get a new CommanderWorker, and any other name gets null. The factory accepts
 * every server role and function, maps no function codes, and treats no function as background.
 */
package com.syrovia.taskscheduler.socketserver;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.taskscheduler.api.work.commander.CommanderWorker;

public class TaskWorkerFromNameFactory extends WorkerFromNameFactory
{
	/**
	 * Created eagerly; the private constructor below keeps this the only instance.
	 */
	private static TaskWorkerFromNameFactory WorkerMaker = new TaskWorkerFromNameFactory();

	private TaskWorkerFromNameFactory()
	{
	}

	public static TaskWorkerFromNameFactory getinstance()
	{
		return WorkerMaker;
	}

	@Override
	public boolean isMyFunction( String ServerRole, String FunctionName )
	{
		return true;
	}

	@Override
	public WorkAdapter getWorkerFromName( String FunctionName )
	{
		WorkAdapter adapter = null;
		// Names are matched case-sensitively; a null FunctionName throws NullPointerException
		// here.
		if( FunctionName.equals( "actionTask" ) || FunctionName.equals( "listTask" ) )
		{
			adapter = new CommanderWorker();
		}
		return adapter;
	}

	@Override
	public String getFunctionNameFromCode( char functionCode )
	{
		return null;
	}

	@Override
	public boolean isBackGroudFunction( String FunctionName )
	{
		return false;
	}
}

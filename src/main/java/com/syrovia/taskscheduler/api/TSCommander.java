/*
 * Client for the task scheduler: each public method loads one command onto requestData, runs it
 * with Excute() and reports the result from responseData. init() builds the input, the output and
 * a WorkDataHandler over a CommanderDataGeneratorXml that holds those same two objects. The
 * handler and the fields must therefore be replaced together, which newQuery() does for a fresh
 * request.
 */
package com.syrovia.taskscheduler.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.taskscheduler.api.work.commander.CommanderDataGeneratorXml;
import com.syrovia.taskscheduler.api.work.commander.CommanderDataSetInput;
import com.syrovia.taskscheduler.api.work.commander.CommanderDataSetOutput;
import com.syrovia.taskscheduler.api.work.commander.CommanderWorker;

public class TSCommander extends Runable {

	private CommanderDataSetInput requestData = null;
	private CommanderDataSetOutput responseData = null;

	public TSCommander() {
		newQuery();
	}

	public void newQuery() {
		init();
	}

	@Override
	public void setDirectCommand() {
		setDirectCommand(new CommanderWorker());
	}

	@Override
	protected void init() {
		requestData = new CommanderDataSetInput();
		responseData = new CommanderDataSetOutput();

		initDataHandler(new WorkDataHandler(new CommanderDataGeneratorXml(requestData, responseData)));
	}

	private boolean runCommand() {

		try {
			// The && short-circuits, so the return flag is read only after Excute() reports
			// success. Any exception, including one from reading the flag, gives false.
			return Excute() && responseData.getReturnFlag();
		} catch (Exception oException) {
			return false;
		}
	}

	public boolean registerTask(String scriptXMLPath) {
		requestData.registerTask(scriptXMLPath);
		return runCommand();
	}

	public boolean removeTask(String scriptXMLPath) {
		requestData.removeTask(scriptXMLPath);
		return runCommand();
	}

	public boolean startTask(String scriptXMLPath, String argument) {
		requestData.startTask(scriptXMLPath, argument);
		return runCommand();
	}

	public boolean stopTask(String scriptXMLPath) {
		requestData.stopTask(scriptXMLPath);
		return runCommand();
	}

	public boolean startTaskWithName(String taskName, String argument) {
		requestData.startTaskWithName(taskName, argument);
		return runCommand();
	}

	public boolean stopTaskWithName(String taskName) {
		requestData.stopTaskWithName(taskName);
		return runCommand();
	}

	/**
	 * Returns null if execution fails, if the flag is false or if an exception occurs, so null
	 * means no list rather than an empty one.
	 */
	public TaskSchedulerInfo[] listTask() {
		requestData.listTask();

		try {
			if (!Excute() || responseData.getReturnFlag() == false) {
				return null;
			}
		} catch (Exception oException) {
			return null;
		}

		return responseData.getListTask();
	}

}

/*
 * Sends task-control and query requests through the Runable execution machinery and turns each
 * reply into a boolean, an array or null. Each public request method first records its parameters
 * on requestData and then calls Excute(), which runs through the WorkDataHandler built in init().
 * The reply is then read back from responseData. init() creates the request object, the response
 * object and the handler together, so the generator reads and writes the same two objects this
 * class inspects.
 */
package com.syrovia.indexmanager.indexbroker.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandDataGeneratorXml;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandDataSetInput;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandDataSetOutput;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandWoker;
import com.syrovia.taskscheduler.api.TaskSchedulerInfo;

public class IndexBrokerCommander extends Runable {

	private CommandDataSetInput requestData = null;
	private CommandDataSetOutput responseData = null;

	public IndexBrokerCommander() {
		newQuery();
	}

	public void newQuery() {
		init();
	}

	@Override
	public void setDirectCommand() {

		setDirectCommand(new CommandWoker());
	}

	@Override
	protected void init() {
		requestData = new CommandDataSetInput();
		responseData = new CommandDataSetOutput();

		initDataHandler(new WorkDataHandler(new CommandDataGeneratorXml(requestData, responseData)));
	}

	/**
	 * A failed Excute(), a false return flag and any exception all become false, so a caller
	 * cannot tell a transport failure from a refused command.
	 */
	private boolean runCommand() {

		try {
			if (!Excute()) {
				return false;
			}
			return responseData.getReturnFlag();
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
	 * Returns null in the same three failure cases as listTask. The server info strings are read
	 * only after both Excute() and the return flag succeed.
	 */
	public String[] getServerInfoByIndexAndKeyValue(String index, String[][] keyValue) {
		requestData.getServerInfoData(index, keyValue);

		try {
			if (!Excute()) {
				return null;
			}
			if (responseData.getReturnFlag() == false) {
				return null;
			}
		} catch (Exception oException) {
			return null;
		}

		return responseData.getServerInfoStr();
	}

	public TaskSchedulerInfo[] listTask() {
		requestData.listTask();

		try {
			if (!Excute()) {
				return null;
			}
			if (responseData.getReturnFlag() == false) {
				return null;
			}
		} catch (Exception oException) {
			return null;
		}

		return responseData.getListTask();
	}

}

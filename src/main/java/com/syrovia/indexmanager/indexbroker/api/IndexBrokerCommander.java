/*
 * Gives callers a command API for the index broker. Each public method writes one command into a
 * CommandDataSetInput and runs it through the inherited Excute, returning success or a value read
 * from the CommandDataSetOutput. The constructor builds the first request set through newQuery and
 * init, and later calls reuse that object, so each command replaces the previous one. responseData
 * is assigned only in reloadWorkDataSet, so query methods read whatever output the base class last
 * made current.
 */
package com.syrovia.indexmanager.indexbroker.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.api.common.SimpleServerInfo;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandDataSetInput;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandDataSetOutput;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandHandler;

public class IndexBrokerCommander extends Runable {
	private CommandDataSetInput requestData = null;
	private CommandDataSetOutput responseData = null;
	public IndexBrokerCommander() {
		newQuery();
	}

    public void newQuery()
    {
        init();
    }

    @Override
    public void setDirectCommand() {
        setDirectCommand(new CommandHandler(), new CommandDataSetOutput());
    }


    @Override
    protected void init()
    {
        // A new request set is created and registered with the base class; newQuery only calls
        // this, giving the caller an empty request.
        requestData = new CommandDataSetInput();
        setRequestDataSet(requestData);
    }
    @Override
    public void reloadWorkDataSet()
    {
        // Casts the base class's data sets back into the typed fields; responseData stays null
        // until this runs.
        requestData = (CommandDataSetInput) getRequestDataSet();
        responseData = (CommandDataSetOutput) getResponseDataSet();
    }
    private boolean runCommand() {
        return Excute();
    }

    /**
     * Register Task
     * @return Result
     */
    public boolean registerTask(String scriptXMLPath) {
        requestData.registerTask(scriptXMLPath);
        return runCommand();
    }
    
    /**
     * remove Task what is registered
     * @return Result
     */
    public boolean removeTask(String scriptXMLPath) {
        requestData.removeTask(scriptXMLPath);
        return runCommand();
    }

    /**
     * Start Task with arguments
     * @return Result
     */
    public boolean startTask(String scriptXMLPath, String argument) {
    	requestData.startTask(scriptXMLPath, argument);
    	return runCommand();
    }
    
    /**
     * Stop Task
     * @return Result
     */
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
     * Get ServerInfo what is to match KeyValue
     */
    public SimpleServerInfo getServerInfoByIndexAndKeyValue(String indexName, String KeyField, String KeyValue) {
    	requestData.getServerInfoData(indexName, KeyField, KeyValue);
    	// Returns null when the command fails or no output set is loaded; otherwise it builds the
    	// result from the output's IP and port.
    	if(runCommand() == false || responseData == null) {
    		return null;
    	}
    	return new SimpleServerInfo(responseData.getServerIp(), responseData.getServerPort());
    }

    /**
     * Get scheduling List at this Time
     * @return list
     */
    public TaskSchedulerInfo[] listTask() {
    	requestData.listTask();
    	// Only the command result is checked before the task array is read from the output.
    	if(runCommand() == false) {
    		return null;
    	}
    	return responseData.getListTask();
    }
    
    /**
     * Stopping Server
     * @return Result
     */
    public boolean TerminateServer() {
    	// Stopping the server is sent like any other command and returns Excute's result.
    	requestData.setTerminateServer();
    	return runCommand();
    }
}

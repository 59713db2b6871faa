/*
 * Remote operations a client calls to register, unregister, list, start and stop the agent's
 * indexing tasks over RMI.
 */
package com.fentario.in2.indexagent;

import java.rmi.Remote;

public interface RMIIndexAgent extends Remote
{
	public boolean registerTask(String xmlFileName) throws Exception;
	public boolean unregisterTask(String xmlFileName) throws Exception;
	public String getTaskInfo() throws Exception;
	public boolean startTask(String taskName) throws Exception;
	public boolean stopTask(String taskName) throws Exception;
	
}

/*
 * Looks up a worker by function name and forwards the server role, check flag and raw or text
 * request data to it. call then runs the worker and returns its reply. Subclasses turn failures
 * before the run into a reply text through PreWorkError. Callers are expected to construct, parse
 * and then call, because call reads the error state that parsing leaves in the input data.
 */
package com.syrovia.dor.SocketServer;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.util.LogUtil;

public abstract class SocketCallAdaptor {

	protected WorkAdapter worker = null;
	protected boolean isbackGroundProcess = false;
	public WorkAdapter getWorker(){return this.worker;}
	
	public SocketCallAdaptor(String FunctionName,final int SocketCount)
	{
		worker = DORWorkerFromNameFactory.getinstance().getWorkerFromName(FunctionName);
		// These five names mark background jobs, whose worker is kept open after call returns.
		if( FunctionName.equals("processBackup")
				|| FunctionName.equals("processMerge")
				|| FunctionName.equals("processOptimize")
				|| FunctionName.equals("processRecover") 
				|| FunctionName.equals("CloneIndex")) isbackGroundProcess = true;
	}
	public void setServerRole(String ServerRole)
	{
		if( worker != null )
			worker.setServerRole(ServerRole);
	}	
	public void ParseData(byte[] rawdata)
	{
		if( worker != null )
		{
			worker.ParseData(rawdata);
		}
	}
	public void ParseData(String Contents)
	{
		if( worker != null )
		{
			worker.ParseData(Contents);
		}
	}
	public abstract String PreWorkError(String ErrorMessage,int ErrorCode);
	
	public void setCheckFunction(boolean bCheck)
	{
		if( worker != null )
		{
			worker.setCheckFunction(bCheck);
		}
	}
	public String call() throws Exception
	{
		// An unknown function name leaves worker null, so every forwarding method does nothing and
		// call answers with code -1.
		if( worker == null )
		{
			return PreWorkError("Not found Function!",-1);
		}
		// A non-empty input error message stops the run: it is logged as FATAL and returned with
		// code -2, and the worker is not called.
		if( !worker.getDataHandler().getInputData().getErrorMessage().equals("") )
		{
			LogUtil.log(LogUtil.FATAL,worker.getDataHandler().getInputData().getErrorMessage());
			return PreWorkError(worker.getDataHandler().getInputData().getErrorMessage(),-2);
		}
        String ReturnData;
        try {
        	ReturnData = worker.call();
        } finally {
        	// background jobs keep their worker open after returning
        	if( isbackGroundProcess == false )
        		worker.close();
        }
	    return ReturnData;
	}

}

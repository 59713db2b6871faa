/*
 * Resolves a function name to a WorkAdapter through a subclass-supplied factory and gives it a
 * fresh handler. Call init before call. call rejects a missing worker, an input set that already
 * holds an error, or, while checking is on, a function the factory says the server role does not
 * own. Each rejection goes through PreWorkError with codes -1, -2 and -23; otherwise the worker's
 * own call runs.
 */
package com.syrovia.WorkDefine;

import com.syrovia.util.LogUtil;

public abstract class WorkAdapterWrapper {
	protected WorkAdapter worker = null;
	protected boolean isbackGroundProcess = false;
	protected String FunctionName;
	protected boolean bUseCheckFunction = true;
	
	public String call() {
		if ( worker == null) return ReturnPreWorkErrorAndWriteLog("Not found Function!", -1);
		// A non-empty input error message, for example a parse trace stored by the handler, stops
		// the call before the worker runs.
		if ( worker.getDataHandler().getInputData().getErrorMessage().equals("") == false) 
			return ReturnPreWorkErrorAndWriteLog(worker.getDataHandler().getInputData().getErrorMessage(), -2);
		
		WorkerFromNameFactory WorkerMaker = getWokerFromNameFactory();
		// Checking is on by default; setCheckFunction(false) skips the role test.
		if ( this.bUseCheckFunction == true) {
			if (WorkerMaker.isMyFunction(worker.getServerRole(), FunctionName) == false) {
				return ReturnPreWorkErrorAndWriteLog("This Function is not My Function", -23);
			}
		}
		
		return worker.call();
	}
	
	public abstract int getWorkAdapterDataType();
	public abstract WorkerFromNameFactory getWokerFromNameFactory();
	
	public void init(String FunctionName, int RequestCount) {
		// A one-character code is resolved first, so the field and the lookups below use the
		// resolved name.
		WorkerFromNameFactory WorkerMaker = getWokerFromNameFactory();
		if (FunctionName.length() == 1)
			FunctionName = WorkerMaker.getFunctionNameFromCode(FunctionName.charAt(0));
		this.FunctionName = FunctionName;
		worker = WorkerMaker.getWorkerFromName(FunctionName);
		isbackGroundProcess = WorkerMaker.isBackGroudFunction(FunctionName);
		
		// When the factory has no worker for the name, worker stays null and call later returns
		// the -1 error.
		if (worker == null) return;
		// The subclass's data type selects the generator, and the background flag from the factory
		// decides how worker.call runs.
		worker.init(new WorkDataHandler(worker.newDataGenerator(getWorkAdapterDataType())), isbackGroundProcess);
		worker.getDataHandler().getInputData().setFunctionName(FunctionName);
		worker.setRequestCount(RequestCount);
	}
	
	private String ReturnPreWorkErrorAndWriteLog(String ErrorMessage, int ErrorCode) {
		LogUtil.log(LogUtil.FATAL, ErrorMessage);
		return PreWorkError(ErrorMessage, ErrorCode);
	}
	
	public abstract String PreWorkError(String ErrorMessage, int ErrorCode);
	
	public WorkAdapter getWorker() {return worker;}
	
	public void setServerRole( String ServerRole) {
		if ( worker != null) worker.setServerRole(ServerRole);
	}
	
	public void ParseData(byte[] rawdata) {
		if ( worker != null) worker.ParseData(rawdata);
	}
	
	public void ParseData(String Contents) {
		if ( worker != null) worker.ParseData(Contents);
	}
	
	public void setCheckFunction(boolean bCheck) { bUseCheckFunction = bCheck;}
}

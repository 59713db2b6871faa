/*
 * Loads classes from the given class paths, creates an instance and calls a named method, all
 * through one request run by ExcutableHandler. The handler is paired with a NullDataSet, so the
 * boolean from runExcutable is the only result. Callers add class paths, set the instance and the
 * function, and then run.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.dor.Work.ExternExcutable.ExcutableDataSetInput;
import com.syrovia.dor.Work.ExternExcutable.ExcutableHandler;
import com.syrovia.dor.api.common.DORRunable;

public class IN2Excutable extends DORRunable{
	
	private ExcutableDataSetInput requestData = null;
	
	public IN2Excutable()
	{
		init();
	}
	  
 	/**
 	 * Discards the class paths, instance and function set so far by registering a new input set.
 	 */
 	public void newCommand(){
 		init();
 	}   
 	
	protected void init() {
		requestData = new ExcutableDataSetInput();
		this.setRequestDataSet(requestData); 		
	}

	@Override
	public void setDirectCommand() {
		this.setDirectCommand(new ExcutableHandler(), new NullDataSet());
	}

	@Override
	protected void reloadWorkDataSet() {
		this.requestData = (ExcutableDataSetInput)this.getRequestDataSet();
	}
	
	public void addClassPath(String ClassFileName)
	{
		this.requestData.addClassPath(ClassFileName);
	}
	
	/**
	 * params are forwarded as one varargs array.
	 */
	public void setNewInstance(String ClassName, Object ... params)
	{
		this.requestData.setNewInstance(ClassName, params);
	}
	
	public void setRunFunction(String FunctionName, Object ... params)
	{
		this.requestData.setRunFunction(FunctionName, params);
	}
	
	public boolean runExcutable()
	{
		return this.Excute();
	}
}

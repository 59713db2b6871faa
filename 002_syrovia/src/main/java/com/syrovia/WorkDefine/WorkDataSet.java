/*
 * Holds the status of one request or response: a return flag, error message and code, return
 * message, function name and raw bytes. The error code is kept as a string, so int and string
 * setters both feed one field. getDefalutWorkDataSet supplies an instance whose close does
 * nothing.
 */
package com.syrovia.WorkDefine;

import com.syrovia.util.LogUtil;

import java.io.Serializable;

public abstract class WorkDataSet implements Serializable{
	public static final String NIL = "";
	
	protected boolean returnflag = false;
	protected String ErrorMessage = "";
	protected String ErrorCode = "0";
	protected String ReturnMessage = "";
	protected String FunctionName = null;
	
	protected byte[] rawData = null;
	
	public String getFunctionName() {return FunctionName;}
	public void setFunctionName(String functionName) {FunctionName = functionName;}
	
	public void setReturnFlag(boolean returnflag) {this.returnflag = returnflag;}
	public boolean getReturnFlag() {return this.returnflag;}
	
	public void setErrorMessage(String ErrorMessage) {this.ErrorMessage = ErrorMessage;}	
	/**
	 * Appends instead of replacing and logs only the new part at the given level, so "A" followed
	 * by "B" leaves "AB".
	 */
	public void setErrorMessage(int ErrorLevel, String ErrorMessage) {
		String s = this.ErrorMessage;
		this.ErrorMessage = s + ErrorMessage;
		LogUtil.log(ErrorLevel, ErrorMessage);
	}
	public String getErrorMessage() {return this.ErrorMessage;}
	

	public void setErrorCode(String ErrorCode) {this.ErrorCode = ErrorCode;}
	/**
	 * -99 is stored as "-99", which Runable.getLastErrorCode parses back to an int.
	 */
	public void setErrorCode(int ErrorCode) {this.ErrorCode = Integer.toString(ErrorCode);}
	public String getErrorCode() {return this.ErrorCode;}
	
	public void setReturnMessage(String ReturnMessage) {this.ReturnMessage = ReturnMessage;}
	public String getReturnMessage() {return this.ReturnMessage;}
	
	/**
	 * The default does nothing, so a byte parse through DataGenerator leaves this set unchanged
	 * unless a subclass overrides it.
	 */
	public void ParseLawData(byte[] rawdata){ return;}
	
	public abstract void close();
	public static WorkDataSet getDefalutWorkDataSet() {
		return new WorkDataSet() {

			@Override
			public void close() {}
		};
	}
}

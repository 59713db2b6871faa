/*
 * Bridges a DataGenerator and its two data sets for callers that must not see exceptions.
 * Accessors read and write the generator's sets when a generator exists, and otherwise the
 * handler's own pair. Parse and build methods catch failures and record the stack trace as an
 * error message: client-side problems go to the input set and server-side problems to the output
 * set, except for parse failures. Build failures return null.
 */
package com.syrovia.WorkDefine;

import com.syrovia.util.LogUtil;

public class WorkDataHandler {
	private DataGenerator generator = null;
	
	private WorkDataSet InputData = null;
	private WorkDataSet OutputData = null;
	
	public WorkDataHandler(DataGenerator generator) {
		this.generator = generator;
	}
	
	public DataGenerator getDataHandler() {return generator;}
	
	public WorkDataHandler(WorkDataSet InputData, WorkDataSet OutputData) {
		this.InputData = InputData;
		this.OutputData = OutputData;
	}	
	
	/**
	 * The handler's own fields are used only when the handler was constructed without a generator.
	 */
	public WorkDataSet getInputData() {
		if ( generator != null) return generator.InputData;
		return InputData;
	}
	
	public void setInputData(WorkDataSet InputData) {
		if ( generator != null) generator.InputData = InputData;
		else this.InputData = InputData;
	}
	
	public WorkDataSet getOutputData() {
		if ( generator != null) return generator.OutputData;
		return OutputData;
	}
	
	public void setOutputData(WorkDataSet OutputData) {
		if ( generator != null) generator.OutputData = OutputData;
		else this.OutputData = OutputData;
	}
	
	/**
	 * Requires the generator constructor; the same holds for every parse and build method below.
	 */
	public void DefineUseCaseForCS(int Side) {
		generator.defineCase(Side);
	}
	
	public void parseData(String Contents, int defineSide) {
		// Every value other than DataGenerator.CASE_CLIENT takes the server path. The
		// generator's defined case is not changed.
		if ( defineSide == DataGenerator.CASE_CLIENT) {
			try {
				generator.init();
				generator.client_parse(Contents);
			}catch(Exception e){
				generator.OutputData.setErrorMessage(LogUtil.getTrace(e));
			}
		}else {
			try {
				generator.init();
				generator.server_parse(Contents);
			}catch(Exception e) {
				generator.InputData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
			}
		}
	}
			
	public void parseData(byte[] rawdata) {
		try {
			generator.parse(rawdata);
		}catch(Exception e) {
			// A failed client parse replaces the output message; a failed server parse appends to
			// the input message and logs at ERROR.
			if (generator.DefineSide == DataGenerator.CASE_CLIENT)
				generator.OutputData.setErrorMessage(LogUtil.getTrace(e));
			else
				generator.InputData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}
	
	public void parseData(String Contents) {
		try {
			generator.parse(Contents);
		}catch(Exception e) {
			// A failed client-side string parse records the trace on both sets, so a later input
			// check sees it too.
			if (generator.DefineSide == DataGenerator.CASE_CLIENT){
				generator.OutputData.setErrorMessage(LogUtil.getTrace(e));
				generator.InputData.setErrorMessage(LogUtil.getTrace(e));
			}else
				generator.InputData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}
	
	public String buildData(int defineSide) {
		// Failure returns null, with the trace on the input set for the client side or appended to
		// the output set for the server side.
		if ( defineSide == DataGenerator.CASE_CLIENT){
			try {
				return generator.client_build();
			}catch(Exception e){
				generator.InputData.setErrorMessage(LogUtil.getTrace(e));
				return null;
			}			
		}else{
			try {
				return generator.server_build();
			}catch(Exception e) {
				generator.OutputData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
				return null;
			}
		}
	}
	
	public String buildData() {
		try {
			return generator.build();
		}catch(Exception e) {
			if (generator.DefineSide == DataGenerator.CASE_CLIENT)
				generator.InputData.setErrorMessage(LogUtil.getTrace(e));
			else
				generator.OutputData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
			return null;
		}
	}
	
	public String setDefaultReturn() throws Exception {
		return generator.buildDefaultReturn();		
	}
	
	/**
	 * Data sets are closed before the generator and every reference is nulled, so a second close
	 * does nothing.
	 */
	public void close() {
		if (generator != null) {
			if ( generator.InputData != null) {
				generator.InputData.close();
				generator.InputData = null;
			}
			
			if ( generator.OutputData != null) {
				generator.OutputData.close();
				generator.OutputData = null;
			}
			
			generator.close();
			generator = null;
		}else {
			if ( InputData != null) {
				InputData.close();
				InputData = null;
			}
			
			if ( OutputData != null) {
				OutputData.close();
				OutputData = null;
			}
		}
	}
}

/*
 * Runs one job either in-process through a WorkAdapter or over a socket, and keeps the reply and
 * error state in a shared WorkDataHandler. Excute picks the direct path when setDirectCommand has
 * stored a worker; otherwise it sends the text built by the handler to the configured server and
 * parses the reply back through the same handler. Before socket execution, set a handler and call
 * setServer. The isExcute flag decides whether the error getters read the input or the output data
 * set.
 */
package com.syrovia.WorkDefine;

import com.syrovia.WorkDefine.Socket.SimpleSocketClient;
import com.syrovia.util.LogUtil;

import java.io.IOException;

public abstract class Runable {
	protected String serverIp = null;
	protected int serverPort = -1;
	/**
	 * Passed with socketReadTimeOut to SimpleSocketClient.setTimeOut on every socket execution;
	 * setSocketTimeOut overrides both.
	 */
	protected int socketConnTimeOut = 30000;
	protected int socketReadTimeOut = 0;
	/**
	 * -1 leaves linger unset; any other value is passed to setLinger.
	 */
	protected int socketLingerTime = -1;
	protected StringBuilder responseXML = new StringBuilder();
	private WorkDataHandler DataHandler;
	
	protected WorkAdapter worker = null;
	/**
	 * Stays false while Excute runs and after it throws, and becomes true only when a path
	 * completes.
	 */
	private boolean isExcute = false;
	
	public WorkDataHandler getWorkDataHandler() {return DataHandler;}
	
	public void setWorkDataHandler(WorkDataHandler Handler) {DataHandler = Handler;}	
	
	/**
	 * Unlike setWorkDataHandler, this closes the handler it replaces.
	 */
	public void initDataHandler(WorkDataHandler handler) {
		if (DataHandler != null) DataHandler.close();
		DataHandler = handler;		
	}

	protected abstract void init();
	
	public abstract void setDirectCommand();
	
	public void Excute() throws Exception{
		// Reset first so that an exception from either path leaves the flag false and the error
		// getters read the input data set.
		isExcute = false;
		if (worker != null) DirectExcute();
		else SocketExcute();
		isExcute = true;
	}
	
	protected void setDirectCommand(WorkAdapter Worker) {
		worker = Worker;
	}
	
	private void DirectExcute() throws Exception {
		worker.init(DataHandler);
		worker.Excute();
	}
	
	private void SocketExcute() throws Exception {
		try {
			// Cleared so that a reply from an earlier call is not prepended to this one.
			responseXML.setLength(0);

			String xmlString = getRequestXML();

			if(xmlString == null)
				throw new Exception("Can't generate request XML!");

			// The default port of -1 fails here; setServer also rejects 0, so only a successful
			// setServer passes.
			if( serverIp == null || serverPort < 0)
				throw new Exception("Call first the function!: setServer(serverip, serverport)");

			SimpleSocketClient in2Socket = new SimpleSocketClient(serverIp, serverPort);
			in2Socket.setTimeOut(socketConnTimeOut, socketReadTimeOut);
			if( socketLingerTime != -1)
				in2Socket.setLinger( socketLingerTime);

			in2Socket.sendCommand(xmlString);
			responseXML.append(in2Socket.getResponse());
			in2Socket.NewSender();
			
			DataHandler.parseData( responseXML.toString());
			in2Socket = null;
		}catch(IOException ioe) {
			// An I/O failure gets a fixed message naming the endpoint and code -99 on the input
			// set before it is rethrown.
			DataHandler.getInputData().setErrorMessage("Fail To Send Command! IP=" + serverIp + " PORT=" + serverPort);
			DataHandler.getInputData().setErrorCode(-99);
			throw ioe;
		}catch(Exception e) { //그 외의 모든 exception
			DataHandler.getInputData().setErrorMessage(LogUtil.getTrace(e));
			throw e;
		}
	}
	
	public String getRequestXML() {
		return DataHandler.buildData();
	}
		
	public void setRequestXML(String XML) {
		DataHandler.parseData(XML, DataGenerator.CASE_SERVER);
	}
	
	public boolean setServer(String serverIp, int serverPort) {
		if ( serverIp == null) {
			DataHandler.getInputData().setErrorMessage("Parameter is invalied! : serverIp");
			return false;
		}
		
		if ( serverPort <= 0) {
			DataHandler.getInputData().setErrorMessage("Parameter is invalied! : serverPort");
			return false;
		}
		
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		
		return true;
	}
	
	public void setSocketTimeOut(int socketConnTimeOut, int socketReadTimeOut) {
		this.socketConnTimeOut = socketConnTimeOut;
		this.socketReadTimeOut = socketReadTimeOut;
	}
	
	public void setLinger(int SoLingerTime) {socketLingerTime = SoLingerTime;}
	
	public String getResponseXML() {
		// On the direct path there is no socket reply, so the response is built by the generator's
		// server side instead.
		if ( worker != null) return DataHandler.buildData(DataGenerator.CASE_SERVER);
		return responseXML.toString();
	}
	
	public String getLastErrorMessage() {
		if (isExcute == false)
			return DataHandler.getInputData().getErrorMessage();
		else
			return DataHandler.getOutputData().getErrorMessage();
	}
	
	public int getLastErrorCode() {
		int ErrorCode = -1;
		String tCode = null;
		
		if (isExcute == false)
			tCode = DataHandler.getInputData().getErrorCode();
		else
			tCode =  DataHandler.getOutputData().getErrorCode();
		
		// Throws NumberFormatException if the stored code is not an integer string; the default
		// code "0" yields 0.
		ErrorCode = Integer.parseInt(tCode);
	
		return ErrorCode;
	}
}

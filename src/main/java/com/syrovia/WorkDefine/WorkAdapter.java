/*
 * Base class for one job. A handler and a background flag are set through init, and call then
 * returns the reply text. In foreground mode call runs Excute, builds the reply and closes the
 * handler. In background mode it builds a default reply from the output set first, then starts a
 * thread that runs Excute and close. pid labels log lines with the request count.
 */
package com.syrovia.WorkDefine;

import com.syrovia.util.LogUtil;

public abstract class WorkAdapter {
	public static int XML = 0;
	public static int JSON = 1;
	
	protected String pid = null;
	protected boolean isBackGroundProcess = false;
	protected int RequestCount;
	protected String ServerRole = null;
	protected WorkDataHandler DataHandler;
	
	public WorkDataHandler getDataHandler() {return DataHandler;}
	
	/**
	 * The handler is nulled after closing, so getDataHandler returns null and any later call that
	 * uses the handler throws.
	 */
	public void close() {
		DataHandler.close();
		DataHandler = null;
	}
	
	public abstract void Excute();
	public abstract DataGenerator newDataGenerator(int DataType);
	
	public void init(WorkDataHandler DataHandler, boolean isBackGroundProcess) {
		this.DataHandler = DataHandler;
		this.isBackGroundProcess = isBackGroundProcess;
	}
	
	public void init(WorkDataHandler DataHandler) {init(DataHandler, false);}
	/**
	 * Requires a handler already set through another init overload; it only swaps the data sets.
	 */
	public void init(WorkDataSet InputData, WorkDataSet OutputData) {
		DataHandler.setInputData(InputData);
		DataHandler.setOutputData(OutputData);
	}
	
	public void setServerRole( String ServerRole) {this.ServerRole = ServerRole;}
	public String getServerRole() {return ServerRole;}
	
	public void setRequestCount(int RequestCount) {
		// Request count 7 gives the log prefix "[7] ".
		pid = "["+RequestCount+"] "; 
		this.RequestCount = RequestCount;
	}
	public void setSocketCount(int SocketCount) {setRequestCount(SocketCount);}
	public void setCheckFunction(boolean bCheck) {}	// the function check now runs in WorkAdapterWrapper
	public void setRequestCount(int RequestCount, int SubRequestCount) {
		this.RequestCount = RequestCount;
		// (3, 2) gives "[3_2] ".
		pid = "["+RequestCount+"_"+SubRequestCount+"] "; 		
	}
	
	public void ParseData(byte[] rawdata){
		// Forces the server case first, so incoming data always goes to the generator's
		// server-side parse.
		DataHandler.DefineUseCaseForCS(DataGenerator.CASE_SERVER);
		DataHandler.parseData(rawdata);
	}
	
	public void ParseData(String Content) {
		DataHandler.DefineUseCaseForCS(DataGenerator.CASE_SERVER);
		DataHandler.parseData(Content);
	}
	
	public final String call() {
		String result = null;
		try {
			if( isBackGroundProcess == false) {
				Excute();
				// The reply is built before close, because close discards the handler.
				result = DataHandler.buildData();
				close();
			}else {
				Thread thread = new Thread() { //새로운 쓰레드 생성 이때 해당 쓰레드는 실행은 되어있지 않은 상태이다.
					@Override
					public void run() { //해당 쓰레드가 실행에 돌입했을 때 날아가는 메소드
						Excute();
						close();
					}
				};
				
				// The output set is filled before the thread starts, so the default reply reflects
				// state from before Excute runs; its error code is set to the request count.
				WorkDataSet returnData = DataHandler.getOutputData();
				returnData.setErrorCode(RequestCount);
				
				String ErrorMessage = DataHandler.getOutputData().getErrorMessage();
				if ( ErrorMessage.equals("") == false) {
					returnData.setErrorMessage(LogUtil.ERROR, ErrorMessage);
					returnData.setReturnFlag(false);
				}else {
					ErrorMessage = getClass().getName() + " isBackGroundProcess = "+ isBackGroundProcess;
					returnData.setErrorMessage(LogUtil.INFO, ErrorMessage);
					returnData.setReturnFlag(true);	
				}
				
				LogUtil.log(LogUtil.INFO, pid+"Schedule Process End");
				returnData.setReturnMessage(DataHandler.getInputData().getFunctionName());
				// setDefaultReturn may throw; the catch below then logs it and call returns null
				// without starting the thread.
				result = DataHandler.setDefaultReturn();
				
				thread.start();
			}
		}catch(Exception e) {
			// Exceptions are only logged; result stays null unless it was assigned before the
			// failure.
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
		return result;
	}
}

/*
 * Serves the command RPC for the index broker. doExecute(request, responser) creates an empty
 * output and hands it with the request to WorkHandle.Excute.Run; the response is then built from
 * that output. doExecute(long, …) branches on the request's FunctionName to drive the IndexBroker
 * singleton: task actions, task listing, a DOCID-mapper server lookup or the socket-log switch.
 * Failures go into the output's error fields rather than being thrown. A TerminateServer request
 * is handled only after the reply has been sent.
 */
package com.syrovia.indexmanager.indexbroker.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.indexmanager.docidmanager.DOCIDMapper;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;
import com.syrovia.indexmanager.indexbroker.server.IndexBroker;
import com.syrovia.indexmanager.indexbroker.server.SocketServerMain;
import com.syrovia.indexmanager.indexbroker.task.TaskRunnable;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public  class CommandHandler extends AbstractHandler<CommandDataSetInput, CommandDataSetOutput> implements WorkHandle
{
	//Function Name for Call.
	static final String F_ACTION = "actionTask";
	static final String ACTION_REGISTER = "register";
	static final String ACTION_REMOVE = "remove";
	static final String ACTION_START = "start";
	static final String ACTION_STOP = "stop";
	static final String F_LISTTASK = "listTask";
	static final String ACTION_GET_SERVERINFO = "getServerInfoQuery";

	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {

		CommandDataSetInput requestInfo = (CommandDataSetInput) Input; 
		CommandDataSetOutput returnInfo = (CommandDataSetOutput) Output;
		String fName = requestInfo.getFunctionName();

		if(fName.equals(F_ACTION)){
			CommandDataSetInput.iCls_ActionTask param = requestInfo.getActionTaskObject();
			IndexBroker broker = IndexBroker.getInstance();
			try
			{
				// A holder that getActionTaskObject creates from scratch has m_action "", not
				// null, so it reaches the "Unknown Action!" branch.
				if(param.m_action == null) {
					returnInfo.setError(-1, "Action is empty!");
					return;
				}
				// The loop does not stop at the first match, so if several tasks share the name,
				// the last one's script file wins. It runs before the action switch so that the
				// name-based starts and stops act on a script path.
				if(param.m_taskName != null && param.m_taskName.length() > 0)
					for(TaskRunnable task : broker.getTaskList())
						if(param.m_taskName.equals(task.getTaskName())) param.m_scriptXML = task.getScriptFileName();
				if(param.m_action.equals(ACTION_REGISTER)){
					broker.registerTask(param.m_scriptXML);
				}else if(param.m_action.equals(ACTION_REMOVE)){
					broker.removeTask(param.m_scriptXML);
				}else if(param.m_action.equals(ACTION_START)){
					broker.oneTimeRunTask(param.m_scriptXML,param.m_argument);
				}else if(param.m_action.equals(ACTION_STOP)){
					broker.stopTask(param.m_scriptXML);
				}else{
					returnInfo.setError(-1, "Unknown Action!");
				}

			}catch(Exception e){
				returnInfo.setError(-1,LogUtil.getTrace(e));
			}
		}else if(fName.equals(F_LISTTASK)){
			TaskSchedulerInfo[] oTaskInfoList = null;
			try{
				oTaskInfoList = getTaskList();
				returnInfo.setListTask(oTaskInfoList);
			}catch(Exception e){
				returnInfo.setError(-1, LogUtil.getTrace(e));		
			}
		}
		else if(fName.equals(ACTION_GET_SERVERINFO)){ 
			CommandDataSetInput.iCls_ServerInfoQuery siq = requestInfo.getServerInfoData(); 
			DOCIDMapper mapper = IndexBroker.getInstance().getDocidMapper();
			KeyTerm Key = new KeyTerm(siq.getKeyField(), siq.getKeyValue());
			ServerInfo sinfo = mapper.getServerInfomation(siq.getIndexName(), Key);
			// A null result from the mapper is reported as error -1 "NO DATA" rather than as a
			// zero address.
			if(sinfo != null){
				returnInfo.setServerInfoStr(sinfo.ServerIp,sinfo.ServerPort);		
			}else{
				returnInfo.setError(-1, "NO DATA");		
			}
		}else if(fName.equals("SocketLogSwitch")) {
			CommandDataSetInput.iCls_SocketLogSwitch param = requestInfo.getSocketLogSwitch();
			SocketLogger.setStartLog(param.getbStart());
		}

	}
	
	/**
	 * Copies a snapshot of each broker task into a transport object, one per TaskRunnable and in
	 * the same order. An empty task list yields a zero-length array.
	 */
	private TaskSchedulerInfo[] getTaskList(){

		IndexBroker broker = IndexBroker.getInstance();
		TaskRunnable[] oTaskList = broker.getTaskList();
		TaskSchedulerInfo[] oTaskInfoList = new TaskSchedulerInfo[oTaskList.length];
		// A local formatter per call avoids sharing a SimpleDateFormat between requests. The US
		// locale keeps the digits and layout fixed.
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("en","US"));
		
		for(int i=0;i<oTaskInfoList.length;i++)
		{
			oTaskInfoList[i] = new TaskSchedulerInfo();
			oTaskInfoList[i].scriptFilePathName = oTaskList[i].getScriptFileName();
			oTaskInfoList[i].taskName = oTaskList[i].getTaskName();
			oTaskInfoList[i].arguments = oTaskList[i].getArguments();
			oTaskInfoList[i].argumentDefault = oTaskList[i].getArgumentDefault();
			oTaskInfoList[i].scheduleType = oTaskList[i].getScheduleType();
			oTaskInfoList[i].scheduleDateTime = oTaskList[i].getScheduleToString();
			oTaskInfoList[i].schedulePeriod = oTaskList[i].getSchedulePeriod();
			Date date = oTaskList[i].getNextRunTime();
			// A missing run time is sent as "" so that clients never receive null.
			if(date != null) oTaskInfoList[i].nextRunTime = simpleDF.format(date);
			else oTaskInfoList[i].nextRunTime = "";
			date = oTaskList[i].getLastRunTime();
			if(date != null) oTaskInfoList[i].lastRunTime = simpleDF.format(date);
			else oTaskInfoList[i].lastRunTime = "";
			oTaskInfoList[i].currentStatus = oTaskList[i].getCurrentStatus();
			// Expects at least three entries, read as minimum, maximum and current value.
			int[] runProgress = oTaskList[i].getRunProgress();
			oTaskInfoList[i].progressMinimum = runProgress[0];
			oTaskInfoList[i].progressMaximum = runProgress[1];
			oTaskInfoList[i].progressValue = runProgress[2];
			oTaskInfoList[i].leftRunTime = oTaskList[i].getLeftRunTime();
			oTaskInfoList[i].lastRunResult = oTaskList[i].getLastRunResult();
		}
		return oTaskInfoList;
	}

	@Override
	protected void doExecute(final CommandDataSetInput request,
			final AbstractResponser<CommandDataSetOutput> responser) {
		final CommandDataSetOutput ResultInfo = new CommandDataSetOutput();
		
		// The output object is created per request, so concurrent calls do not share results.
		WorkHandle.Excute.Run(responser.getRequestID(), this, request, ResultInfo);

		responser.onResponse(ResultInfo);
		// onResponse is called even on error; onFailure then also sends the error code and
		// message.
		if(!ResultInfo.isOK()) responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
		
		// 응답 전송 후 마지막에 실행할것
		if(request.getFunctionName().equals("TerminateServer")) {
			
			// Runs on its own thread so that this method can return and the response already
			// handed to responser can go out first.
			SelfTerminateProcess runner = new SelfTerminateProcess();
			Thread trun = new Thread(runner);
			trun.start();
		}
	}

	/**
	 * 자신의 서버를 종료한다.
	 * 2초 대기 후 소켓 서버를 닫고 프로세스를 종료한다.
	 */
	public class SelfTerminateProcess implements Runnable {

		public SelfTerminateProcess() {
		}
		
		@Override
		public void run() {
			// The 2000 ms pause gives the reply time to leave before the socket server closes and
			// the JVM exits with status 0.
			try {Thread.sleep(2000);} catch(Exception e) {}
			
			SocketServerMain.closeMain();
			System.exit(0);
		}
	}
	
	
	/**
	 * Maps nine RPC names to this handler. The dispatch chain in doExecute matches only four
	 * names, plus the TerminateServer check; a request whose FunctionName is register, remove,
	 * start or stop passes through without output or error.
	 */
	protected void registerHandler(AbstractHandlers handler) {
		handler.registerRPCHandler(F_ACTION, this);
		handler.registerRPCHandler(ACTION_REGISTER, this);
		handler.registerRPCHandler(ACTION_REMOVE, this);
		handler.registerRPCHandler(ACTION_START, this);
		handler.registerRPCHandler(ACTION_STOP, this);
		handler.registerRPCHandler(F_LISTTASK, this);
		handler.registerRPCHandler(ACTION_GET_SERVERINFO, this);
		handler.registerRPCHandler("SocketLogSwitch", this);
		handler.registerRPCHandler("TerminateServer", this);
	}
	
	@Override
	public void ExcuteErrorLog(long RequestID,String ErrorMessage)
	{
		LogUtil.IndexBroker.error(ErrorMessage);
	}
	@Override
	public void EndLog(long RequestID,long RunTime)
	{
		LogUtil.IndexBroker.info("["+RequestID+"] Task Finished [" + RunTime + "ms]");
	}
	@Override
	public void StartLog(long RequestID,String FunctionName)
	{
		LogUtil.IndexBroker.info("[{}] Start [{}]",RequestID,FunctionName);
	}
}

/*
 * Holds the command RPC reply: a task list for list requests, or a server address for server-info
 * queries. Error state comes from the inherited WorkDataSet setError.
 */
package com.syrovia.indexmanager.indexbroker.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

/*
 * 요청 Request 응답 클래스 생성.
 */
public class CommandDataSetOutput extends WorkDataSet {

	//WorkDataSet 필수 구현.
	public void close(){}
	
	//실제 응답 데이터.
	private TaskSchedulerInfo[]	Obj_taskInfoList = null;
	private String ServerIp = null;
	private int ServerPort = -1;
	
	public TaskSchedulerInfo[] getListTask()
	{
		// Never returns null; with no list set, callers get an empty array.
		if(Obj_taskInfoList == null) Obj_taskInfoList = new TaskSchedulerInfo[0];
		return Obj_taskInfoList;
	}
	
	public void setListTask(TaskSchedulerInfo[] oTaskInfoList)
	{
		Obj_taskInfoList = oTaskInfoList;
	}
	
	public void setServerInfoStr(String ServerIp,int ServerPort)
	{
		this.ServerIp = ServerIp;
		this.ServerPort = ServerPort;
	}

	public String getServerIp() {
		return ServerIp;
	}
	public int getServerPort() {
		return ServerPort;
	}
	
	
}

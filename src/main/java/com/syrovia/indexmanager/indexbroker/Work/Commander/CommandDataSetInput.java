/*
 * Builds the request payload for the command RPC. Each public setter stores its arguments in a
 * nested holder object and writes a matching name into the inherited FunctionName. CommandHandler
 * reads that name to pick a branch, then pulls the holder back through the getter of the same
 * kind. One instance carries one command at a time, because the last call that sets FunctionName
 * decides which holder the handler reads. Holders left from earlier calls stay in their fields but
 * are ignored.
 */
package com.syrovia.indexmanager.indexbroker.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;

/*
 * 요청 Request 클래스 생성.
 */
public class CommandDataSetInput extends WorkDataSet{
	//WorkDataSet 필수 구현.
	public void close(){}
	/**
	 * Carries the on/off flag for socket logging; the handler passes getbStart() straight to
	 * SocketLogger.setStartLog.
	 */
	public final class iCls_SocketLogSwitch
	{
		private boolean Start = false;
		
		public iCls_SocketLogSwitch(){
			super();
		}
		public iCls_SocketLogSwitch(boolean Start){
			super();
			this.Start = Start;
		}
		
		public boolean getbStart(){
			return Start;
		}
		public void setbStart(boolean bstart) {
			this.Start = bstart;
		}
	}
	private iCls_SocketLogSwitch Obj_SocketLogSwitch = null;
	
	public iCls_SocketLogSwitch getSocketLogSwitch(){
		if(Obj_SocketLogSwitch == null) Obj_SocketLogSwitch = new iCls_SocketLogSwitch();
		// This getter also switches the request to the socket-log command, so calling it after
		// another setter turns that request into a log switch.
		FunctionName = "SocketLogSwitch";
		return Obj_SocketLogSwitch;
	}
	
	
	
	//Task - Action 작업
	public final class iCls_ActionTask{
		String m_scriptXML = "";
		String m_action = "";
		String m_taskName = "";
		String m_argument = "";
	}
	private iCls_ActionTask Obj_actionTask = null;
	
	protected iCls_ActionTask getActionTaskObject(){
		if(Obj_actionTask == null) Obj_actionTask = new iCls_ActionTask();
		return Obj_actionTask;		
	}
	
	public void registerTask(String scriptXML){
		// Each action setter allocates a fresh holder so that values from an earlier call cannot
		// leak into this one. For example, a taskName left by startTaskWithName would make the
		// handler replace this scriptXML with that task's script.
		Obj_actionTask = new iCls_ActionTask();
		FunctionName = CommandHandler.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommandHandler.ACTION_REGISTER;
	}
	public void removeTask(String scriptXML){
		Obj_actionTask = new iCls_ActionTask();
		FunctionName = CommandHandler.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommandHandler.ACTION_REMOVE;
	}
	public void startTask(String scriptXML, String argument){
		Obj_actionTask = new iCls_ActionTask();
		FunctionName = CommandHandler.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommandHandler.ACTION_START;
		Obj_actionTask.m_argument = argument;
	}	
	public void stopTask(String scriptXML){
		Obj_actionTask = new iCls_ActionTask();
		FunctionName = CommandHandler.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommandHandler.ACTION_STOP;
	}
	
	/**
	 * Leaves m_scriptXML empty; the handler fills it from the first task whose name matches. If no
	 * task matches, the broker receives an empty script name.
	 */
	public void startTaskWithName(String taskName, String argument){
		Obj_actionTask = new iCls_ActionTask();
		FunctionName = CommandHandler.F_ACTION;
		Obj_actionTask.m_action = CommandHandler.ACTION_START;
		Obj_actionTask.m_taskName = taskName;
		Obj_actionTask.m_argument = argument;
	}
	public void stopTaskWithName(String taskName){
		Obj_actionTask = new iCls_ActionTask();
		FunctionName = CommandHandler.F_ACTION;
		Obj_actionTask.m_action = CommandHandler.ACTION_STOP;
		Obj_actionTask.m_taskName = taskName;
	}

	//Task - list 작업
	public final class iCls_ListTask{
		private String index_name = "";
		private long attrib = -1;
		private boolean bIsBaseDir = false;
		
		public iCls_ListTask(){}
		public iCls_ListTask(String indexName, long attrib, boolean isBaseDir){
			index_name = indexName;
			this.attrib = attrib;
			bIsBaseDir = isBaseDir;
		}
		public String getIndexName(){
			return index_name;
		}
		public void setIndexName(String indexName){
			index_name = indexName;
		}
		/**
		 * True when any bit of attribValue is also set in attrib. With attrib 5 (binary 101), a
		 * mask of 4 gives true and a mask of 2 gives false. The default attrib of -1 has every bit
		 * set, so any non-zero mask gives true.
		 */
		public boolean getAttribByBit(long attribValue){
			if((this.attrib & attribValue) != 0) return true;
			return false;
		}
		public long getAttrib(){
			return attrib;
		}
		public void setAttrib(long attrib){
			this.attrib = attrib;
		}
		public boolean getIsBaseDir(){
			return bIsBaseDir;
		}
		public void setIsBaseDir(boolean isbaseDir){
			bIsBaseDir = isbaseDir;
		}
	}
	
	public final class iCls_ServerInfoQuery{
		private String index_name = "";
		private String KeyField;
		private String KeyValue;
		
		public iCls_ServerInfoQuery(String indexName,String KeyField,String KeyValue){
			
			index_name = indexName;
			this.KeyField = KeyField;
			this.KeyValue = KeyValue;
		}

		public String getIndexName() {
			return index_name;
		}
		public String getKeyField() {
			return KeyField;
		}
		public String getKeyValue() {
			return KeyValue;
		}
	}
	
	
	private iCls_ListTask Obj_listTask = null;
	private iCls_ServerInfoQuery Obj_ServerInfoQuery = null;

	protected iCls_ListTask getListTask(){
		if(Obj_listTask == null) Obj_listTask = new iCls_ListTask();
		return Obj_listTask;
	}
	public void listTask(){
		Obj_listTask = new iCls_ListTask();
		FunctionName = CommandHandler.F_LISTTASK;
	}	

	public void getServerInfoData(String indexName,String KeyField,String KeyValue){
		FunctionName = CommandHandler.ACTION_GET_SERVERINFO;
		Obj_ServerInfoQuery = new iCls_ServerInfoQuery(indexName,KeyField,KeyValue);
	}	
	
	public iCls_ServerInfoQuery getServerInfoData(){
		return Obj_ServerInfoQuery;
	}	
	
	
	/**
	 * Only sets the name; the handler starts the shutdown thread after it has sent the response.
	 */
	public void setTerminateServer(){
		FunctionName = "TerminateServer";
	}
	
	
}

/*
 * Holds the parameters of one commander request. Each request method fills a holder object and
 * sets the inherited FunctionName to the constant that CommanderWorker.Excute compares
 * getFunctionName() against, so the last such call decides which branch runs. The action methods
 * share one iCls_ActionTask slot, while the socket-log switch and the list request each have their
 * own lazily created slot.
 */
package com.syrovia.taskscheduler.api.work.commander;

import com.syrovia.WorkDefine.WorkDataSet;

public final class CommanderDataSetInput extends WorkDataSet 
{
	@Override
	public void close() 
	{
		
	}

	/*[SocketLog Start/Stop 정보]*/
	public final class iCls_SocketLogSwitch
	{
		/**
		 * Defaults to false, so a switch whose value is never set makes Excute pass false to
		 * SocketLogger.setStartLog.
		 */
		private boolean Start = false;
		
		public iCls_SocketLogSwitch()
		{
			
		}
		
		public iCls_SocketLogSwitch(boolean start)
		{
			this.Start = start;
		}
		
		public boolean getbStart()
		{
			return this.Start;
		}
		
		public void setbStart(boolean bstart)
		{
			this.Start = bstart;
		}
	}
	
	
	private iCls_SocketLogSwitch Obj_SocketLogSwitch = null;
	
	/**
	 * Setting FunctionName here is a side effect of a getter: calling it selects the
	 * SocketLogSwitch branch in Excute and overrides any earlier action or list request.
	 */
	public iCls_SocketLogSwitch getSocketLogSwitch()
	{
		if(Obj_SocketLogSwitch == null)
		{
			Obj_SocketLogSwitch = new iCls_SocketLogSwitch();
		}
		
		this.FunctionName = "SocketLogSwitch"; 
		
		return Obj_SocketLogSwitch;
	}
	
	//##################################################################################################################
	//
	// [actionTask]
	//
	//##################################################################################################################	
	public final class iCls_ActionTask
	{
		/**
		 * Package-private so CommanderWorker reads these fields directly; an empty m_taskName
		 * makes Excute fall back to m_scriptXML.
		 */
		String m_scriptXML = "";
		String m_action = "";
		String m_taskName = "";
		String m_argument = "";
	}
	
	private iCls_ActionTask Obj_actionTask = null;
	
	/**
	 * With no action method called, m_action stays "", which matches no action constant, so Excute
	 * records "Unknown Action!".
	 */
	protected iCls_ActionTask getActionTaskObject()
	{
		if(Obj_actionTask == null)
			Obj_actionTask = new iCls_ActionTask();
		return Obj_actionTask;
	}
	
	public void registerTask(String scriptXML)
	{
		// A fresh holder on every call keeps an earlier request's values out. For example, after
		// startTaskWithName("a", x), a later stopTask(xml) leaves m_taskName empty, so Excute
		// stops by script XML rather than by "a".
		Obj_actionTask = new iCls_ActionTask();
		
		this.FunctionName = CommanderWorker.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommanderWorker.ACTION_REGISTER;
	}
	public void removeTask(String scriptXML)
	{
		Obj_actionTask = new iCls_ActionTask();
		
		this.FunctionName = CommanderWorker.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommanderWorker.ACTION_REMOVE;
	}
	public void startTask(String scriptXML, String argument)               
	{
		Obj_actionTask = new iCls_ActionTask();
		
		this.FunctionName = CommanderWorker.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommanderWorker.ACTION_START;  
		Obj_actionTask.m_argument = argument;
	}
	public void stopTask(String scriptXML)
	{
		Obj_actionTask = new iCls_ActionTask();
		
		this.FunctionName = CommanderWorker.F_ACTION;
		Obj_actionTask.m_scriptXML = scriptXML;
		Obj_actionTask.m_action = CommanderWorker.ACTION_STOP;
	}		
	public void startTaskWithName(String taskName, String argument)               
	{
		// If taskName is null or empty, Excute starts by m_scriptXML instead, which is "" here.
		Obj_actionTask = new iCls_ActionTask();
		
		this.FunctionName = CommanderWorker.F_ACTION;
		Obj_actionTask.m_action = CommanderWorker.ACTION_START;  
		Obj_actionTask.m_taskName = taskName;
		Obj_actionTask.m_argument = argument;
	}
	public void stopTaskWithName(String taskName)
	{
		Obj_actionTask = new iCls_ActionTask();
		
		this.FunctionName = CommanderWorker.F_ACTION;
		Obj_actionTask.m_action = CommanderWorker.ACTION_STOP;
		Obj_actionTask.m_taskName = taskName;
	}
	
	//##################################################################################################################
	//
	// [listTask]
	//
	//##################################################################################################################	
	public final class iCls_ListTask
	{
		private String index_name = "";
		/**
		 * -1 has every bit set, so until setAttrib is called getAttribByBit returns true for any
		 * non-zero mask.
		 */
		private long attrib = -1;
		private boolean bIsBaseDir = false;
		
		public iCls_ListTask()
		{
			
		}
		
		public iCls_ListTask(String indexName, long attrib, boolean isBaseDir)
		{
			this.index_name = indexName;
			this.attrib = attrib;
			this.bIsBaseDir = isBaseDir;
		}

		/**
		 * @return the index_name
		 */
		public String getIndexName() 
		{
			return index_name;
		}

		/**
		 * @param indexName the index_name to set
		 */
		public void setIndexName(String indexName) 
		{
			this.index_name = indexName;
		}

		/**
		 * attrib value(bit)를 체크하여 해당 bit가 설정되어 있는지 확인한다.
		 * 
		 * @param attribValue attribute bit value
		 * @return is exist attribute(true/false exist)
		 */
		public boolean getAttribByBit(long attribValue) 
		{
			// True when any bit of the mask is set in attrib. With attrib 5 (binary 101), mask 4
			// gives true, mask 2 gives false, and mask 0 always gives false.
			if((this.attrib & attribValue) != 0)
				return true;
			return false;
		}

		/**
		 * @return the attrib
		 */
		public long getAttrib() 
		{
			return attrib;
		}

		/**
		 * @param attrib the attrib to set
		 */
		public void setAttrib(long attrib) 
		{
			this.attrib = attrib;
		}
		
		public boolean getIsBaseDir()
		{
			return this.bIsBaseDir;
		}
		
		public void setIsBaseDir(boolean isbaseDir)
		{
			this.bIsBaseDir = isbaseDir;
		}
	}
	
	private iCls_ListTask Obj_listTask = null;
	
	protected iCls_ListTask getListTask()
	{
		if(Obj_listTask == null)
			Obj_listTask = new iCls_ListTask();
		return Obj_listTask;
	}
			
	public void listTask()
	{
		Obj_listTask = new iCls_ListTask();
		
		this.FunctionName = CommanderWorker.F_LISTTASK;
	}
}

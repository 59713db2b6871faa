/*
 * Carries task snapshots back to the caller; getListTask returns an empty array rather than null
 * when nothing was set.
 */
package com.syrovia.taskscheduler.api.work.commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.taskscheduler.api.TaskSchedulerInfo;

public final class CommanderDataSetOutput extends WorkDataSet
{
	@Override
	public void close() 
	{
		
	}
	
	private TaskSchedulerInfo[] Obj_taskInfoList = null;
	
	public TaskSchedulerInfo[] getListTask()
	{
		if(Obj_taskInfoList == null)
			Obj_taskInfoList = new TaskSchedulerInfo[0];
		return Obj_taskInfoList;
	}
	public void setListTask(TaskSchedulerInfo[] oTaskInfoList)
	{
		this.Obj_taskInfoList = oTaskInfoList;
	}
	
}

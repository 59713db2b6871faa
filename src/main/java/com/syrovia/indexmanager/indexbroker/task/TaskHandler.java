/*
 * Keeps registered tasks in a map keyed by script file name, each wrapped in a
 * TimerBaseRunnableTask bound to one shared TaskQueue. A TaskQueueManager over that queue is
 * started in the constructor. Registering, one-time runs and removal check the ShutDown flag under
 * a lock and do nothing once it is set. close sets the flag, closes every wrapper, then closes the
 * queue and stops its manager.
 */
package com.syrovia.indexmanager.indexbroker.task;

import com.syrovia.indexmanager.indexbroker.schedule.TaskQueue;
import com.syrovia.indexmanager.indexbroker.schedule.TaskQueueManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class TaskHandler {
	private Hashtable<String, TimerBaseRunnableTask> TaskMap = new Hashtable<String, TimerBaseRunnableTask>();
	private final TaskQueue taskQueue;
	private final TaskQueueManager taskqueueManager;
	private Boolean ShutDown = new Boolean(false);

	public TaskHandler(int TaskQueueSize, int MaxNormalTaskThread, int MaxHighTaskThread) {
		taskQueue = TaskQueue.getInstance(TaskQueueSize);		
		taskqueueManager = new TaskQueueManager(taskQueue, MaxNormalTaskThread,MaxHighTaskThread);
		taskqueueManager.run();
	}

	public void registerTask(String scriptFileName) throws Exception {
		synchronized(ShutDown) {			
			if(ShutDown) return;
			TaskRunnable Job = TaskFactory.CreateTask(scriptFileName);		
			if (Job != null) {				
				TimerBaseRunnableTask TimeTaskObject = new TimerBaseRunnableTask(Job,taskQueue);								
				// Re-registering a file replaces the old entry: the old wrapper is closed and its
				// task removed from the queue before the new one is stored.
				if(TaskMap.containsKey(scriptFileName)) removeTask(scriptFileName);
				TaskMap.put(scriptFileName, TimeTaskObject);
			}
		}		
	}

	public void oneTimeRunTask(String scriptFileName, String argument) {
		synchronized(ShutDown) {
			if(ShutDown) return;

			TimerBaseRunnableTask obj = TaskMap.get(scriptFileName);
			if(obj != null) {
				TaskRunnable Job = obj.getTask();
				// The registered task object itself is queued directly with this argument; an
				// unknown file name is ignored.
				Job.setOneTimeArgument(argument);				
				taskQueue.add(Job);
			}
		}

	}

	public void removeTask(String scriptFileName) throws Exception {
		TimerBaseRunnableTask obj = null;
		synchronized(ShutDown) {
			if(ShutDown) return;
			obj = TaskMap.remove(scriptFileName);
		}

		// Closing and dequeuing happen outside the lock; an unregistered name does nothing.
		if (obj != null) {
			obj.close();
			TaskRunnable job = obj.getTask();
			taskQueue.remove(job);
		}
	}


	public TaskRunnable getTask(String scriptFileName) {
		TimerBaseRunnableTask obj = TaskMap.get(scriptFileName);
		if(obj == null) return null;
		return obj.getTask();		
	}

	public TaskRunnable[] getTaskList() {
		// Hashtable methods lock the table itself, so holding that lock keeps the size and the
		// iteration consistent.
		synchronized(TaskMap) {
			TaskRunnable[] list = new TaskRunnable[TaskMap.size()];
			Iterator <String> it = TaskMap.keySet().iterator();
			for(int i=0;it.hasNext();) list[i++] = TaskMap.get(it.next()).getTask();
			return list;
		}
	}

	
	public void close() {
		synchronized(ShutDown) {
			ShutDown = true;
			Iterator <String> it = TaskMap.keySet().iterator();
			ArrayList <String> keyList = new ArrayList <String>();
			while(it.hasNext()) keyList.add(it.next());
			for(int i=0; i < keyList.size(); i++) {
				TimerBaseRunnableTask obj = TaskMap.remove(keyList.get(i));
				obj.close();
			}
			keyList.clear();
			taskQueue.close();
			taskqueueManager.stop();
		}
	}
}

/*
 * Holds TaskRunnable jobs in a single process-wide bounded FIFO queue, created by the first
 * getInstance call; the sizes passed to later calls are ignored. add blocks while the queue is
 * full, and take either blocks for the next job or only peeks at it. After close, add does nothing
 * and take returns null.
 */
package com.syrovia.indexmanager.indexbroker.schedule;

import com.syrovia.indexmanager.indexbroker.task.TaskRunnable;
import com.syrovia.indexmanager.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TaskQueue {
	private final BlockingQueue<TaskRunnable> tq;
	private volatile Boolean ShutDown = new Boolean(false);		
	private static TaskQueue instance = null;
	public static synchronized TaskQueue getInstance(int QueueSize) {
		if (instance == null) {
			instance = new TaskQueue(QueueSize);			
		}
		return instance;
	}
	
		
	private TaskQueue(int QueueSize) {		
		// Fair ordering means that threads blocked in put or take are served in arrival order.
		this.tq = new ArrayBlockingQueue<TaskRunnable>(QueueSize, true);
	}
	
	

	public void add(TaskRunnable job) {
		if(ShutDown) return;
		try {
			this.tq.put(job);
			// If close ran while put was blocked, the job is withdrawn so that it does not outlive
			// shutdown.
			if (ShutDown) this.tq.remove(job);
		} catch (InterruptedException e) {
			LogUtil.IndexBroker
					.info("Interrupted Process Stopping! TaskRunnable Queue add");
		}
	}

	public void remove(TaskRunnable job) {
		// Repeats until no copy of the job remains in the queue.
		while (this.tq.remove(job))
			;
	}

	public void close() {
		synchronized (this) {
			this.ShutDown = true;
			this.tq.clear();
		}
	}

	/**
	 * With take true, blocks until a job is available; with false, returns the head without
	 * removing it, or null when the queue is empty. An interrupt also yields null.
	 */
	public TaskRunnable take(boolean take) {
		if(ShutDown) return null;
		try {
			if (take)
				return this.tq.take();
			else
				return this.tq.peek();
		} catch (InterruptedException e) {
			LogUtil.IndexBroker
					.info("Interrupted Process Stopping! TaskRunnable Queue Take");
			return null;
		}
	}

}

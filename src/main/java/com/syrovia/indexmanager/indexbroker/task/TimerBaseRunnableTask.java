/*
 * Adapts a TaskRunnable to java.util.Timer: the constructor gives each job its own Timer and
 * schedules it according to its scheduleType. When the timer fires, run() only adds the job to the
 * TaskQueue and does not execute it.
 */
package com.syrovia.indexmanager.indexbroker.task;

import com.syrovia.indexmanager.indexbroker.schedule.TaskQueue;
import com.syrovia.indexmanager.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimerBaseRunnableTask extends TimerTask implements Cloneable {
	public static final int RUN_MANUAL = 0;
	public static final int RUN_REGISTERED = 1;
	public static final int RUN_FIXED_TIME = 2;
	public static final int RUN_PERIOD = 16;
	
	private TaskRunnable job = null;
	private TaskQueue taskQueue = null;
	private final Timer timer;

	public TimerBaseRunnableTask(TaskRunnable job, TaskQueue taskQueue) {
		this.job = job;
		this.taskQueue = taskQueue;
		if (job != null) {
			timer = new Timer();
			LogUtil.IndexBroker.info("Register Task :{}:{},{}", new Object[]{job.taskName, Integer.valueOf(job.scheduleType), Long.valueOf(job.schedulePeriod)});

			// REGISTERED fires once immediately, FIXED_TIME fires once at scheduleDateTime, and
			// PERIOD repeats from scheduleDateTime. A PERIOD task with a period of 0 makes Timer
			// throw IllegalArgumentException. MANUAL, or any other value, is never scheduled.
			if (job.scheduleType == TimerBaseRunnableTask.RUN_REGISTERED) {
				timer.schedule(this, 0L);
			}
			else if (job.scheduleType == TimerBaseRunnableTask.RUN_FIXED_TIME) {
				timer.schedule(this, job.scheduleDateTime);
			}
			else if (job.scheduleType == TimerBaseRunnableTask.RUN_PERIOD) {
				timer.scheduleAtFixedRate(this, job.scheduleDateTime, job.schedulePeriod);
			}
		} else {
			timer = null;
		}
	}

	public TaskRunnable getTask() {
		return job;
	}

	/**
	 * Cancels both the timer thread and this task, so no further additions to the queue happen.
	 */
	public void close() {
		if (timer != null) {
			timer.cancel();
			cancel();
		}
	}

	@Override
	public void run() {
		if (taskQueue != null) {
			taskQueue.add(job);
		}
	}
}

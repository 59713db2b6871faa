package com.syrovia.taskscheduler.util;

import java.util.Date;

/** A java.util.Timer that runs {@link TimerTask}s and keeps their nextExecutionTime. */
public class Timer {
	private final java.util.Timer timer = new java.util.Timer();

	private java.util.TimerTask wrap(final TimerTask task, final long period) {
		task.scheduled = new java.util.TimerTask() {
			public void run() {
				task.nextExecutionTime = scheduledExecutionTime() + period;
				task.run();
			}
		};
		return task.scheduled;
	}

	public void schedule(TimerTask task, long delay) {
		task.nextExecutionTime = System.currentTimeMillis() + delay;
		timer.schedule(wrap(task, 0), delay);
	}

	public void schedule(TimerTask task, Date time) {
		task.nextExecutionTime = time.getTime();
		timer.schedule(wrap(task, 0), time);
	}

	public void schedule(TimerTask task, Date firstTime, long period) {
		task.nextExecutionTime = firstTime.getTime();
		timer.schedule(wrap(task, period), firstTime, period);
	}

	public int purge() {
		return timer.purge();
	}
}

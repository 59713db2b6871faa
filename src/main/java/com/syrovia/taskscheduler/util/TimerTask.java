package com.syrovia.taskscheduler.util;

/**
 * A task for {@link Timer}; unlike java.util.TimerTask it lets subclasses read
 * nextExecutionTime.
 */
public abstract class TimerTask implements Runnable {
	protected long nextExecutionTime;
	java.util.TimerTask scheduled = null;

	public abstract void run();

	public boolean cancel() {
		return scheduled != null && scheduled.cancel();
	}
}

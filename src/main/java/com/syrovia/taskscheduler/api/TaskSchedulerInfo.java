/*
 * Carries the state of one scheduled task between server and client. CommanderDataGeneratorXml
 * writes each field as an XML element and parses it back.
 */
package com.syrovia.taskscheduler.api;

public class TaskSchedulerInfo {
	public static final int RUN_MANUAL = 0x000;
	public static final int RUN_REGISTERED = 0x001;
	public static final int RUN_FIXED_TIME = 0x002;
	/**
	 * Values travel as decimal text, so RUN_PERIOD is sent as 16 in SCHEDULE_TYPE and parsed back
	 * with Integer.valueOf.
	 */
	public static final int RUN_PERIOD = 0x010;

	public static final int TASK_STATUS_WAIT = 0x000;
	public static final int TASK_STATUS_ACTIVE = 0x001;
	public static final int TASK_STATUS_USER_STOP = 0x002;

	public String taskName;
	public String[] arguments;
	public String argumentDefault;
	public int scheduleType;
	public String scheduleDateTime;
	public long schedulePeriod;
	public String nextRunTime;
	public String lastRunTime;
	public int currentStatus;
	public int progressMinimum;
	public int progressMaximum;
	public int progressValue;
	public String leftRunTime;
	public String lastRunResult;
	public String scriptFilePathName;
}

/*
 * Holds the shared state of a schedulable task: its configuration, schedule, running flag,
 * progress counters and stop request, while subclasses supply onCreate and run. createSchedule
 * reads TASK_NAME, DEBUG_MODE, SCHEDULE and TASK_ARGUMENTS from an XML element and fills
 * scheduleType, scheduleDateTime and schedulePeriod, which TimerBaseRunnableTask reads when it
 * registers the task with a timer. start() wraps run() with one-time argument handling, a
 * stop-flag reset, a progress reset and a timing log. setRunning is separate from start and
 * records the start and end timestamps that the admin getters report.
 */
package com.syrovia.indexmanager.indexbroker.task;

import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Element;

public abstract class TaskRunnable {
	/**
	 * SimpleDateFormat keeps mutable state and these instances are shared by every task, so the
	 * formatting and parsing below run under a lock on TaskRunnable.class.
	 */
	private static final SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat simpleDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected boolean debugMode = false;
	protected String taskName = null;
	protected String argumentDefault = null;
	protected String oneTimeArgument = null;

	protected String xmlFileName = null;
	protected int scheduleType;
	protected Date scheduleDateTime;
	protected long schedulePeriod;
	
	/**
	 * Static, so a single setter call changes the flag for every task instance at once.
	 */
	protected static boolean UseRAMDirectory = false;
	protected static boolean UseRealTime = false;
	
	public static void setUseRAMDirectory(boolean useRAM) {
		UseRAMDirectory = useRAM;
	}
	
	public static void setUserRealTime(boolean realTime) {
		UseRealTime = realTime;
	}
	
	protected abstract boolean onCreate(Element node);
	protected abstract boolean run();	// implemented by subclasses

	private String arguments[] = null;
	
	public void setOneTimeArgument(String argument) {
		this.oneTimeArgument = argument;
	}
	
	//RUNNING - START !
	//running check
	private AtomicBoolean isRunning = new AtomicBoolean(false);
	private long lastRunStartTime = -1;
	private long lastRunEndTime = -1;

	public boolean setRunning(boolean run) {
		// compareAndSet(!run, run) succeeds only on a real change, so setRunning(true) on a task
		// that is already running returns false. A caller can use that result to stop two runs
		// from overlapping, and the timestamps are written only when the state actually flips.
		boolean flag = isRunning.compareAndSet(!run, run);
		if (flag) {
			if (run) {
				lastRunStartTime = System.currentTimeMillis();
			} else {
				lastRunEndTime = System.currentTimeMillis();
			}
		}
		return flag;
	}

	public boolean isRunning() {
		return isRunning.get();
	}

	protected int m_Priority = 0;

	public int getPriority() {
		return m_Priority;
	}

	public void start() {
        String tempargument = null;
        boolean oneTime = false;
        // A one-time argument replaces argumentDefault for this single run and is consumed. The
        // previous default is put back after run() returns.
        if(this.oneTimeArgument != null){
        	oneTime = true;
        	tempargument = this.argumentDefault;
        	this.argumentDefault = this.oneTimeArgument;
        	this.oneTimeArgument = null;
        }
        // Cleared before each run so that a stop request left over from an earlier run does not
        // end this one.
        m_bStopRequest = false;
        
		final long lStartTime = System.currentTimeMillis();
		// Zeroes the counters so that getLeftRunTime and getRunProgress do not report numbers from
		// the previous run.
		clearProgress();
        boolean resultflag = run();
        if(m_bStopRequest){
			LogUtil.IndexBroker.warn("Stopped by request :{}",getTaskName());
		}
        LogUtil.IndexBroker.info("The Task is stopped ({}): {} {}", new Object[]{Boolean.valueOf(resultflag), getTaskName(), DateUtil.getHHmmss(System.currentTimeMillis() - lStartTime)});
        
        // Puts the default saved before run() back, so the one-time value is used by this run
        // only.
        if(oneTime){
        	this.argumentDefault = tempargument;
        }
	}
	//RUNNING -END !

	//getter start
	public void setCurrXmlFileName(String XmlFileName){
		this.xmlFileName = XmlFileName;
	}
	
	public boolean isDebugMod(){
		return debugMode;
	}


	public String getScriptFileName(){
		return xmlFileName;
	}

	public String getTaskName() {
		return taskName;
	}

	public String[] getArguments(){
		return arguments;
	}

	public String getArgumentDefault() {
		return argumentDefault;
	}

	//for admin - start
	public int getScheduleType() {
		return scheduleType;
	}

	public String getScheduleToString() {
		synchronized (TaskRunnable.class) {
			return simpleDateTime.format(scheduleDateTime);
		}
	}

	public long getSchedulePeriod() {
		return schedulePeriod;
	}

	public int getCurrentStatus() {
		return (isRunning()) ? TaskSchedulerInfo.TASK_STATUS_ACTIVE : TaskSchedulerInfo.TASK_STATUS_WAIT;
	}


	public Date getLastRunTime() {
		if (lastRunStartTime == -1)
			return null;

		return new Date(lastRunStartTime);
	}
	

	public Date getLastRunEndTime() {
		if (lastRunEndTime == -1)
			return null;

		return new Date(lastRunEndTime);
	}
	

	/**
	 * Only RUN_PERIOD, or any unlisted type value, gets a time here: the last start plus the
	 * period. For example, a start at 10:00 with a 30-minute period gives 10:30. The result is
	 * null until the first run.
	 */
	public Date getNextRunTime() {
		if (scheduleType == TimerBaseRunnableTask.RUN_MANUAL) {
			return null;
		}
		if (scheduleType == TimerBaseRunnableTask.RUN_REGISTERED) {
			return null;
		}
		if (scheduleType == TimerBaseRunnableTask.RUN_FIXED_TIME) {
			return null;
		}
		if (lastRunStartTime == -1)
			return null;

		return new Date(lastRunStartTime + schedulePeriod);
	}

	public String getLeftRunTime(){
		String s_elapsedtime = "00:00:00";
		if(!isRunning()) return s_elapsedtime;
				
		long l_nowtime = System.currentTimeMillis ();
		
		long rec_count = getProgressMax()-getProgressMin();
		long value = getProgressNow()-getProgressMin();
		if(value == 0 ) return s_elapsedtime;
		
		// The remaining time is estimated as elapsed*total/done - elapsed in milliseconds, then
		// divided by 10 to give hundredths of a second. For example, with 60000 ms elapsed, min 0,
		// max 400 and now 100: 60000*400/100 - 60000 = 180000 ms, which becomes 18000, so hour 0,
		// min 3, sec 0 and the text "0:3:0". The fields are not zero-padded.
		long l_elapsedtime = (long) (1.0  *(l_nowtime-this.lastRunStartTime ) *rec_count/value -1.0 *(l_nowtime-this.lastRunStartTime ))/10;
		
		String s_hour = String.valueOf(1L *l_elapsedtime/100/60/60);
		String s_min = String.valueOf(1L *l_elapsedtime/100/60%60);
		String s_sec = String.valueOf(1L *l_elapsedtime/100%60);
		
		s_elapsedtime = s_hour+":"+s_min+":"+s_sec;
		return s_elapsedtime ;
	}
	public String getLastRunResult() {
		return "No Impl.";
	}
	//for admin - end

	protected void createSchedule(Element CommonRoot) throws Exception {
		// TASK_NAME and DEBUG_MODE are optional and keep their current values when absent. If
		// SCHEDULE or TASK_ARGUMENTS is missing, getChild returns null and the calls on child fail
		// with a NullPointerException.
		String tStr = null;

		// Task config
		tStr = CommonRoot.getChildText("TASK_NAME");
		if (tStr != null)
			this.taskName = tStr;
		
		tStr = CommonRoot.getChildText("DEBUG_MODE");
		if (tStr != null)
			this.debugMode = Boolean.parseBoolean(tStr);

		Element child = CommonRoot.getChild("SCHEDULE");
		String sType = child.getChildTextTrim("TYPE");
		String sDate = child.getChildTextTrim("DATE");
		String sTime = child.getChildTextTrim("TIME");
		String sPeriod = child.getChildTextTrim("PERIOD");
		
		child = CommonRoot.getChild("TASK_ARGUMENTS");
		// Left null when the DEFAULT attribute is absent.
		this.argumentDefault = child.getAttributeValue("DEFAULT");
		List<Element> cList = child.getChildren("ARGUMENT");    
		arguments = new String[cList.size()];
		for(int i=0; i<cList.size(); i++)
		{
			arguments[i] = cList.get(i).getTextTrim();
		}

		// Locked because setSchedule parses and formats with the shared static formatters.
		synchronized (TaskRunnable.class) {
			setSchedule(sType, sPeriod, sDate, sTime);
		}
	}

	private void setSchedule(String sType, String sPeriod, String sDate, String sTime) throws Exception{
		if (sType == null)
			throw new Exception("Error : SCHEDULE TYPE");
		
		// Matching is case-sensitive, and IMMEDIATE maps to the same RUN_REGISTERED value as
		// REGISTERED.
		if(sType.equals("MANUAL")) {
			scheduleType = TimerBaseRunnableTask.RUN_MANUAL;
		}
		else
			if(sType.equals("REGISTERED")) {
				scheduleType = TimerBaseRunnableTask.RUN_REGISTERED;
			}
			else
				if(sType.equals("FIXED_TIME")) {
					scheduleType = TimerBaseRunnableTask.RUN_FIXED_TIME;
				}
				else
					if(sType.equals("PERIOD")) {
						scheduleType = TimerBaseRunnableTask.RUN_PERIOD;
					}
					else
						if(sType.equals("IMMEDIATE")) {
							scheduleType = TimerBaseRunnableTask.RUN_REGISTERED;
						}
						else {
							throw new Exception("Unknown SCHEDULE TYPE");
						}

		// PERIOD is given in minutes
		if(sPeriod != null && sPeriod.length() > 0 )
		{
			// PERIOD is in minutes, so "30" becomes 1,800,000 ms. A non-numeric value throws
			// NumberFormatException.
			schedulePeriod = 60 * 1000 *Long.parseLong(sPeriod);
		}
		else 
		{
			schedulePeriod = 0;
		}
		
		Calendar nowCalendar = Calendar.getInstance();
		if (sDate != null && sDate.length() > 0) {
			Date dDate = simpleDate.parse(sDate);
			Calendar toDay = Calendar.getInstance();
			toDay.set(Calendar.HOUR_OF_DAY, 0);
			toDay.set(Calendar.MINUTE, 0);
			toDay.set(Calendar.SECOND, 0);
			toDay.set(Calendar.MILLISECOND, 0);

			// A DATE earlier than today's midnight is moved to today, and a future date is kept as
			// given.
			if(dDate.before(toDay.getTime()))
			{
				sDate = simpleDate.format(toDay.getTime());
			}		
		}
		else 
		{
			sDate = simpleDate.format(nowCalendar.getTime());
		}

		if (sTime != null && sTime.length() > 0)
		{
			scheduleDateTime = simpleDateTime.parse(sDate+" "+sTime);
			Calendar scheduleCalendar = Calendar.getInstance();
			scheduleCalendar.setTime(scheduleDateTime);
						
			// If the combined date and time has already passed, the schedule moves one day later.
			// For example, TIME 03:00 read at 09:00 today gives 03:00 tomorrow.
			if (  scheduleCalendar.before(nowCalendar))
			{
				scheduleCalendar.add(Calendar.DAY_OF_MONTH, 1);
				scheduleDateTime = scheduleCalendar.getTime();
			}		
		}
		else 
		{
			// Without TIME the current clock time is used, truncated to seconds, so a task with no
			// DATE and no TIME is scheduled for about now.
			sTime = simpleTime.format(nowCalendar.getTime());
			scheduleDateTime = simpleDateTime.parse(sDate+" "+sTime);
		}
		LogUtil.IndexBroker.info("{} Scedule Date : {}",taskName, simpleDateTime.format(scheduleDateTime));
	}
	//schedule end

	//progress - start
	private int m_progressNow = 0;
	private int m_progressMax = 0;
	private int m_progressMin = 0;
	
	protected void clearProgress()
	{
		m_progressMin = 0;
		m_progressMax = 0;
		m_progressNow = 0;

	}
	protected void setProgressMax(int max)
	{
		m_progressMax = max;
	}
	protected void setProgressNow(int value)
	{
		m_progressNow = value;
	}
	protected void increaseProgressNow()
	{
		m_progressNow++;
	}
	protected void setProgress(int min, int max, int now)
	{
		m_progressMin = min;
		m_progressMax = max;
		m_progressNow = now;

	}
	
	public int getProgressMin()
	{
		return m_progressMin;
	}
	
	public int getProgressMax()
	{
		return m_progressMax;
	}
	
	public int getProgressNow()
	{
		return m_progressNow;
	}

	/**
	 * Returns {min, max, now}, or all zeros whenever the task is not running.
	 */
	public int[] getRunProgress()
	{
		int[] progress = new int[3];
		if(!isRunning()) return progress;
		
		progress[0] = getProgressMin();
		progress[1] = getProgressMax();
		progress[2] = getProgressNow();
		return progress;
	}
	//progress - end
	
	//kill task
	private volatile boolean m_bStopRequest = false;
	
	/**
	 * The field is volatile, so a request set from another thread is seen by the thread inside
	 * run(). That thread has to check bStopRequest() to actually stop.
	 */
	public void setStopRequest(boolean bStop){
		m_bStopRequest = bStop;
	}
	
	public boolean bStopRequest(){
		return m_bStopRequest;
	}
}

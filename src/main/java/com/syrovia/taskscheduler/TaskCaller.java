/*
 * Wraps one registered script as a timer task. setSchedule turns the TYPE, PERIOD, DATE and TIME
 * values into a schedule type, a period in milliseconds and a first run time, and registerSchedule
 * hands this object to a timer from TimerManager. Timer firings call run() with the default
 * argument, while start(argument) runs the same private run(argument) on a new thread. That
 * private run lets only one execution proceed at a time, and creates the TaskRunnable subclass by
 * reflection on first use, then reuses it. stop and remove signal the runnable through its stop
 * flag, and remove also cancels the timer entry.
 */
package com.syrovia.taskscheduler;

import com.syrovia.taskscheduler.api.TaskSchedulerInfo;
import com.syrovia.taskscheduler.util.Timer;
import com.syrovia.taskscheduler.util.TimerTask;
import com.syrovia.taskscheduler.util.ClassPathUpdater;
import com.syrovia.util.DateUtil;
import com.syrovia.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jdom.Element;

/**
 * 스케줄러로 부터 태스크 실행 요청을 받는다. 그리고 TaskRunnable 객체의 run 메소드를 호출한다.
 * TimerTask를 상속받아 run 함수를 override 한다.
 */
public class TaskCaller extends TimerTask implements Cloneable {

	private Locale locale = new Locale("en", "US");
	/**
	 * The formats belong to each instance and use a fixed English/US locale, so parsing schedule
	 * text does not depend on the host's default locale.
	 */
	private SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", locale);
	private SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm:ss", locale);
	private SimpleDateFormat simpleDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

	private int m_scheduleType; // 스케쥴타입.( MANUAL=0 , REGISTERD=1 , FIXED_TIME=2 , PERIOD=16 )
	private Date m_scheduleDateTime; // FIXED_TIME, PERIOD 일때 사용한다.
	private long m_schedulePeriod; // PERIOD 일때 사용한다.

	public int getScheduleType() {
		return m_scheduleType;
	}

	/**
	 * Meaningful only after setSchedule has set the first run time.
	 */
	public String getScheduleToString() {
		return simpleDateTime.format(m_scheduleDateTime);
	}

	public long getSchedulePeriod() {
		return m_schedulePeriod;
	}

	/**
	 * Reads the TYPE, PERIOD, DATE and TIME entries and must run before registerSchedule, which
	 * reads the three fields set here. A missing or unknown TYPE throws before any field changes.
	 * IMMEDIATE is stored as REGISTERED so registerSchedule schedules it with zero delay.
	 */
	public void setSchedule(HashMap<String, String> t_schedule) throws Exception {
		// 스케쥴 타입 등록
		String sType = t_schedule.get("TYPE");
		if (sType == null) {
			throw new Exception("Error : SCHEDULE TYPE");
		}
		if (sType.equals("MANUAL"))
			m_scheduleType = TaskSchedulerInfo.RUN_MANUAL;
		else if (sType.equals("REGISTERED"))
			m_scheduleType = TaskSchedulerInfo.RUN_REGISTERED;
		else if (sType.equals("FIXED_TIME"))
			m_scheduleType = TaskSchedulerInfo.RUN_FIXED_TIME;
		else if (sType.equals("PERIOD"))
			m_scheduleType = TaskSchedulerInfo.RUN_PERIOD;
		else if (sType.equals("IMMEDIATE"))
			m_scheduleType = TaskSchedulerInfo.RUN_REGISTERED; // 스케줄을 즉시 실행 하기 위해서
		else
			throw new Exception("Unknown SCHEDULE TYPE");

		// 스케쥴 PERIOD 타임 등록 (분 단위)
		String s_period = t_schedule.get("PERIOD");
		if ((s_period == null) || (s_period.length() <= 0)) {
			m_schedulePeriod = 0;
		} else {
			// PERIOD is given in minutes and stored in milliseconds: "15" gives 15 * 60 * 1000 =
			// 900000. Non-numeric text makes Long.parseLong throw.
			m_schedulePeriod = 1L * 1000L * 60L * Long.parseLong(s_period);
		}

		// 스케쥴 날짜 등록
		String sDate;
		// One Calendar snapshot serves as the default date, the default time and the "now" of the
		// past-time check, so all three agree.
		Calendar nowCalendar = Calendar.getInstance();
		sDate = t_schedule.get("DATE");
		if ((sDate == null) || (sDate.length() <= 0)) {
			sDate = simpleDate.format(nowCalendar.getTime());
		} else {
			// A DATE earlier than today's midnight is replaced by today's date; today or a later
			// day is kept as given.
			java.util.Date dDate = simpleDate.parse(sDate);
			Calendar toDay = Calendar.getInstance();
			toDay.set(Calendar.HOUR_OF_DAY, 0);
			toDay.set(Calendar.MINUTE, 0);
			toDay.set(Calendar.SECOND, 0);
			toDay.set(Calendar.MILLISECOND, 0);
			if (dDate.before(toDay.getTime()))
				sDate = simpleDate.format(toDay.getTime());
		}

		// 스케쥴 시간 등록
		String sTime;
		sTime = t_schedule.get("TIME");
		// Without TIME the first run time is the current moment, and no past-time shift is
		// applied.
		if ((sTime == null) || (sTime.length() <= 0)) {
			sTime = simpleTime.format(nowCalendar.getTime());
			m_scheduleDateTime = simpleDateTime.parse(sDate + " " + sTime);
		} else {
			// With TIME, a combined date-time earlier than now moves one day ahead. For example,
			// TIME 09:00 set at 10:00 today becomes 09:00 tomorrow; a later DATE is never shifted.
			m_scheduleDateTime = simpleDateTime.parse(sDate + " " + sTime);

			Calendar scheduleCalendar = Calendar.getInstance();
			scheduleCalendar.setTime(m_scheduleDateTime);
			if (scheduleCalendar.before(nowCalendar)) {
				// 현재보다 이전의 스케줄은 등록안됨!
				// 다음날로 이동
				scheduleCalendar.add(Calendar.DATE, 1);
				m_scheduleDateTime = scheduleCalendar.getTime();
			}
		}

		System.out.println("Schedule Date:" + simpleDateTime.format(m_scheduleDateTime));
	}

	/**
	 * Every call takes a timer from TimerManager, MANUAL included, so every registration advances
	 * its counter. REGISTERED runs once with zero delay, FIXED_TIME once at m_scheduleDateTime,
	 * and PERIOD from m_scheduleDateTime with the millisecond period. MANUAL tasks only run
	 * through start().
	 */
	public void registerSchedule(String scriptFileName, TimerTask task) throws Exception {
		LogUtil.log(LogUtil.STATUS,
				"Register Task :" + this.m_taskName + ":" + this.m_scheduleType + "," + this.m_schedulePeriod);
		// 타이머 얻기
		TimerManager timerManager = TimerManager.getInstance();
		Timer timer = timerManager.getTimer();
		// The timer is kept so remove() can purge this task from the same timer's queue.
		if (task instanceof TaskCaller) ((TaskCaller) task).m_timer = timer;

		// 타이머 등록 (MANUAL 은 등록하지 않는다)
		if (m_scheduleType == TaskSchedulerInfo.RUN_REGISTERED) {
			timer.schedule(task, 0);
		} else if (m_scheduleType == TaskSchedulerInfo.RUN_FIXED_TIME) {
			timer.schedule(task, m_scheduleDateTime);
		} else if (m_scheduleType == TaskSchedulerInfo.RUN_PERIOD) {
			timer.schedule(task, m_scheduleDateTime, m_schedulePeriod);
		}

	}

	/**
	 * These package-private fields are filled directly by TaskContainer.registerTask before
	 * scheduling.
	 */
	String m_scriptFileName; // 스크립트 파일 경로 + 이름
	Element m_scriptRootElement; // 스크립트 파일의 Root XML 엘리멘트

	String m_taskClassName; // 태스크를 구현한 클래스 PATH 명
	boolean m_classReloadable = false; // 태스크를 구현한 클래스가 교체 가능한지 여부
	boolean m_debugMode = false;
	/**
	 * Created on first use by createTaskRunnable and reused for every later run of this task.
	 */
	TaskRunnable m_taskRunnable = null;

	protected String m_taskName = null; // 태스크 이름
	protected String[] m_arguments = null; // 선언된 ARGUMENTS 값
	protected String m_argumentDefault = null; // 선언된 ARGUMENTS 중 디폴트 값

	protected int m_currentStatus; // 태스크 상태 ( 0=idle 1=running 2=stopping
									// )
	protected long m_lastRunTime = 0;

	/**
	 * Volatile because registerSchedule writes it and remove() may read it from another thread.
	 */
	private volatile Timer m_timer = null; // 이 태스크가 등록된 타이머

	public final String getTaskName() {
		return m_taskName;
	}

	final void setTaskName(String taskName) {
		m_taskName = taskName;
	}

	public final String getScriptFileName() {
		return m_scriptFileName;
	}

	final Element getScriptRoot() {
		return m_scriptRootElement;
	}

	public final boolean bIsDebugMode() {
		return m_debugMode;
	}

	public String[] getArguments() {
		return m_arguments;
	}

	public String getArgumentDefault() {
		return m_argumentDefault;
	}

	public boolean bIsRunning() {
		return m_bIsRunning;
	}

	public void setCurrentStatus(int currentStatus) {
		this.m_currentStatus = currentStatus;
	}

	public int getCurrentStatus() {
		return m_currentStatus;
	}

	public void setLastRunTime(long time) {
		m_lastRunTime = time;
	}

	public Date getLastRunTime() {
		// A value of 0 means the task has not run yet, so no date is returned.
		return (m_lastRunTime != 0 ? new Date(m_lastRunTime) : null);
	}

	/**
	 * Only the PERIOD type (or any other type value) gets a date, read from the inherited
	 * nextExecutionTime; MANUAL, REGISTERED and FIXED_TIME return null.
	 */
	public Date getNextRunTime() {
		if (m_scheduleType == TaskSchedulerInfo.RUN_MANUAL) {
			return null;
		} else if (m_scheduleType == TaskSchedulerInfo.RUN_REGISTERED) {
			return null;
		} else if (m_scheduleType == TaskSchedulerInfo.RUN_FIXED_TIME) {
			return null;
		} else
			return new Date(nextExecutionTime);
	}
	
	public int[] getRunProgress() {
		// [0] -> Progress Min
		// [1] -> Progress Max
		// [2] -> Progress Now
	
		int[] progress = new int[3];
		// Outside an active run, or before a runnable exists, all three values stay 0.
		if( m_currentStatus != TaskSchedulerInfo.TASK_STATUS_ACTIVE )
			return progress;
		if( m_taskRunnable == null )
			return progress;
		
		progress[0] = m_taskRunnable.getProgressMin();
		progress[1] = m_taskRunnable.getProgressMax();
		progress[2] = m_taskRunnable.getProgressNow();
		return progress;
	}
	
	public String getLeftRunTime() {
		if( m_currentStatus != TaskSchedulerInfo.TASK_STATUS_ACTIVE )
			return "00:00:00";
		if( m_taskRunnable == null )
			return "00:00:00";
		
		long l_nowtime = System.currentTimeMillis();
		// Remaining time is extrapolated from the share of the progress range already done,
		// measured from m_lastRunTime, which run sets when it starts.
		long rec_count = 1L* (m_taskRunnable.getProgressMax() - m_taskRunnable.getProgressMin());
		long value = 1L* (m_taskRunnable.getProgressNow() - m_taskRunnable.getProgressMin());
		// No progress yet means no rate to extrapolate from, and it also keeps the division below
		// from dividing by zero.
		if( value == 0 )
			return "00:00:00";
		
		// Estimated total minus elapsed, in milliseconds, divided by 10. For example, 60000 ms
		// elapsed with min 0, max 100 and now 25 gives 60000*100/25 - 60000 = 180000 ms, stored as
		// 18000.
		long l_elapsedtime = (long)((1.0* (l_nowtime-m_lastRunTime) *rec_count/value)-(1.0* (l_nowtime-m_lastRunTime))) / 10 ;
		String s_hour,s_min,s_sec ;
		// Dividing by 100 turns the stored value back into seconds, so 18000 becomes 180 s and
		// yields "0:3:0"; the parts are not zero-padded.
		s_hour = String.valueOf(1L* l_elapsedtime/ 100L/ 60L / 60L );
		s_min = String.valueOf(1L* l_elapsedtime/ 100L/ 60L % 60L);
		s_sec = String.valueOf(1L* l_elapsedtime/ 100L % 60L);

		return s_hour + ":" + s_min + ":" + s_sec ;
	}
	
	public String getLastRunResult() {
		return "No Impl.";
	}

	// 등록된 TASK 제거요청
	// 실행중이면 일단 중단요청부터
	public boolean remove() {
		// Stop first to signal a running runnable, then cancel so the timer does not fire it
		// again, then purge cancelled entries from the timer. A purge error is only logged; the
		// result is always true.
		stop();
		super.cancel();
		
		try{
			Timer timer = m_timer;
			if (timer != null) timer.purge();
		}catch(Exception e){
			LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e) );
		}
		return true;
	}

	// 일단 정지 요청
	public boolean stop() {
		// Idle tasks with no pending start are left untouched. The stop is cooperative: the
		// runnable keeps going until its own code checks bStopRequest().
		synchronized (m_runLock) {
			if (!m_bIsRunning && !m_bStartPending) return true;
			if (m_taskRunnable != null) m_taskRunnable.setStopRequest(true);
			// Status becomes 2 only while a run is in progress. The finally block in run resets it to 0.
			setCurrentStatus(TaskSchedulerInfo.TASK_STATUS_USER_STOP);
		}
		return true;
	}
	
	
	
	// TASK 시작요청 (thread 시작)
	
	private class TaskCallerThread extends Thread {
		TaskCaller oCaller = null;
		String argument = null;
		TaskCallerThread(TaskCaller oCaller, String argument) {
			this.oCaller = oCaller;
			this.argument = argument;
		}

		/**
		 * Runs the task on this new thread, so start() returns at once and the same single-run
		 * guard as timer firings applies.
		 */
		public void run() {
			oCaller.run(argument);
		}
	}
	
	public boolean start(String argument) {
		// Marked pending before the thread starts, so a stop() issued before the thread reaches
		// run still gets past stop()'s idle check.
		m_bStartPending = true;
		new TaskCallerThread(this, argument).start();
		return true;
	}

	/**
	 * Both flags are volatile so bIsRunning() can read them without the lock; changes to them, and
	 * to the status, happen under m_runLock.
	 */
	private volatile boolean m_bIsRunning = false;
	private volatile boolean m_bStartPending = false; // start() 후 실행 전
	private final Object m_runLock = new Object();

	// override method -- defined by TimerTask
	// arguments 값이 있다면 가져온다.
	@Override
	public void run() {
		// Timer firings always pass the script's default argument.
		run(m_argumentDefault);
	}

	private void run(String argument) {
		// A null or blank argument falls back to the default, which may itself be null.
		if( argument == null || argument.trim().length() <= 0 ) {
			argument = m_argumentDefault;
		}

		// Check and set happen in one locked block, so a timer firing and a start() thread cannot
		// both enter. The one that loses logs and returns without changing the status.
		synchronized (m_runLock) {
			m_bStartPending = false;
			if (m_bIsRunning) {
				LogUtil.log(LogUtil.INFO, "The Task Already started :" + getTaskName());
				return;
			}
			m_bIsRunning = true;
			setCurrentStatus(TaskSchedulerInfo.TASK_STATUS_ACTIVE);
		}
		long lStartTime = System.currentTimeMillis();
		try
		{
			// 스케쥴 타임 기록
			LogUtil.log(LogUtil.STATUS,
					"The Task is startting : " + getTaskName() + "(" + argument + "):" + getScriptFileName());
			// This timestamp is also the base of the getLeftRunTime estimate.
			setLastRunTime(System.currentTimeMillis());
	
			// 태스크러너블 생성 및 실행
			runTaskRunnable(argument);
		}
		catch( Exception e )
		{
			// Exceptions from creating or running the runnable are logged here and do not reach
			// the timer or thread that called run.
			LogUtil.log(LogUtil.WARN, "The Task failed : " + getTaskName() + " " + LogUtil.getTrace(e));
		}
		finally
		{
			// Runs on every exit path, so the task returns to the idle status and can run again
			// even after a failure or a stop.
			synchronized (m_runLock) {
				m_bIsRunning = false;
				setCurrentStatus(TaskSchedulerInfo.TASK_STATUS_WAIT);
			}
			LogUtil.log(LogUtil.STATUS, "The Task is stopped : " + getTaskName() + " "
					+ DateUtil.getHHmmss(System.currentTimeMillis() - lStartTime));
		}

	}

	/**
	 * Returns at once if a runnable is already cached. Otherwise it loads the class through
	 * ClassPathUpdater.LOADER, preferring a public constructor that takes the script root Element
	 * over the no-argument one. Any reflection failure prints a stack trace and returns false, so
	 * the next run tries again.
	 */
	public boolean createTaskRunnable() {
		if (m_taskRunnable != null) return true;
		
		m_taskRunnable = null;
		Class<?> c = null;
		try {
			c = Class.forName(m_taskClassName, true, ClassPathUpdater.LOADER);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (c == null)
			return false;

		// Element 를 받는 생성자가 없으면 기본 생성자를 사용한다.
		Class argType[] = { Element.class };
		Constructor<?> con = null;
		boolean bDefaltConstractor = false;
		try {
			// getConstructor only finds public constructors; if there is no Element one, the
			// no-argument constructor is used instead.
			con = c.getConstructor(argType);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			bDefaltConstractor = true;
		}

		Object[] initArg = { m_scriptRootElement };
		TaskRunnable taskRunnable = null;

		try {
			if (bDefaltConstractor) {
				taskRunnable = (TaskRunnable) c.newInstance();
			} else {
				taskRunnable = (TaskRunnable) con.newInstance(initArg);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// 생성자에서 예외가 발생하면 생성 실패로 처리한다.
		if (taskRunnable == null) return false;
		// The runnable is linked before onCreate, so onCreate can already use getTaskName and the
		// other lookups that go through the caller.
		taskRunnable.setTaskCaller(this);

		// onCreate 를 호출한다.
		if (!taskRunnable.onCreate(m_scriptRootElement)) {
			LogUtil.log(LogUtil.FATAL, "Failed to call onCreate : " + m_taskClassName);
			return false;
		}

		// Cached only after onCreate succeeds, so a failed onCreate is retried with a new instance
		// on the next run.
		m_taskRunnable = taskRunnable;
		return true;
	}

	// 실제해당 Runnable을 실행한다.
	boolean runTaskRunnable(String runArg) {
		// Returns false without running when creation fails. The boolean from the runnable is
		// passed back, but the private run does not use it.
		boolean bRunOK = false;
		if (!createTaskRunnable()) {

			LogUtil.log(LogUtil.FATAL, "Can't create Task :" + getScriptFileName());
			return false;
		}

		bRunOK = m_taskRunnable.run(runArg);

		if (m_taskRunnable.bStopRequest()) {
			LogUtil.log(LogUtil.STATUS, "Stopped by request :" + m_taskRunnable.getTaskName());
		}
		// Cleared after each run, so a stop request only affects the run that was in progress.
		m_taskRunnable.setStopRequest(false);
		return bRunOK;
	}

}

/*
 * Sets the contract for schedule types. analyzeSchedule reads the schedule settings, and
 * processSchedule then starts the task using them. finalSchedule ends the task, and
 * getScheduleInfo describes the schedule.
 */
package com.fentario.in2.indexagent.schedule;

import java.util.Hashtable;
import java.util.TimerTask;

/*
 * ClassName : Schedule
 *
 */

public abstract class Schedule {
    public abstract void analyzeSchedule(Hashtable t_schedule) throws Exception;

    public abstract void processSchedule(String xmlFileName, TimerTask timertask) throws Exception;

    public abstract void finalSchedule(String xmlFileName) throws Exception;

    public abstract String getScheduleInfo();
}

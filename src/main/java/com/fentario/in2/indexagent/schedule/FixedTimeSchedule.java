/*
 * Runs an indexer task once at a configured date and time. analyzeSchedule must run first to fill
 * d_schedule_time. processSchedule then puts the task on a shared timer and registers it under the
 * XML file name, and finalSchedule cancels the task and removes it from the registry.
 */
package com.fentario.in2.indexagent.schedule;

import com.syrovia.util.LogUtil;
import com.fentario.in2.indexagent.stdindexer.Indexer;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*
 * ClassName : FixedTimeSchedule
 *
 */

public class FixedTimeSchedule extends Schedule {
    private Date d_schedule_time;

    public void analyzeSchedule(Hashtable t_schedule) throws Exception {

        System.out.println("FixedTimeSchedule Class invoked analyzeSchedule()");
        String s_schedule_date = (String)t_schedule.get("DATE");
        if(s_schedule_date==null) {
            throw new Exception("Error : SCHEDULE DATE");
        }
        String s_schedule_time = (String)t_schedule.get("TIME");
        if(s_schedule_time==null) {
            throw new Exception("Error : SCHEDULE TIME");
        }

        String s_schedule = s_schedule_date + " " + s_schedule_time;
        Locale locale = new Locale("en","US");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match yyyy-MM-dd HH:mm:ss. Timer.schedule then throws NullPointerException for the null
        // time.
        d_schedule_time = formatter.parse(s_schedule,new ParsePosition(0));
    }

    public void processSchedule(String xmlFileName, java.util.TimerTask timertask) throws Exception {
        LogUtil.log(LogUtil.STATUS, "Register Task : (FixedTime)");
        
        TimerManager timerManager = TimerManager.getInstance();
        Timer timer = timerManager.getTimer();
        // A time that is already past makes the Timer run the task at once.
        timer.schedule(timertask,d_schedule_time);

        // The cast requires an Indexer. Any other task type throws here after it has already been
        // scheduled.
        TimerTaskManager.getInstance().setTask(xmlFileName, (Indexer)timertask);
    }

    public void finalSchedule(String xmlFileName) throws Exception {
        TimerTaskManager.getInstance().removeTask(xmlFileName);
    }

    public String getScheduleInfo() {
        return "";
    }
}

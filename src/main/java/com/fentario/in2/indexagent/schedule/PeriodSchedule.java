/*
 * Runs an indexer task repeatedly. It starts at a daily clock time, or at once, and repeats at a
 * fixed period in minutes. analyzeSchedule computes the first run and the period, and
 * processSchedule hands both to the shared timer and registers the task under its XML file name.
 */
package com.fentario.in2.indexagent.schedule;

import com.syrovia.util.LogUtil;
import com.fentario.in2.indexagent.stdindexer.Indexer;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*
 * ClassName : PeriodSchedule
 *
 */

public class PeriodSchedule extends Schedule {
    private Date d_schedule_time;
    private long period;

    public void analyzeSchedule(Hashtable t_schedule) throws Exception {
        System.out.println("PeriodSchedule Class invoked analyzeSchedule()");

        String s_schedule_time = (String)t_schedule.get("TIME");
        if(s_schedule_time==null) {
            throw new Exception("Error : SCHEDULE TIME");
        }

        // A TIME of "0" means the first run is now.
        if (s_schedule_time.equals("0")) {
            Calendar nowCalendar = Calendar.getInstance();
            d_schedule_time = nowCalendar.getTime();
        } else {
            Calendar nowCalendar = Calendar.getInstance();
            // java.sql.Date.toString gives today's date as yyyy-mm-dd, which is joined with TIME
            // such as "08:30:00" to get today's run time.
            java.sql.Date date_part = new java.sql.Date(nowCalendar.getTime().getTime());

            s_schedule_time = date_part.toString() + " " + s_schedule_time;
            Locale locale = new Locale("en","US");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
            d_schedule_time = formatter.parse(s_schedule_time,new ParsePosition(0));

            // a time already passed today starts tomorrow
            Calendar scheduleCalendar = Calendar.getInstance();
            scheduleCalendar.setTime(d_schedule_time);
            // Example: at 09:00 with TIME "08:30:00", the first run moves to 08:30 tomorrow.
            if (scheduleCalendar.before(nowCalendar)) {
                scheduleCalendar.add(Calendar.DATE, 1);
                d_schedule_time = scheduleCalendar.getTime();
            }
        }

        String s_period = (String)t_schedule.get("PERIOD");
        if(s_period==null) {
            throw new Exception("Error : SCHEDULE PERIOD");
        }

        // A non-numeric PERIOD throws NumberFormatException. Example: "30" gives 1000 * 60 * 30 =
        // 1,800,000 ms, and the long operand keeps the product in long. A PERIOD of zero or less
        // makes Timer.schedule throw IllegalArgumentException.
        long l_period = Long.parseLong(s_period);

        // period is given in minutes
        period = 1000 * 60 * l_period;
    }

    public void processSchedule(String xmlFileName, java.util.TimerTask timertask) throws Exception {
        LogUtil.log(LogUtil.STATUS, "Register Task : (Period)");
        
        TimerManager timerManager = TimerManager.getInstance();
        Timer timer = timerManager.getTimer();
        // Uses fixed-delay repetition, so each run is timed from the actual start of the previous
        // one.
        timer.schedule(timertask,d_schedule_time,period);

        TimerTaskManager.getInstance().setTask(xmlFileName, (Indexer)timertask);
    }

    public void finalSchedule(String xmlFileName) throws Exception {
    }

    public String getScheduleInfo() {
        return "";
    }
}

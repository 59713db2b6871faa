/*
 * Runs an indexer task once with no delay. It needs no settings, so analyzeSchedule ignores its
 * table.
 */
package com.fentario.in2.indexagent.schedule;

import com.syrovia.util.LogUtil;
import com.fentario.in2.indexagent.stdindexer.Indexer;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/*
 * ClassName : ImmediateSchedule
 *
 */

public class ImmediateSchedule extends Schedule {
    public void analyzeSchedule(Hashtable t_schedule) throws Exception {
    }

    public void processSchedule(String xmlFileName, java.util.TimerTask timertask) throws Exception {
        LogUtil.log(LogUtil.STATUS, "Register Task : (Immediate)");
        
        TimerManager timerManager = TimerManager.getInstance();
        Timer timer = timerManager.getTimer();
        timer.schedule(timertask,0);

        TimerTaskManager.getInstance().setTask(xmlFileName, (Indexer)timertask);
    }

    /**
     * Cancels the task, but removeTask throws if no task was registered under this file name.
     */
    public void finalSchedule(String xmlFileName) throws Exception {
        TimerTaskManager.getInstance().removeTask(xmlFileName);
    }

    public String getScheduleInfo() {
        return "";
    }
}

/*
 * Keeps a registry of scheduled Indexer tasks keyed by XML file name, with one shared Hashtable
 * behind a single instance. Schedules add tasks through setTask, and removeTask cancels a task and
 * drops it. getTaskInfo reports one line per registered task.
 */
package com.fentario.in2.indexagent.schedule;

import com.fentario.in2.indexagent.stdindexer.Indexer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

/*
 * ClassName : TimerTaskManager
 *
 */

public class TimerTaskManager {
    private static TimerTaskManager instance;
    public static Hashtable taskTable = new Hashtable();

    public static Hashtable runTask = new Hashtable();

    public static synchronized TimerTaskManager getInstance() {
        if(instance==null) {
            instance = new TimerTaskManager();
        }
        return instance;
    }

    public synchronized void setTask(String xmlFileName, Indexer indexer) throws Exception {
        // Registering the same file name again replaces the stored task without cancelling the old
        // one.
        taskTable.put(xmlFileName, indexer);
    }

    /**
     * Throws for an unknown name. cancel stops any further runs of the removed task.
     */
    public synchronized boolean removeTask(String xmlFileName) throws Exception {
        if(taskTable.containsKey(xmlFileName) == false) {
            throw new Exception("Not Registered Task : " + xmlFileName);
        }

        TimerTask task = (TimerTask)taskTable.remove(xmlFileName);
        task.cancel();

        return true;
    }

    public synchronized boolean containsTask(String xmlFileName) throws Exception {
        return taskTable.containsKey(xmlFileName);
    }

    /**
     * Each line is file|index|function|scheduleType|startDate|startTime|period|recentCompleteTime|
     * followed by a status label and CRLF.
     */
    public String getTaskInfo() throws Exception {
        StringBuffer sb = new StringBuffer();
        Enumeration em = taskTable.keys();

        int idx = 0;
        while (em.hasMoreElements()) {
            String keyInfoTable = em.nextElement().toString();
            Indexer valueIndexer = (Indexer) taskTable.get(keyInfoTable);
            // An entry removed between reading the keys and this lookup comes back null and is
            // skipped.
            if (valueIndexer == null) continue;

            sb.append(valueIndexer.getFileName() + "|");
            sb.append(valueIndexer.getIndexName() + "|");
            sb.append(valueIndexer.getFunctionName() + "|");
            sb.append(valueIndexer.getScheduleType() + "|");

            sb.append(valueIndexer.getStartDate() + "|");
            sb.append(valueIndexer.getStartTime() + "|");
            sb.append(valueIndexer.getPeriodTime() + "|");
            sb.append(valueIndexer.getRecentCompleteTime() + "|");

            // The labels read "running", "waiting", "stopped" and "starting". Any other code
            // leaves the label empty.
            switch (valueIndexer.getCurrentStatus()) {
                case DataSetIndexTask.TASK_STATUS_ACTIVE:
                    sb.append("동작중");
                    break;
                case DataSetIndexTask.TASK_STATUS_WAIT:
                    sb.append("대기중");
                    break;
                case DataSetIndexTask.TASK_STATUS_USER_STOP:
                    sb.append("정지중");
                    break;
                case DataSetIndexTask.TASK_STATUS_USER_START:
                    sb.append("시작중");
                    break;
                default:
                    break;
            }
            sb.append("\r\n");
        }

        return sb.toString();
    }

    public synchronized TimerTask getTask(String taskName) {
        // Returns null for a name that is not registered.
        return (TimerTask) taskTable.get(taskName);
    }

}

/*
 * Holds the settings and run status of one scheduled indexing task as public fields. Its status
 * constants are the codes that TimerTaskManager.getTaskInfo turns into labels.
 */
package com.fentario.in2.indexagent.schedule;

/*
 * ClassName : DataSetIndexTask
 *
 */
public class DataSetIndexTask {
    public static final int TASK_STATUS_WAIT       = 0;
    public static final int TASK_STATUS_ACTIVE     = 1;
    public static final int TASK_STATUS_USER_STOP  = 2;
    public static final int TASK_STATUS_USER_START = 3;

    public String xmlFileName;
    public String indexName;
    public String functionName;
    public String scheduleType;
    public String startDate;
    public String startTime;
    public String periodTime;
    public int currentStatus;

    @Override
    public String toString() {
        // Leaves out xmlFileName and scheduleType.
        return "indexName = " + indexName + "|"
                + "functionName = " + functionName + "|"
                + "startDate = " + startDate + "|"
                + "startTime = " + startTime + "|"
                + "PeriodTime = " + periodTime + "|"
                + "currentStatus = " + currentStatus;
    }
}

package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.LogUtil;
import com.fentario.in2.indexagent.schedule.TimerTaskManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimerTask;

/**
 * <p><b>TimerTask</b>가 제공하는 schedule 기능을 이용해 색인을 재생성한다.</p>
 *
 * <p>추상클래스로 구현된 Indexer 클래스를 상속 받아 색인을 재생성하기 위한 정보를 담게 된다.</p>
 */

public abstract class Indexer extends TimerTask implements Cloneable {

    /** 색인 대기 상태를 나타낸다. */
    public static final int TASK_STATUS_WAIT = 0;
    /** 색인 진행 상태를 나타낸다. */
    public static final int TASK_STATUS_ACTIVE = 1;
    /** 색인을 사용자가 정지 시킨 상태를 나타낸다. */
    public static final int TASK_STATUS_USER_STOP = 2;
    /** 사용자가 색인을 다시 시작한 상태를 나타낸다. */
    public static final int TASK_STATUS_USER_START = 3;

    /** 색인 작업의 XML 파일명을 나타낸다. */
    protected String xmlFileName;
    /** 색인 명을 나타낸다. */
    protected String indexName;

    /** document 단위 writer 닫기 옵션을 나타낸다. */
    protected int m_closeWriterPerDocument = 1;

    /** 색인 작업의 종류를 나타낸다. */
    protected String functionName;
    /** 색인 작업의 주기 종류를 나타낸다. */
    protected String scheduleType;
    /** 색인 작업의 시작 일자를 나타낸다. */
    protected String startDate;
    /** 색인 작업의 시작 시간을 나타낸다. */
    protected String startTime;
    /** 색인 작업의 주기를 나타낸다. */
    protected String periodTime;
    /** 색인 작업의 마지막 수행 시간을 나타낸다. */
    protected String recentCompleteTime = "";
    /** 색인 작업의 현재 상태를 나타낸다.*/
    protected int currentStatus;

    /** 색인 작업의 실행 상태를 나타낸다. */
    public boolean runFlag = false;

    /**
     * A fixed en-US locale keeps the formatted text the same whatever the JVM default locale is.
     */
    private Locale locale = new Locale("en", "US");
    /**
     * SimpleDateFormat is not thread-safe, and each instance has its own formatter.
     */
    private SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

    /**
     * 색인 작업의 XML 파일명을 얻어온다.
     *
     * @return 색인 작업의 XML 파일명
     */
    public String getFileName() {
        return xmlFileName;
    }

    /**
     * 색인 명을 얻어온다.
     *
     * @return 색인 명
     */
    public String getIndexName() {
        return indexName;
    }

    /**
     * 색인 종류를 얻어온다.
     *
     * @return 색인 종류
     */
    public String getFunctionName() {
        return functionName;
    }

    /**
     * 색인 스케줄의 종류를 얻어온다.
     *
     * @return 색인 스케줄의 종류
     */
    public String getScheduleType() {
        return scheduleType;
    }

    /**
     * 색인 작업의 시작일자를 얻어온다.
     *
     * @return 색인 작업의 시작일자
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * 색인 작업의 시작시간을 얻어온다.
     *
     * @return 색인 작업의 시작시간
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * 색인 작업의 주기를 얻어온다.
     *
     * @return 색인 작업의 주기
     */
    public String getPeriodTime() {
        return periodTime;
    }

    /**
     * 색인 작업의 마지막 수행 시간을 얻어온다.
     *
     * @return 색인 작업의 마지막 수행 시간
     */
    public String getRecentCompleteTime() {
        return recentCompleteTime;
    }

    /**
     * 시간(ms)을 인자로 받아 마지막 수행 시간으로 업데이트 한다.
     *
     * @param recentCompleteTime - 마지막 수행 시간
     */
    public void setRecentCompleteTime(long recentCompleteTime) {
        // Formats using the JVM default time zone. For example, 0 becomes "1970-01-01 09:00:00"
        // under UTC+9.
        this.recentCompleteTime = simpleDF.format(new Date(recentCompleteTime));
    }

    /**
     * 현재 색인 작업의 상태를 얻어온다.
     *
     * @return 색인 작업의 상태
     */
    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * 현재 색인 작업의 상태를 설정한다.
     *
     * @param currentStatus - 색인 작업의 상태
     */
    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * 색인 정보를 String으로 반환한다.
     */
    public String toString() {

        // Fields are joined with no separator, and a null field prints as "null".
        return
                "파일명=" + getFileName()
                        + "인덱스명=" + getIndexName()
                        + "인덱스타입=" + getFunctionName()
                        + "스케줄타입=" + getScheduleType()
                        + "시작일=" + getStartDate()
                        + "시작시간=" + getStartTime()
                        + "주기=" + getPeriodTime()
                        + "마지막수행=" + getRecentCompleteTime()
                        + "현재상태=" + getCurrentStatus();
    }

    /**
     * 실행 중이 아니면 색인 작업을 등록하고 실행한다.
     */
    public void run() {
        // A task is registered under its XML file name. If an entry already exists for that name,
        // this run only logs and does no indexing.
        Hashtable htblRunTask = TimerTaskManager.runTask;
        Indexer indexer = (Indexer) htblRunTask.get(xmlFileName);
        if (indexer == null) {
            htblRunTask.put(xmlFileName, this);
            runFlag = true;
            currentStatus = TASK_STATUS_ACTIVE;
            try {
                // The task table entry may be a different object from this one, so its status is
                // set to active as well. If no entry exists, the resulting exception is only
                // logged and indexing still goes ahead.
                indexer = (Indexer) TimerTaskManager.taskTable.get(xmlFileName);
                indexer.setCurrentStatus(TASK_STATUS_ACTIVE);
            } catch (Exception ex) {
                LogUtil.log(LogUtil.ERROR, "not Synchronize");
            }
            // Indexing runs on the calling timer thread, so the next scheduled run of this timer
            // waits until it returns.
            this.runIndexing();
        } else LogUtil.log(LogUtil.INFO, "The Task Already started");
    }

    /**
     * 색인 작업을 수행한다.
     */
    public abstract void runIndexing();

    /**
     * 색인 작업의 객체를 복사한다.
     */
    public abstract Indexer getClone() throws Exception;


}

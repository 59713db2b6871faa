package com.syrovia.indexmanager.indexbroker.api;

/**
 * Plain data holder for one scheduled task, as returned by listTask. scheduleType holds a RUN_*
 * value and currentStatus a TASK_STATUS_* value. The two sets reuse the numbers 0, 1 and 2, so
 * never compare a value against the other set.
 */
public class TaskSchedulerInfo {


    /// 쓰레드를 사람이 직접 시작한 경우
    public static final int RUN_MANUAL = 0;
    /// 정해진 스케줄링에 의해서 실행되는 Task일 경우
    public static final int RUN_REGISTERED = 1;
    /// 스케줄링이 정확히 지정된 시간이 될경우 실행되는 Task 이 Task 의 경우 주기가 딱 정해져 있는게 아니라 정해진 시간이 되면
    /// 실행되는 작업이기때문에 시간만 명시해주면 된다.
    public static final int RUN_FIXED_TIME = 2;

    /// 주기적으로 실행되는 Task일 경우
    public static final int RUN_PERIOD = 16;

    /// Task 준비중 인상태
    public static final int TASK_STATUS_WAIT = 0;
    /// Task 쓰레드가 동작중 인상태
    public static final int TASK_STATUS_ACTIVE = 1;
    /// Task 대기상태에서 강제적으로 중지된 상태
    public static final int TASK_STATUS_USER_STOP = 2;

    /// Task 의 이름
    public String taskName;
    /// Argument 들
    public String[] arguments;

    /// Argument default 값
    public String argumentDefault;

    /// Scheduler Type
    public int scheduleType;
    /// Scheduler 시간
    public String scheduleDateTime;
    /// scheduleType == RUN_PERIOD 일 경우 schedulePeriod ms 마다 실행
    public long schedulePeriod;
    /// Next Run Time
    public String nextRunTime;
    /// Last Run Time
    public String lastRunTime;
    /// Current Status  ex ) 준비중(Waiting), 또는 작업이동작중(Active) 등
    public int currentStatus;
    /// 진행률 최소값
    public int progressMinimum;
    /// 진행률 최대값
    public int progressMaximum;
    /// 진행률 현재값
    public int progressValue;
    /// 남은 시간 예상 계산 값
    public String leftRunTime;
    /// 마지막 run 의 결과
    public String lastRunResult;
    /// 등록된 Task Script 의 경로
    public String scriptFilePathName;

}

/*
 * Base class for task code run by the scheduler. TaskCaller builds the subclass, links itself with
 * setTaskCaller, calls onCreate once, then run on each execution. The name and script getters read
 * through the linked caller. The stop flag and progress fields are shared with TaskCaller: stop()
 * sets the flag and the subclass must poll bStopRequest() itself, while the progress values feed
 * getRunProgress and the remaining-time estimate.
 */
package com.syrovia.taskscheduler;

import org.jdom.Element;

// 스케쥴러에 등록되어 주기적으로 실행되는 클래스, 이 클래스는 상속자만 사용가능하다.

public abstract  class TaskRunnable  {

    private TaskCaller m_taskCaller = null;
    /**
     * Volatile because stop() sets it from another thread while the subclass's run polls it.
     */
    private volatile boolean m_bStopRequest = false;

    void setTaskCaller(TaskCaller task) { m_taskCaller = task; }
    void setStopRequest(boolean bStop) { m_bStopRequest = bStop; }

    public String getTaskName() {
    	// Null before the runnable is linked, for example inside the subclass constructor.
    	if( m_taskCaller == null ) return null;
    	return m_taskCaller.getTaskName();
    }

    protected void setTaskName( String taskName ) {
    	if( m_taskCaller == null ) return;
    	m_taskCaller.setTaskName(taskName);
    }

    public String getScriptFileName() {
    	if( m_taskCaller == null ) return null;
    	return m_taskCaller.getScriptFileName();
    }
    
    public Element getScriptRootElement() {
    	if( m_taskCaller == null ) return null;
    	return m_taskCaller.getScriptRoot();
    }
    
    public boolean bIsDebugMode() {
    	if( m_taskCaller == null ) return false;
    	return m_taskCaller.bIsDebugMode();
    }
    
    /**
     * @return 테스크가 중단지점에 있는지 알려준다.
     */
    public boolean bStopRequest() { return m_bStopRequest; }
    
    // 객체 최초 생성시 1회 호출 ... (자원,역활,부하량 관련은 여기서)
    protected abstract boolean onCreate( Element scriptRoot );
    
    // 매주기때마다 호출 된다.  (인자값은 TASK_ARGUMENTS 에서 정의된 ARGUMENT 값이다.)
    protected abstract boolean run( String argument );

    /**
     * The remaining-time estimate uses (now - min) / (max - min), so progress must stay at min
     * until real work is done.
     */
    private int m_progressNow = 0;
    private int m_progressMax = 0;
    private int m_progressMin = 0;
    
    protected void clearProgress() { m_progressMin = 0; m_progressMax = 0; m_progressNow = 0; }
    protected void setProgressMax( int max ) { m_progressMax = max; }
    protected void setProgressNow( int value ) { m_progressNow = value; }
    protected void increaseProgressNow() { m_progressNow += 1; }
    protected void setProgress( int min, int max, int now ) { m_progressMin = min; m_progressMax = max; m_progressNow= now; }

    public int getProgressMin() { return m_progressMin; }
    public int getProgressMax() { return m_progressMax; }
    public int getProgressNow() { return m_progressNow; }
  
}

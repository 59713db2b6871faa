/*
 * Keeps the registered tasks in a static table keyed by script file path. registerTask parses the
 * script XML, builds a TaskCaller from its TASK_COMMON section, schedules it and stores it,
 * replacing any earlier task for the same path. The start and stop methods find a task by path or
 * by task name under the table lock and forward to the TaskCaller. shutdown stops and cancels
 * every task, then polls for up to ten minutes until none is running.
 */
package com.syrovia.taskscheduler;

import com.syrovia.taskscheduler.util.JDOMUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * TaskScheduler의 키역할을 담당하는 클래스. 등록된 태스크를 관리한다.
 */
public class TaskContainer {
    private static TaskContainer m_instance = null;
    /**
     * Static, so every caller shares one table; Hashtable also synchronizes its own methods for
     * the lookups that skip the table lock.
     */
    private static Hashtable<String, TaskCaller> m_taskTable= new Hashtable<>();

    /**
     * get instance
     */
    public synchronized static TaskContainer getInstance() {
        if (m_instance == null) {
            m_instance = new TaskContainer();
        }
        return m_instance;
    }

    /**
     * Reads the file as UTF-8 and passes the text through StrUtil.utf8trim before parsing it from
     * memory.
     */
    private Element loadXML(String xmlFileName) throws Exception {
        String xmlcontent = FileUtil.File2String( xmlFileName, "UTF-8");

        xmlcontent = StrUtil.utf8trim(xmlcontent);
        
        SAXBuilder builder = new SAXBuilder();
        // 외부 엔티티는 읽지 않는다.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With both entity features off, entity declarations that point at outside resources are
        // not loaded during parsing.
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        Document doc = builder.build(new StringReader(xmlcontent));

        return doc.getRootElement();
    }
    
    /**
     * The whole replace-parse-schedule-store sequence runs under the table lock. Any failure is
     * logged as FATAL and rethrown, and then the earlier task for this path stays removed and
     * nothing new is stored.
     */
    public void registerTask(String scriptFileName) throws Exception {
        synchronized (m_taskTable) {
            try {
                // 기존 등록된 테스크가 있다면 제거(파일명이 같을 경우는 예외처리 안함....)
                removeTask(scriptFileName);

                Element root =  loadXML(scriptFileName);

                Element oTaskDefine = root.getChild( "TASK_COMMON");

                // 클래스명 처리
                String className = JDOMUtil.getChildTextNotEmpty( oTaskDefine, "JAVA_CLASS");
                if ( className == null ) { throw new Exception( "error in CLASS"); }

                // TASK 등록
                TaskCaller scheduledTask = new TaskCaller();
                scheduledTask.m_taskClassName    = className;
                scheduledTask.m_scriptFileName   = scriptFileName;
                scheduledTask.m_scriptRootElement = root;
                // Boolean.parseBoolean ignores case, so "TRUE" or "true" gives true and any other
                // text, including the default "FALSE", gives false.
                scheduledTask.m_classReloadable  = Boolean.parseBoolean( JDOMUtil.getChildText( oTaskDefine, "RELOADABLE", "FALSE"));
                scheduledTask.m_debugMode = Boolean.parseBoolean( JDOMUtil.getChildText( oTaskDefine, "DEBUG_MODE", "FALSE"));
                scheduledTask.setTaskName(   JDOMUtil.getChildTextNotEmpty( oTaskDefine, "TASK_NAME"));
                scheduledTask.m_arguments = JDOMUtil.getChildTextList( oTaskDefine, "TASK_ARGUMENTS", "ARGUMENT");
                scheduledTask.m_argumentDefault = JDOMUtil.getChildAttribute( oTaskDefine, "TASK_ARGUMENTS", "DEFAULT");

                // 스케쥴링 처리
                HashMap<String, String> t_schedule = JDOMUtil.getChildTable( oTaskDefine, "SCHEDULE");
                // Must come before registerSchedule, which reads the schedule type, first run time
                // and period set here.
                scheduledTask.setSchedule(t_schedule);

                // 원하는 타입에 따라 등록작업을 실행하는 경우
                // 1.Manually 는 타이머에 등록안함
                // 2.Immediate 는 즉시실행
                // TimerTask에 등록하는 작업은 이 객체에서 등록한다.
                scheduledTask.registerSchedule(scriptFileName, scheduledTask);

                // Stored only after scheduling succeeds.
                m_taskTable.put( scriptFileName, scheduledTask);
            }
            catch( Exception e ) {
                LogUtil.log( LogUtil.FATAL, LogUtil.getTrace(e) );
                throw e;
            }
        }
    }

    /**
     * 이벤트 서비스를 제거한다.
     * 
     * @param scriptFileName
     */
    public boolean removeTask(String scriptFileName) {
        synchronized (m_taskTable) {
            TaskCaller oTask = m_taskTable.get(scriptFileName);
            // An unknown path counts as success, as in the other control methods; the return value
            // never reports a missing task.
            if( oTask == null ) return true;
            
            oTask.remove();
            m_taskTable.remove(scriptFileName);
            return true;
        }
    }

    /**
     * 이벤트 서비스를 시작한다.
     * 
     * @param scriptFileName
     * @param argument
     */
    public boolean startTask(String scriptFileName, String argument ) 
    {
        synchronized (m_taskTable) {
            // getTask logs an unknown path at INFO level before the method returns true.
            TaskCaller oTask = getTask(scriptFileName);
            if( oTask == null ) return true;
            
            oTask.start(argument);
            return true;
        }
    }

    /**
     * 이벤트 서비스를 중단한다.
     * 
     * @param scriptFileName
     */
    public boolean stopTask(String scriptFileName) {
        synchronized (m_taskTable) {
            TaskCaller oTask = getTask(scriptFileName);
            if( oTask == null ) return true;
            
            oTask.stop();
            return true;
        }
    }
    
    public boolean startTaskWithName( String taskName, String argument) {
        synchronized (m_taskTable) {
	        TaskCaller oTask = null;
	        // A linear scan that takes the first match in the table's enumeration order; a null
	        // taskName throws NullPointerException.
	        for(TaskCaller o: m_taskTable.values()) {
	            if( taskName.equals(o.m_taskName) ) {
	                 oTask = o; break;
	            }
	        }
	        if( oTask == null ) return true;
	        
	        oTask.start(argument);
	        return true;
        }
    }
    
    public boolean stopTaskWithName( String taskName) {
        synchronized (m_taskTable) {
	        TaskCaller oTask = null;
	        for(TaskCaller o: m_taskTable.values()) {
	            if( taskName.equals(o.m_taskName) ) {
	                 oTask = o; break;
	            }
	        }
	        if( oTask == null ) return true;
	        
	        oTask.stop();
	        return true;
        }
    }
    
    /**
     * 모든 이벤트 서비스를 중단한다.
     */
    public boolean shutdown(){
    	// Runs without the table lock. Cancelling prevents further timer firings, but a run
    	// already in progress ends only once its runnable notices the stop request.
    	Enumeration<TaskCaller> e; 
        e = m_taskTable.elements();
        while (e.hasMoreElements()) {
            final TaskCaller taskCaller = e.nextElement();
            taskCaller.stop();
            taskCaller.cancel();
        }

        // 모두 멈출 때까지 최대 10분간 기다린다.
        long waitTime = System.currentTimeMillis() + 600000;
        boolean bIsAllStopped = false ;
        // Checks once per second. An interrupt or the ten-minute deadline ends the wait, and the
        // method returns true either way.
        do {
        	try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                // On interrupt, the flag is restored and the wait loop ends.
                e1.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            
            // Assume everything has stopped until a running task is found; tasks still running get
            // stop and cancel again.
            bIsAllStopped = true;
            e = m_taskTable.elements();
            while( e.hasMoreElements() ) {
            	TaskCaller taskCaller = e.nextElement();
            	if( taskCaller.bIsRunning() )
            		bIsAllStopped = false;
            	else continue;

            	// 계속 실행 상태일때 CANCEL을 해준다.
            	taskCaller.stop();
            	taskCaller.cancel();
            }
        } while( waitTime > System.currentTimeMillis() && !bIsAllStopped );
        
        return true;
    }

    /**
     * get already registerd task
     * @param scriptFileName
     */
    public TaskCaller getTask(String scriptFileName) {
        // Logs and returns null for an unknown path.
        TaskCaller oTask = m_taskTable.get(scriptFileName);
        if (oTask != null) return oTask;

        LogUtil.log( LogUtil.INFO, "Not registerd task :" + scriptFileName);
        return null;
    }

    /**
     * find task
     * @param scriptFileName task script name
     * @return exist true
     */
    public boolean existTask(String scriptFileName) {
        return m_taskTable.containsKey( scriptFileName);
    }

    /**
     * The size is read before the enumeration, so the loop is bounded by both: entries that
     * disappear meanwhile leave trailing nulls, and entries added meanwhile are left out.
     */
    public TaskCaller[] getTaskList() {
        TaskCaller[] oTaskList = new TaskCaller[m_taskTable.size()];
        if (oTaskList.length <= 0) return oTaskList;

        Enumeration<TaskCaller> e = m_taskTable.elements();
        for (int i = 0; (i < oTaskList.length) && e.hasMoreElements(); i++)
            oTaskList[i] = e.nextElement();

        return oTaskList;
    }
}

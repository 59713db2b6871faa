/*
 * Server-side RMI object that turns task XML files into scheduled indexing TimerTasks and drives
 * their lifecycle. Tasks are keyed by XML file path in TimerTaskManager's shared static taskTable,
 * and running copies are tracked in runTask. registerTask builds a task for an unknown path and
 * sends a known path through manageTask, which acts on the indexer's current status.
 * registerTaskReal parses the XML, picks a Schedule from the SCHEDULE TYPE, creates the FUNCTION
 * class by reflection in a subpackage chosen by Indexer.Connection, and hands the result to the
 * schedule. Every public method except getTaskInfo logs failures and returns false instead of
 * throwing.
 */
package com.fentario.in2.indexagent;

import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.PropertiesUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.schedule.FixedTimeSchedule;
import com.fentario.in2.indexagent.schedule.ImmediateSchedule;
import com.fentario.in2.indexagent.schedule.PeriodSchedule;
import com.fentario.in2.indexagent.schedule.Schedule;
import com.fentario.in2.indexagent.schedule.TimerTaskManager;
import com.fentario.in2.indexagent.stdindexer.Indexer;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.TimerTask;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class RMIIndexAgentImpl extends UnicastRemoteObject implements RMIIndexAgent
{
	private static final int CMD_START		= 0;
	private static final int CMD_STOP		= 1;
	private static final int CMD_REGISTER	= 2;
	private static final int CMD_UNREGISTER	= 3;
	
	public RMIIndexAgentImpl() throws Exception
	{
		super();
	}
    
    /**
     * A known path is rebuilt only in WAIT or USER_STOP status. While the task is ACTIVE or
     * USER_START the call does nothing, yet it still returns true.
     */
    public boolean registerTask(String xmlFileName) throws Exception
    {
    	try
    	{
    		LogUtil.log(LogUtil.INFO,"TASK[REGISTER] - " + xmlFileName);

			if(TimerTaskManager.taskTable.get(xmlFileName) == null)
				registerTaskReal(xmlFileName);
			else
				manageTask(xmlFileName, CMD_REGISTER);
    		
    		return true;
    	}
    	catch(Exception e)
    	{
    		LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
	    	return false;
    	}
    }
    
    public boolean unregisterTask(String xmlFileName) throws Exception
    {
    	try
    	{
    		LogUtil.log(LogUtil.INFO,"TASK[UNREGISTER] - " + xmlFileName);
    		
    		// Stopping first clears the running indexer's flag before removal. The stop result is
    		// ignored, so the outcome is decided by removeTask.
    		stopTask(xmlFileName);
    		
    		return TimerTaskManager.getInstance().removeTask(xmlFileName);
    	}
        catch(Exception e)
        {
        	LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
	        return false;
        }
    }
    
    public String getTaskInfo() throws Exception
    {
    	LogUtil.log(LogUtil.INFO,"GET TASK INFO");
    	
    	return TimerTaskManager.getInstance().getTaskInfo();
    }
    
    public boolean startTask(String taskName) throws Exception
    {
    	try
    	{
    		LogUtil.log(LogUtil.INFO,"TASK[START] - " + taskName);
    		
    		manageTask(taskName, CMD_START);
    		return true;
    	}
        catch(Exception e)
        {
        	LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
	        return false;
        }
    }
    
    public boolean stopTask(String taskName) throws Exception
    {
    	try
    	{
    		LogUtil.log(LogUtil.INFO,"TASK[STOP] - " + taskName);
    		
    		manageTask(taskName, CMD_STOP);
    		return true;
    	}
        catch(Exception e)
        {
        	LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
	        return false;
        }
    }
    
    /**
     * Dispatches on the pair (current status, command). A name missing from taskTable throws.
     * Unlisted pairs do nothing: STOP on a waiting task and START on an active one are both
     * no-ops. STOP on an ACTIVE or USER_START task clears runFlag and marks the running instance
     * USER_STOP.
     */
    private void manageTask(String taskName, int cmd) throws Exception
    {
		Indexer taskIndexer = (Indexer)TimerTaskManager.taskTable.get(taskName);
		
		if(taskIndexer == null)
			throw new Exception("현재 작업목록에서 작업이 존재하지 않습니다.");
		
		switch(taskIndexer.getCurrentStatus())
		{
			case Indexer.TASK_STATUS_WAIT:
				switch(cmd)
				{
					case CMD_START:
						
						Indexer clone = null;

						// A copy obtained from the manager runs on a new thread, not the
						// registered instance itself. A null copy throws.
						clone = ((Indexer)TimerTaskManager.getInstance().getTask(taskName)).getClone();
						
						if(clone == null)
							throw new Exception("등록된 작업이 아닙니다");
						
						new Thread(clone).start();
						break;
						
					case CMD_STOP:
						break;
						
					case CMD_REGISTER:
						registerTaskReal(taskName);
						break;
						
					case CMD_UNREGISTER:
						break;
				}
				break;
				
			case Indexer.TASK_STATUS_ACTIVE:
			case Indexer.TASK_STATUS_USER_START:
				switch(cmd)
				{
					case CMD_START:
						
						break;
						
					case CMD_STOP:
						TimerTaskManager.getInstance();
						// The running instance lives in runTask, separate from the registered
						// entry in taskTable. If it is absent there, this throws.
						Indexer runIndexer = (Indexer)TimerTaskManager.runTask.get(taskName);
						if(runIndexer != null)
						{
							runIndexer.runFlag = false;
							
							runIndexer.setCurrentStatus(Indexer.TASK_STATUS_USER_STOP);
						}
						else
							throw new Exception("The Task Already started");
						break;
						
					case CMD_REGISTER:
						break;
						
					case CMD_UNREGISTER:
						break;
				}
				break;

			case Indexer.TASK_STATUS_USER_STOP:
				
				switch(cmd)
				{
					case CMD_START:
						break;
						
					case CMD_STOP:
						break;
						
					case CMD_REGISTER:
						registerTaskReal(taskName);
						break;
						
					case CMD_UNREGISTER:
						break;
				}
				
				break;
		}
    }
    
    private Element loadXML(String xmlFileName) throws Exception
    {
    	// The file is read as UTF-8 and passed through StrUtil.utf8trim, and that resulting string
    	// is what gets parsed.
    	String xmlcontent = FileUtil.File2String(xmlFileName, "UTF-8");

		xmlcontent = StrUtil.utf8trim(xmlcontent);
    	
        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(new StringReader(xmlcontent));
        
        return doc.getRootElement();
    }
    
    /**
     * The TYPE match is exact and case-sensitive against IMMEDIATE, FIXED_TIME and PERIOD, and a
     * missing or other value throws. Only an empty schedule is built here; the caller applies the
     * settings through analyzeSchedule.
     */
    private Schedule getSchedule(Hashtable t_schedule) throws Exception
    {
    	String s_schedule_type = (String)t_schedule.get("TYPE");
    	if (s_schedule_type == null)
    	{
			throw new Exception("Error : SCHEDULE TYPE");
    	}

		Schedule schedule;
		if (s_schedule_type.equals("IMMEDIATE"))
		{
			schedule = new ImmediateSchedule();
		}
		else if (s_schedule_type.equals("FIXED_TIME"))
		{
			schedule = new FixedTimeSchedule();
		}
		else if (s_schedule_type.equals("PERIOD"))
		{
			schedule = new PeriodSchedule();
		}
		else
		{
			throw new Exception("Unknown SCHEDULE TYPE");
		}
		return schedule;
    }
	    
    private boolean registerTaskReal(String xmlFileName) throws Exception
    {
    	try
    	{
    		TimerTaskManager ttm = TimerTaskManager.getInstance();
    		// The old entry is removed before the new XML is read, so a later failure leaves this
    		// path unregistered.
    		if(ttm.containsTask(xmlFileName))
    		{
    			ttm.removeTask(xmlFileName);
    		}
    		
    		Element root = loadXML(xmlFileName);
    		
    		String s_function = XMLUtil.getSingleText(root, "FUNCTION");
    		if (s_function == null)
    		{
    			throw new Exception("error in FUNCTION");
    		}
    		Hashtable t_schedule = XMLUtil.getTagTable(root, "SCHEDULE");
    		Schedule schedule = getSchedule(t_schedule);
    		
    		schedule.analyzeSchedule(t_schedule);
    		
    		PropertiesUtil prop = PropertiesUtil.getInstance();
            String connection = prop.gV("Indexer.Connection");

            if(connection == null || connection.equals(""))
            {
            	connection = "stdindexer";
            }
            
            String packageName = this.getClass().getPackage().getName();
            // For example, with no Indexer.Connection set and FUNCTION "X", this loads
            // com.fentario.in2.indexagent.stdindexer.X. The class needs a public (Element, String,
            // Schedule) constructor and must be a TimerTask.
            Class c = Class.forName(packageName +"."+connection+"." + s_function);
            Class [] argType = new Class[] { Element.class, String.class, Schedule.class };
			Constructor con = c.getConstructor(argType);
			Object [] initArg = new Object[] { root, xmlFileName, schedule };
			TimerTask timertask = (TimerTask) con.newInstance(initArg);
			// The schedule receives the task under the file-path key and handles its timing from
			// here.
			schedule.processSchedule(xmlFileName, timertask);
            
            return true;
    	}
        catch (Exception e)
        {
        	LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
	        throw e;
        }
    }
}

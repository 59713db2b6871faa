/*
 * Wraps one socket request as a unit of work. The constructor picks a WorkAdapter from the
 * function name and marks some index-maintenance names as background runs. setServerRole and
 * ParseData pass through to that worker, and call() runs it or returns an error built by the
 * subclass's PreWorkError. The expected order is construct (with any subclass setup), then
 * ParseData, then a single call(). After call() a non-background worker is closed.
 */
package com.syrovia.taskscheduler.socketserver;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateWorker;
import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteWorker;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexWorker;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchWorker;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchWorker;
import com.syrovia.dor.Work.IndexManager.IndexManagerWorker;
import com.syrovia.dor.Work.LogStatistics.LogStatisticsWorker;
import com.syrovia.dor.Work.ParallelContainer.ParallelContainerWorker;
import com.syrovia.dor.Work.UpdateDocumentBoost.UpdateDocumentBoostWorker;
import com.syrovia.taskscheduler.api.work.commander.CommanderWorker;

public abstract class SocketCallAdaptor {
    
    protected WorkAdapter worker = null;
    /**
     * Set by the constructor. When true, call() leaves the worker open after it returns.
     */
    protected boolean isbackGroundProcess = false;
    
    public WorkAdapter getWorker()
    {
        return worker;
    }
    
    public static WorkAdapter GetWorkFromName(String FunctionName)
    {
        WorkAdapter tWork = null;
        // FunctionName must be non-null, because equals is called on it directly. Names with no
        // match fall through to CommanderWorker, so this method never returns null. For example,
        // "UpdateIndex" maps to IndexManagerWorker and "Foo" maps to CommanderWorker.
        if (FunctionName.equals("GeneralIndex"))
            tWork = new GeneralIndexWorker();
        else if (FunctionName.equals("GeneralSearch"))
            tWork = new GeneralSearchWorker();
        else if (FunctionName.equals("FixFieldUpdate"))
            tWork = new FixFieldUpdateWorker();
        else if (FunctionName.equals("GeneralDelete")||FunctionName.equals("DeleteDocumentOfIndex"))
            tWork = new GeneralDeleteWorker();
        else if (FunctionName.equals("GetFileList") || FunctionName.equals("processBackup") ||
                FunctionName.equals("processMerge") || FunctionName.equals("processOptimize") ||
                FunctionName.equals("processRecover") || FunctionName.equals("processReplace") ||
                FunctionName.equals("CronIndex") || FunctionName.equals("UpdateIndex")) {
            tWork = new IndexManagerWorker();
        } else if (FunctionName.equals("LogStatistics")) {
            tWork = new LogStatisticsWorker();
        } else if (FunctionName.equals("ParallelContainer")) {
            tWork = new ParallelContainerWorker();
        } else if (FunctionName.equals("UpdateDocumentBoost")) {        	
        	tWork = new UpdateDocumentBoostWorker();
        } else if (FunctionName.equals("NEWCluster") || FunctionName.equals("OwlimOldSearch") || FunctionName.equals("SubjectSearch")) {
            tWork = new TMSSearchWorker();
        }
        else
            tWork = new CommanderWorker();

        return tWork;
    }

    public SocketCallAdaptor(String FunctionName, int SocketCount)
    {
        worker = GetWorkFromName(FunctionName);

        // Only these five names run in the background. "processReplace", "GetFileList" and
        // "UpdateIndex" also get an IndexManagerWorker but are not flagged, so their worker is
        // closed right after call().
        if (FunctionName.equals("processBackup") ||FunctionName.equals("processMerge") ||
            FunctionName.equals("processOptimize") ||FunctionName.equals("processRecover") ||
            FunctionName.equals("CronIndex"))
        {
            isbackGroundProcess = true;
        }
    }

    public void setServerRole(String ServerRole)
    {
        if (worker != null)
            worker.setServerRole(ServerRole);
    }

    public void ParseData(String Contents)
    {
        if (worker != null)
            worker.ParseData(Contents);
    }

    /**
     * Subclasses render the error in their own reply format. call() passes -1 when there is no
     * worker and -2 when parsing recorded an error message.
     */
    public abstract String PreWorkError(String ErrorMessage,int ErrorCode);

    public String call() throws Exception
    {
        String ReturnData;
        if (worker == null)
        {
            ReturnData = PreWorkError("Not found Function!",-1);
        }
        else if (!worker.getDataHandler().getInputData().getErrorMessage().equals(""))
        {
            ReturnData = PreWorkError(worker.getDataHandler().getInputData().getErrorMessage(),-2);
        }
        else
        {
            // Cleared before every run.
            worker.setCheckFunction(false);
            ReturnData = worker.call();
            // The worker is closed here, so a SocketCallAdaptor should not be called a second time
            // for a non-background function.
            if (isbackGroundProcess==false)
                worker.close();
        }

        return ReturnData;
    }
}

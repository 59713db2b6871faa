/*
 * Dispatches command requests by function name against the shared IndexBroker singleton. The
 * requests are task actions (register, remove, one-time start, stop), a task listing, a lookup of
 * the server that holds a given key in an index, and a socket logging switch. Excute reads a
 * CommandDataSetInput and a CommandDataSetOutput from DataHandler, so both must already be placed
 * there, and reports each outcome through the output's return flag and error message.
 * newDataGenerator supplies the XML generator that pairs fresh input and output objects, and
 * getTaskList turns the broker's task runnables into flat info records with formatted times.
 */
package com.syrovia.indexmanager.indexbroker.Work.Commander;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.indexmanager.docidmanager.DOCIDMapper;
import com.syrovia.indexmanager.indexbroker.server.IndexBroker;
import com.syrovia.indexmanager.indexbroker.task.TaskRunnable;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;
import com.syrovia.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommandWoker extends WorkAdapter {

	final static String F_ACTION            = "actionTask";
	final static String ACTION_REGISTER  = "register";
	final static String ACTION_REMOVE    = "remove";
	final static String ACTION_START     = "start";
	final static String ACTION_STOP      = "stop";

    final static String F_LISTTASK           = "listTask";
    final static String ACTION_GET_SERVERINFO = "getServerInfoQuery";
    


    /**
     * The function name must not be null, because equals is invoked on it. A name that matches no
     * branch falls through without setting any return flag or message.
     */
    public void Excute() {

        CommandDataSetInput requestInfo = (CommandDataSetInput) DataHandler.getInputData();
        CommandDataSetOutput returnInfo = (CommandDataSetOutput) DataHandler.getOutputData();

        String  fName   = requestInfo.getFunctionName();

        if (fName.equals(F_ACTION)) {
            CommandDataSetInput.iCls_ActionTask param = requestInfo.getActionTaskObject();
            IndexBroker broker = IndexBroker.getInstance();

            try {
                // A null action is rejected before any broker call. The comparisons below are
                // case-sensitive, so "Start" reaches the Unknown Action branch.
                if (param.m_action == null) {
                    returnInfo.setErrorMessage(LogUtil.WARN, "Action is empty!");
                    returnInfo.setReturnFlag(false);
                    return;
                } else if (param.m_action.equals(ACTION_REGISTER) == true) {
                    broker.registerTask(param.m_scriptXML);
                } else if (param.m_action.equals(ACTION_REMOVE) == true) {
                    broker.removeTask(param.m_scriptXML);

                } else if (param.m_action.equals(ACTION_START) == true) {
                    // Only the start action passes the caller's argument along with the script.
                    broker.oneTimeRunTask(param.m_scriptXML, param.m_argument);
                } else if (param.m_action.equals(ACTION_STOP) == true) {
                    broker.stopTask(param.m_scriptXML);
                } else {
                    returnInfo.setErrorMessage(LogUtil.WARN, "Unknown Action!");
                    returnInfo.setReturnFlag(false);
                    return;
                }
                // The flag becomes true only when the chosen broker call returns without throwing.
                returnInfo.setReturnFlag(true);
                return;
            } catch (Exception e) {
                returnInfo.setReturnFlag(false);
                returnInfo.setErrorMessage(LogUtil.INFO, LogUtil.getTrace(e));
                return;
            }
        } else if (fName.equals(F_LISTTASK)) {
            TaskSchedulerInfo[] oTaskInfoList = null;
            try {
                // The flag is set true only after the list has been built and stored. A failure
                // while building it leaves the listing unset.
                oTaskInfoList = getTaskList();
                returnInfo.setListTask(oTaskInfoList);
                returnInfo.setReturnFlag(true);
            } catch (Exception e) {
                returnInfo.setReturnFlag(false);
                returnInfo.setErrorMessage(LogUtil.INFO, LogUtil.getTrace(e));
                return;
            }
        } else if (fName.equals(ACTION_GET_SERVERINFO)) {
            CommandDataSetInput.iCls_ServerInfoQuery siq = requestInfo.getServerInfoData();
            DOCIDMapper mapper = IndexBroker.getInstance().getDocidMapper();
            // The lookup key pairs the requested key field with its value inside the named index.
            ServerInfo sinfo = mapper.getServerInfomation(siq.getIndexName(), new KeyTerm(siq.getKeyField(), siq.getKeyValue()));
            // A null result means the mapper has no server for that key, which is reported as "NO
            // DATA" with a false flag.
            if (sinfo != null) {
                returnInfo.setServerInfoStr(sinfo.ServerIp, sinfo.ServerPort);
                returnInfo.setReturnFlag(true);
            } else {
                returnInfo.setErrorMessage("NO DATA");
                returnInfo.setReturnFlag(false);
            }
        } else if (fName.equals("SocketLogSwitch")) {
        	CommandDataSetInput.iCls_SocketLogSwitch param = requestInfo.getSocketLogSwitch();
        	SocketLogger.setStartLog(param.getbStart());
        	returnInfo.setReturnFlag(true);
        }
    }

    /**
     * Builds one info record per broker task, with record i taken from task i, so the result has
     * the same length and order as the broker's list.
     */
    private TaskSchedulerInfo[] getTaskList() {
        IndexBroker broker = IndexBroker.getInstance();
        TaskRunnable[] oTaskList = broker.getTaskList();
        TaskSchedulerInfo[] oTaskInfoList = new TaskSchedulerInfo[oTaskList.length];

        // A fixed pattern and US English locale keep the text independent of the host's default
        // locale. A new formatter is made on each call because SimpleDateFormat is not
        // thread-safe.
        SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US"));

        for (int i = 0; i < oTaskInfoList.length; i++) {
            oTaskInfoList[i] = new TaskSchedulerInfo();
            oTaskInfoList[i].scriptFilePathName = oTaskList[i].getScriptFileName();
            oTaskInfoList[i].taskName         = oTaskList[i].getTaskName();
            oTaskInfoList[i].arguments        = oTaskList[i].getArguments();
            oTaskInfoList[i].argumentDefault  = oTaskList[i].getArgumentDefault();
            oTaskInfoList[i].scheduleType     = oTaskList[i].getScheduleType();
            oTaskInfoList[i].scheduleDateTime = oTaskList[i].getScheduleToString();
            oTaskInfoList[i].schedulePeriod   = oTaskList[i].getSchedulePeriod();

            Date date = oTaskList[i].getNextRunTime();
            // Absent run times become empty strings rather than null, and the same rule applies to
            // the last run time below.
            if (date != null) {
                oTaskInfoList[i].nextRunTime = simpleDF.format(date);
            } else {
                oTaskInfoList[i].nextRunTime = "";
            }


            date = oTaskList[i].getLastRunTime();
            if (date != null) {
                oTaskInfoList[i].lastRunTime = simpleDF.format(date);
            } else {
                oTaskInfoList[i].lastRunTime = "";
            }


            oTaskInfoList[i].currentStatus     = oTaskList[i].getCurrentStatus();

            // The progress array is read as minimum, maximum and current value at positions 0, 1
            // and 2, so it must hold at least three elements.
            int[] runProgress = oTaskList[i].getRunProgress();
            oTaskInfoList[i].progressMinimum = runProgress[0];
            oTaskInfoList[i].progressMaximum = runProgress[1];
            oTaskInfoList[i].progressValue   = runProgress[2];

            oTaskInfoList[i].leftRunTime     = oTaskList[i].getLeftRunTime();
            oTaskInfoList[i].lastRunResult   = oTaskList[i].getLastRunResult();
        }
        return oTaskInfoList;
    }


    
    /**
     * Only the WorkAdapter.XML parser case yields a generator; any other case returns null.
     */
    public DataGenerator newDataGenerator(int parserCase) {
        if (parserCase == WorkAdapter.XML) {
            return new CommandDataGeneratorXml(new CommandDataSetInput(),new CommandDataSetOutput());
        }
        return null;
    }



}

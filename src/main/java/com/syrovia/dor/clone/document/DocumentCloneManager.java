/*
 * Copies index, delete, fixed-field-update or raw XML requests to every clone server listed in
 * CloneProperties, and does nothing when hot backup is set to "false". For each server it first
 * replays that server's queued backlog from the clone queue directory, and only then sends the
 * current request. A failed send is written to the queue as a file named by the socket count, so
 * later calls or SendObjectFromQueue retry it. Requests therefore reach each server in
 * socket-count order.
 */
package com.syrovia.dor.clone.document;

import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.index.ObjectForDelete;
import com.syrovia.dor.index.ObjectForFixFieldUpdate;
import com.syrovia.dor.index.ObjectForIndex;
import com.syrovia.dor.index.OfflineDataObject;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.text.DecimalFormat;

public class DocumentCloneManager {

    /**
     * Returns false if any server failed in this call; every other server is still tried.
     */
    public static boolean clone(int SocketCount, String requestXML, OfflineDataObject indexObject, String FunctionName) {
        boolean isOK = true;
        // Only the exact string "false" turns cloning off; any other value enables it.
        if (IN2DORProperties.m_sHotBackUpMethod.equals("false")) {
            return (isOK);
        }
        CloneProperties cloneInfo = CloneProperties.getInstance();
        for (int i = 0; i < cloneInfo.size(); i++) {
            // A port of -1 marks a server that is skipped.
            if (cloneInfo.getServerPort(i) != -1) {
                //OfflineData Process
                String Ip = cloneInfo.getServerIp(i);
                int Port = cloneInfo.getServerPort(i);

                // If the backlog cannot be drained, the current request goes to the queue instead
                // of being sent, so it stays behind the older requests.
                boolean SendOK = OfflineDataFromFile(Ip, Port);
                if (SendOK) {
                    try {
                        boolean returnflag = SendCommand(Ip, Port, CloneProperties.mConnectionTimeOut, CloneProperties.mReadTimeOut, CloneProperties.mSoLingerTime, requestXML, indexObject, FunctionName);
                        if (!returnflag) {
                            putObjectToQueue(SocketCount, Ip, Port, indexObject, requestXML);
                            SendOK = returnflag;
                        }
                    } catch (Exception e) {
                        LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
                        putObjectToQueue(SocketCount, Ip, Port, indexObject, requestXML);
                        SendOK = false;
                    }

                } else {
                    putObjectToQueue(SocketCount, Ip, Port, indexObject, requestXML);
                }

                // Once any server fails, isOK stays false for the rest of the loop.
                if (SendOK == false) {
                    isOK = SendOK;
                }
            }

        }
        return isOK;
    }

    /**
     * Builds a command sender when requestXML is non-null and an object sender otherwise, so XML
     * wins when both are given. The sender's run() is invoked directly and finishes on the calling
     * thread.
     */
    private static boolean SendCommand(String Ip, int Port, int ConnTimeOut, int ReadTimeOut, int SoLingerTime, String requestXML, OfflineDataObject indexObject, String FunctionName) {
        DocumentCloneIndexable cloner = null;
        if (requestXML != null) {
            cloner = new CommandIndexingProcess(Ip, Port, ConnTimeOut, ReadTimeOut, SoLingerTime, requestXML);
        } else {
            cloner = new ObjectIndexingProcess(Ip, Port, ConnTimeOut, ReadTimeOut, SoLingerTime, indexObject, FunctionName);
        }
        cloner.run();
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append("Document Clone Process is " + cloner.getReturnFlag());
        // A false flag counts as a failure only when the sender also holds an exception; a false
        // flag with no exception is reported as success.
        if (!cloner.getReturnFlag()) {
            if (cloner.getException() != null) {
                errorMessage.append("[ " + cloner.getException().getMessage() + " ]");
                LogUtil.log(LogUtil.ERROR, errorMessage.toString());
                return cloner.getReturnFlag();
            }
        }
        return true;
    }

    private static void putObjectToQueue(int SocketCount, String Ip, int Port, OfflineDataObject indexObject, String requestXML) {
        try {
            String ServerFilePath = Ip.replaceAll("\\.", "\\_") + "@" + Integer.toString(Port);
            File pfile = new File(IN2DORProperties.m_szCloneQueueDir, ServerFilePath);
            if (!pfile.exists()) {
                pfile.mkdirs();
            }
            File wFile = null;
            // SocketCount 42 becomes "00000042". The zero padding makes the name sort in
            // OfflineDataFromFile follow numeric order for counts of up to eight digits.
            String fileName = new DecimalFormat("00000000").format(SocketCount);
            // The object takes precedence over the XML. An object of any other subtype returns
            // without writing, and if both are null nothing is written.
            if (indexObject != null) {
                if (indexObject instanceof ObjectForIndex) {
                    fileName += ".queue";
                } else if (indexObject instanceof ObjectForDelete) {
                    fileName += ".del";
                } else if (indexObject instanceof ObjectForFixFieldUpdate) {
                    fileName += ".fix";
                } else {
                    return;
                }
                wFile = new File(pfile, fileName);
                indexObject.setObjectToFile(wFile);
            } else if (requestXML != null) {
                fileName += ".xml";
                wFile = new File(pfile, fileName);
                FileUtil.String2File(requestXML, wFile, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SendObjectFromQueue() {
        File pfile = new File(IN2DORProperties.m_szCloneQueueDir);
        File[] serverList = pfile.listFiles();
        if (serverList == null) {
            LogUtil.log(LogUtil.INFO, "CLONE_QUEUE_DIR does's not exist. check in2dor.ini file.");
            return;
        }
        LogUtil.log(LogUtil.INFO, "Check Clone Queue Directory");
        for (int i = 0; i < serverList.length; i++) {
            if (serverList[i].isDirectory()) {
                // Turns a queue directory name back into IP and port. Names without exactly one
                // "@" are skipped. A non-numeric port throws NumberFormatException, which is not
                // caught here and ends the scan.
                String[] sp = serverList[i].getName().split("\\@");
                if (sp.length == 2) {
                    String Ip = sp[0].replaceAll("\\_", "\\.");
                    int Port = Integer.parseInt(sp[1]);
                    OfflineDataFromFile(Ip, Port);
                }
            }
        }
        LogUtil.log(LogUtil.INFO, "Check Clone Queue complete");
    }

    /**
     * Returns true when the server has no queue directory or every queued file was sent. It stops
     * at the first failure and leaves that file and all later ones for the next attempt.
     */
    private static boolean OfflineDataFromFile(String Ip, int Port) {
        boolean SendOk = true;
        String ServerFilePath = Ip.replaceAll("\\.", "\\_") + "@" + Integer.toString(Port);
        File pfile = new File(IN2DORProperties.m_szCloneQueueDir, ServerFilePath);

        try {
            File[] listf = pfile.listFiles();
            if (listf == null) {
                return SendOk;
            }
            // Sorts by path, so the lowest socket count is sent first.
            java.util.Arrays.sort(listf);
            for (int i = 0; i < listf.length; i++) {
                if (listf[i].isFile()) {
                    OfflineDataObject offDataObject = null;
                    String requestXML = null;
                    String FunctionName = null;
                    LogUtil.log(LogUtil.DEBUG, "setup the offlineCloneIndex from " + listf[i].getName());
                    // The checks match the suffix anywhere after the first character, e.g.
                    // "00000042.queue", and they are tried in this order.
                    if (listf[i].getName().indexOf(".queue") > 0) {
                        offDataObject = new ObjectForIndex();
                        FunctionName = "GeneralIndex";
                    } else if (listf[i].getName().indexOf(".del") > 0) {
                        offDataObject = new ObjectForDelete();
                        FunctionName = "GeneralDelete";
                    } else if (listf[i].getName().indexOf(".fix") > 0) {
                        offDataObject = new ObjectForFixFieldUpdate();
                        FunctionName = "FixFieldUpdate";
                    } else if (listf[i].getName().indexOf(".xml") > 0) {
                        requestXML = FileUtil.File2String(listf[i], "UTF-8");
                    } else {
                        continue;
                    }
                    if (offDataObject == null && requestXML == null) {
                        continue;
                    }
                    if (offDataObject != null) {
                        offDataObject.JustLoadDataFromFile(listf[i]);
                    }
                    boolean returnFlag = SendCommand(Ip, Port, CloneProperties.mConnectionTimeOut, CloneProperties.mReadTimeOut, CloneProperties.mSoLingerTime, requestXML, offDataObject, FunctionName);
                    if (returnFlag) {
                        // A file is removed only after its send succeeds; the result of delete is
                        // not checked.
                        listf[i].delete();
                    } else {
                        SendOk = false;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return SendOk;
    }

}

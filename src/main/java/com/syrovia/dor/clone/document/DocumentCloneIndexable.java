/*
 * Base for one request to a remote server: the constructor configures a socket client, and run
 * builds the payload, sends head and body, and parses the return flag from the XML reply. Failures
 * are stored rather than thrown, so callers call run and then check getException, getReturnFlag
 * and getResponseXML.
 */
package com.syrovia.dor.clone.document;

import com.syrovia.WorkDefine.Socket.SimpleSocketClient;
import com.syrovia.WorkDefine.XmlDataGenerator;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public abstract class DocumentCloneIndexable {

    protected Exception ProcessException = null;
    protected String responseXML = null;
    protected SimpleSocketClient Sender = null;
    protected byte[] head = null;
    protected byte[] body = null;
    /**
     * Stays false unless a reply was received and parsed.
     */
    protected boolean ReturnFlag = false;

    public DocumentCloneIndexable(
            String ServerIp,
            int ServerPort,
            int socketConnTimeOut,
            int socketReadTimeOut,
            int SoLingerTime) {
        Sender = new SimpleSocketClient(ServerIp, ServerPort);
        Sender.setTimeOut(socketConnTimeOut, socketReadTimeOut);
        Sender.setLinger(SoLingerTime);
    }

    public void run() {
        try {
            MakeData();
            if (ProcessException != null) {
                throw ProcessException;
            }

            Sender.NewSender();
            Sender.sendCommand(head, body);
            responseXML = Sender.getResponse().toString();

            ReturnFlag = XmlDataGenerator.parseReturnFlag(responseXML);
        } catch (ConnectException ce) {
            ProcessException = new Exception(ce.getMessage() + "(" + Sender.getIp() + ":" + Integer.toString(Sender.getPort()) + ")");
        } catch (SocketTimeoutException te) {
            ProcessException = new Exception(te.getMessage() + "(" + Sender.getIp() + ":" + Integer.toString(Sender.getPort()) + ")");
        } catch (Exception e) {
            ProcessException = e;
        }
    }

    public Exception getException() {
        return (ProcessException);
    }

    public String getResponseXML(

    ) {
        return (responseXML);
    }

    public boolean getReturnFlag(

    ) {
        return (ReturnFlag);
    }

    public abstract void MakeData();

}

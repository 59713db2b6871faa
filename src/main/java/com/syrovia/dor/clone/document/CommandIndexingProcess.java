/*
 * Sends a caller-supplied XML request to a remote server as UTF-8 bytes.
 */
package com.syrovia.dor.clone.document;

public class CommandIndexingProcess extends DocumentCloneIndexable {

    private String requestXML = null;

    public CommandIndexingProcess(
            String ServerIp,
            int ServerPort,
            int socketConnTimeOut,
            int socketReadTimeOut,
            int SoLingerTime,
            String requestXML) {
        super(ServerIp, ServerPort, socketConnTimeOut, socketReadTimeOut, SoLingerTime);
        this.requestXML = requestXML;
    }

    @Override
    public void MakeData() {
        // head stays null here. A null requestXML makes getBytes throw, and the error is kept for
        // run to rethrow.
        try {
            body = requestXML.getBytes("UTF-8");
        } catch (Exception e) {
            ProcessException = e;
        }
    }
}

/*
 * Batches protobuf index entries into one mgIndex list and sends them to a server in a single
 * "MINDEX" call over an NRPC client. A caller starts a list with newDocument (the constructor
 * already does this), may set a thread count, adds entries, sets the server address, then calls
 * addDocument. The outcome of that call stays readable through the last-error getters until the
 * next call.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.pb.message.protoIndex;
import com.syrovia.dor.api.common.pb.message.protoMultiIndex;
import com.syrovia.nrpc.client.NRPCClient;
import com.syrovia.nrpc.client.NRPCClientMap;
import com.syrovia.nrpc.client.Response;

public class IN2FastMultiIndexer {
    /**
     * Static, so every instance shares it; each addDocument asks it for a client to that
     * instance's address.
     */
    private static final NRPCClientMap TransClientMap = new NRPCClientMap();

    private String serverIp;
    private int serverPort;

    private protoMultiIndex.mgMIndex.Builder requestData;
    private String ErrorMessage;
    private int ErrorCode;

    public IN2FastMultiIndexer() {
        newDocument();
    }

    public void setThreadCount(int MaxThread) {
        requestData.setThread(MaxThread);
    }

    public void newDocument() {
        requestData = protoMultiIndex.mgMIndex.newBuilder();
    }

    public int getDocumentCount() {
        return requestData.getListCount();
    }

    public void add(protoIndex.mgIndex.Builder indexObject) {
        requestData.addList(indexObject);
    }

    public void setServer(String serverIp, int serverPort) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    public String getLastErrorMessage() {
        return ErrorMessage;
    }

    public int getLastErrorCode() {
        return ErrorCode;
    }

    /**
     * The builder is not reset here, so calling again resends the same list unless newDocument
     * comes between. A server reply sets code and reason as given, and only code 0 returns true;
     * any exception sets code -1 and the exception's message.
     */
    public boolean addDocument() {
        try {
            NRPCClient Transceiver = TransClientMap.connect(serverIp, serverPort);

            Response response = Transceiver.callProtoBuf("MINDEX", requestData);
            ErrorCode = response.errorCode();
            ErrorMessage = response.errorReason();
            if (ErrorCode == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ErrorCode = -1;
            ErrorMessage = e.getMessage();
            return false;
        }
    }

}

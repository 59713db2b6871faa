/*
 * Serves the "FieldUpdate" RPC by finding the index server that holds a document and sending it a
 * single field update. The RPC entry doExecute(request, responser) hands this handler, the request
 * and a fresh NullDataSet to WorkHandle.Excute.Run, then reports that data set to the responder.
 * The long-id doExecute is the WorkHandle side of the same handler. It looks up the server in the
 * broker-wide DOCIDMapper by index and key term, configures an IN2StdFieldUpdater with it, and
 * records any failure as error -1 on the output. The log hooks write start, end and error lines to
 * the broker log.
 */
package com.syrovia.indexmanager.indexbroker.Work.FieldUpdate;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.Work.FieldUpdate.FieldUpdateDataSetInput;
import com.syrovia.dor.api.IN2StdFieldUpdater;
import com.syrovia.indexmanager.docidmanager.DOCIDMapper;
import com.syrovia.indexmanager.indexbroker.server.IndexBroker;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

public class FieldUpdateHandler extends AbstractHandler<FieldUpdateDataSetInput, NullDataSet> implements WorkHandle {
    @Override
    public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
        FieldUpdateDataSetInput request = (FieldUpdateDataSetInput) Input;
        DOCIDMapper mapper = IndexBroker.getInstance().getDocidMapper();

        KeyTerm Key = new KeyTerm(request.getKeyField(), request.getKeyValue());
        ServerInfo sinfo = mapper.getServerInfomation(request.getIndex(),Key);
        // If the mapper knows no server for the key, nothing is sent and Output gets an error with
        // code -1.
        if(sinfo != null) {
            IN2StdFieldUpdater updater = new IN2StdFieldUpdater();
            updater.setServer(sinfo.ServerIp,sinfo.ServerPort);
            updater.setIndex(request.getIndex());
            updater.setKey(request.getKeyField(),request.getKeyValue());

            // A binary value takes precedence, so the text value is ignored whenever a binary one
            // is present.
            if(request.getUpdateBinaryValue() != null) {
                updater.setUpdateData(request.getUpdateField(),request.getUpdateBinaryValue());
            } else {
                updater.setUpdateData(request.getUpdateField(),request.getUpdateValue());
            }

            // Only update()'s boolean is checked; its last error message is stored with code -1,
            // the same code used for a missing server.
            if(!updater.update()) {
                Output.setError(-1,updater.getLastErrorMessage());
            }
        } else {
            Output.setError(-1,"No server found for key " + request.getKeyField() + "=" + request.getKeyValue() + " in index " + request.getIndex());
        }
    }

    @Override
    protected void doExecute(FieldUpdateDataSetInput request, AbstractResponser<NullDataSet> responser) {
        NullDataSet ResultInfo = new NullDataSet();
        // The responder's request id is passed on so the start and end log lines carry it.
        WorkHandle.Excute.Run(responser.getRequestID(),this,request,ResultInfo);
        responser.onResponse(ResultInfo);
        // onResponse is called even on error; a failed update then also gets onFailure with the
        // stored code and message, in that order.
        if(!ResultInfo.isOK()) responser.onFailure(ResultInfo.getErrorCode(),ResultInfo.getErorrMessage());
    }

    protected void registerHandler(AbstractHandlers handler) {
        // Clients must call this exact RPC name.
        handler.registerRPCHandler("FieldUpdate", this);
    }

    @Override
    public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
        LogUtil.IndexBroker.error(ErrorMessage);
    }
    @Override
    public void EndLog(long RequestID, long RunTime) {
        LogUtil.IndexBroker.info("[" + RequestID + "] Task Finished [" + RunTime + "ms]");
    }
    @Override
    public void StartLog(long RequestID, String FunctionName) {
        LogUtil.IndexBroker.info("[{}] Start {}",RequestID,FunctionName);
    }
}

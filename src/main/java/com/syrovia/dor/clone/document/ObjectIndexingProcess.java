/*
 * Serializes an OfflineDataObject and sends it to a remote server behind an 8-byte header that
 * names the indexing function.
 */
package com.syrovia.dor.clone.document;

import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.index.OfflineDataObject;

public class ObjectIndexingProcess extends DocumentCloneIndexable {

    private OfflineDataObject indexObject = null;
    private String FunctionName = null;

    public ObjectIndexingProcess(
            String ServerIp,
            int ServerPort,
            int socketConnTimeOut,
            int socketReadTimeOut,
            int SoLingerTime,
            OfflineDataObject indexObject,
            String FunctionName) {
        super(ServerIp, ServerPort, socketConnTimeOut, socketReadTimeOut, SoLingerTime);
        this.indexObject = indexObject;
        this.FunctionName = FunctionName;
    }

    @Override
    public void MakeData() {
        try {
            // The body is built first because the header records its length. If serialization
            // fails, head stays null and the exception is kept for run.
            body = indexObject.getObjectToByte();
            head = CloneProperties.MakeObjectIndexHeader(new byte[CloneProperties.HEAD_SIZE], this.FunctionName, this.body.length);
        } catch (Exception e) {
            ProcessException = e;
        }
    }
}

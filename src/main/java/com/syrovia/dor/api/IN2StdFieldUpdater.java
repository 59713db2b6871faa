/*
 * Updates stored field values of a document through the DORRunable base: set the index, a key
 * field and value, then the new value as a long or as bytes, and call update to run it. newUpdater
 * swaps in a fresh input data set so the next update starts empty. The direct handler returns a
 * NullDataSet, so update reports only success or failure.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.DORRunable;

public class IN2StdFieldUpdater extends DORRunable {
    private com.syrovia.dor.Work.FieldUpdate.FieldUpdateDataSetInput requestData = null;

    public IN2StdFieldUpdater() {
        newUpdater();
    }

    public void newUpdater() {
        init();
    }

    protected void init() {
        requestData = new com.syrovia.dor.Work.FieldUpdate.FieldUpdateDataSetInput();
        setRequestDataSet(requestData);
    }

    public void setDirectCommand() {
        setDirectCommand(new com.syrovia.dor.Work.FieldUpdate.FieldUpdateHandler(),
                new com.syrovia.WorkDefine.NullDataSet());
    }

    protected void reloadWorkDataSet() {
        requestData = (com.syrovia.dor.Work.FieldUpdate.FieldUpdateDataSetInput) getRequestDataSet();
    }

    public void setIndex(String IndexName) {
        requestData.setIndex(IndexName);
    }

    public void setKey(String KeyField, String KeyValue) {
        requestData.setKey(KeyField, KeyValue);
    }

    public void setUpdateData(String FieldName, long Value) {
        requestData.setUpdateData(FieldName, Value);
    }

    public void setUpdateData(String FieldName, byte[] Value) {
        requestData.setUpdateData(FieldName, Value);
    }

    public boolean update() {
        return Excute();
    }

}

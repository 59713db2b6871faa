/*
 * Deletes documents from an index through the DORRunable base: the caller names the index, sets a
 * whole IN2Query or adds field and value conditions, then calls DeleteDocument to run it. The
 * input data set is made by init, from the constructor or newQuery, and registered with the base.
 * The direct handler gets a NullDataSet as output, so the only result is the run's success flag.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.DORRunable;
import com.syrovia.dor.api.common.query.IN2Query;

public class IN2StdDeleter extends DORRunable {
    private com.syrovia.dor.Work.GeneralDelete.GeneralDeleteDataSetInput requestData = null;

    public void setDirectCommand() {
        setDirectCommand(new com.syrovia.dor.Work.GeneralDelete.GeneralDeleteHandler(),
                new com.syrovia.WorkDefine.NullDataSet());
    }

    protected void init() {
        requestData = new com.syrovia.dor.Work.GeneralDelete.GeneralDeleteDataSetInput();
        setRequestDataSet(requestData);
    }

    protected void reloadWorkDataSet() {
        requestData = (com.syrovia.dor.Work.GeneralDelete.GeneralDeleteDataSetInput) getRequestDataSet();
    }

    public IN2StdDeleter() {
        newQuery();
    }

    /**
     * Replaces the input data set, so index, query and conditions from an earlier delete do not
     * carry over.
     */
    public void newQuery() {
        init();
    }

    public void setCloseAtOnce(boolean bCloseAtOnce) {
        requestData.setCloseAtOnce(bCloseAtOnce);
    }

    public void setIndex(String indexName) {
        requestData.setIndex(indexName);
    }

    public String getIndex() {
        return requestData.getIndex();
    }

    public void setQuery(IN2Query query) {
        requestData.setIN2Query(query);
    }

    public void addQuery(String fieldName, String fieldValue) {
        requestData.addQuery(fieldName, fieldValue);
    }

    public boolean DeleteDocument() {
        return Excute();
    }

    /** 성공 : 1, 실패 : -1 */
    public int deleteDocument() {
        return DeleteDocument() ? 1 : -1;
    }

}

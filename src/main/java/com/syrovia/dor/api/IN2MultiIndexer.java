/*
 * Collects the request data sets of single-document indexers and runs them as one batch through
 * the DORRunable base once MaxThread of them have queued. addDocument queues one and, on a full
 * batch, runs it and starts a fresh data set; flush runs whatever is left. getIndexer followed by
 * the no-argument addDocument is the short path for filling and queuing one document.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.DORRunable;

public class IN2MultiIndexer extends DORRunable {
    private com.syrovia.dor.Work.GeneralIndex.MultiIndexDataSetInput requestData;
    private final int MaxThread;

    public IN2MultiIndexer(int MaxThread) {
        this.MaxThread = MaxThread;

        newDocument();
    }

    public void newDocument() {
        init();
    }

    protected void init() {
        requestData = new com.syrovia.dor.Work.GeneralIndex.MultiIndexDataSetInput();
        requestData.setThreadNum(MaxThread);

        setRequestDataSet(requestData);
    }

    public void setDirectCommand() {
        setDirectCommand(new com.syrovia.dor.Work.GeneralIndex.MultiIndexHandler(),
                new com.syrovia.WorkDefine.NullDataSet());
    }

    protected void reloadWorkDataSet() {
        requestData = (com.syrovia.dor.Work.GeneralIndex.MultiIndexDataSetInput) getRequestDataSet();
    }

    /**
     * With MaxThread 4, the first three calls only queue and return true; the fourth runs all
     * four. init follows Excute whatever the result, so a failed batch is dropped, not retried.
     * With MaxThread 0 or less every call runs at once.
     */
    public boolean addDocument(IN2StdIndexer indexer) {
        requestData.add((com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput) indexer.getRequestDataSet());
        if (requestData.getIndexObjectList().size() < MaxThread)
            return true;

        boolean result = Excute();
        init();
        return result;
    }

    private IN2StdIndexer lastIndexer = null;

    /** Gives a new indexer to fill; addDocument() then queues it. */
    public IN2StdIndexer getIndexer() {
        lastIndexer = new IN2StdIndexer();
        return lastIndexer;
    }

    /**
     * getIndexer must come first, since lastIndexer starts as null.
     */
    public boolean addDocument() {
        return addDocument(lastIndexer);
    }

    /**
     * Call this before dropping the object, or documents short of a full batch are never sent.
     */
    public boolean flush() {
        if (requestData.getIndexObjectList().size() == 0)
            return true;

        boolean result = Excute();
        init();
        return result;
    }
}

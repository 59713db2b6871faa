/*
 * Sends index maintenance commands (merge, optimize, replace, update with a delete list) through
 * the DORRunable base. One input data set is made by init and registered with the base; each
 * public operation writes its command into that data set and runs it at once, returning the run's
 * success flag. setDirectCommand pairs the index-manager handler with a NullDataSet as output, so
 * no operation here returns more than a boolean.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.DORRunable;

public class IN2IndexManager extends DORRunable {
    private com.syrovia.dor.Work.IndexManager.IndexManagerDataSetInput requestData = null;

    public IN2IndexManager() {
        newManager();
    }

    public void newManager() {
        init();
    }

    public void setDirectCommand() {
        setDirectCommand(new com.syrovia.dor.Work.IndexManager.IndexManagerHandler(),
                new com.syrovia.WorkDefine.NullDataSet());
    }

    protected void init() {
        requestData = new com.syrovia.dor.Work.IndexManager.IndexManagerDataSetInput();
        setRequestDataSet(requestData);
    }

    /**
     * Casts the data set the base holds back to the input type, so the field and the base refer to
     * the same object again.
     */
    protected void reloadWorkDataSet() {
        requestData = (com.syrovia.dor.Work.IndexManager.IndexManagerDataSetInput) getRequestDataSet();
    }

    private boolean runCommand() {
        return Excute();
    }

    /**
     * The two-argument form passes false for isDropSourceIndex, so the source indexes stay.
     */
    public boolean processMerge(String[] srcIndexNameList, String destIndexName) {
        return processMerge(srcIndexNameList, destIndexName, false);
    }

    public boolean processMerge(String[] srcIndexNameList, String destIndexName, boolean isDropSourceIndex) {
        requestData.setprocessMerge(srcIndexNameList, destIndexName, isDropSourceIndex);
        return runCommand();
    }

    /**
     * Passes false and the caller's segment limit; processOptimizeForDelete sends the same command
     * with true and -1 instead.
     */
    public boolean processOptimize(String srcIndexName, int MaxNumSegments) {
        requestData.setprocessOptimize(srcIndexName, false, MaxNumSegments);
        return runCommand();
    }

    public boolean processOptimizeForDelete(String srcIndexName) {
        requestData.setprocessOptimize(srcIndexName, true, -1);
        return runCommand();
    }

    public boolean replaceIndex(String sourceIndex, String targetIndex) {
        requestData.setprocessReplace(sourceIndex, targetIndex);
        return runCommand();
    }

    public boolean UpdateIndex(String sourceIndex, java.util.ArrayList<String> DelList) {
        requestData.setUpdateIndex(sourceIndex, DelList);
        return runCommand();
    }

}

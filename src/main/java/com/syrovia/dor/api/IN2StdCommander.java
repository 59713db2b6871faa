/*
 * Sends administrative and inspection commands to the engine through the DORRunable base, from
 * searcher locks and index drops to text analysis, index listings, documents and writer release.
 * Every operation writes one command into the single CommanderDataSetInput and calls runCommand;
 * commands that return data then read responseData. responseData is only set in reloadWorkDataSet,
 * so the reading methods rely on it having been refreshed by the run. Each method reports failure
 * in its own way: false, null, -1 or -2.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.Work.Commander.CommanderDataSetOutput;
import com.syrovia.dor.api.common.DORRunable;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexFileInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.ArrayList;

public class IN2StdCommander extends DORRunable {
    private com.syrovia.dor.Work.Commander.CommanderDataSetInput requestData;
    private com.syrovia.dor.Work.Commander.CommanderDataSetOutput responseData;

    public IN2StdCommander() {
        newQuery();
    }

    public void newQuery() {
        init();
    }

    public void setDirectCommand() {
        setDirectCommand(new com.syrovia.dor.Work.Commander.CommanderHandler(),
                new com.syrovia.dor.Work.Commander.CommanderDataSetOutput());
    }

    protected void init() {
        requestData = new com.syrovia.dor.Work.Commander.CommanderDataSetInput();
        setRequestDataSet(requestData);
    }

    protected void reloadWorkDataSet() {
        requestData = (com.syrovia.dor.Work.Commander.CommanderDataSetInput) getRequestDataSet();
        responseData = (com.syrovia.dor.Work.Commander.CommanderDataSetOutput) getResponseDataSet();
    }

    /**
     * Public so a caller can rerun whatever command is currently set in requestData.
     */
    public boolean runCommand() {
        return Excute();
    }

    public boolean LockSearcher(String indexPath, boolean lock) {
        requestData.setLockSearcher(indexPath, lock);
        return runCommand();
    }

    public boolean SocketLogSwitch(boolean start) {
        requestData.setSocketLogSwitch(start);
        return runCommand();
    }

    public boolean dropIndex(String indexname, String userID, String userPW) {
        requestData.setDropIndex(indexname, userID, userPW);
        return runCommand();
    }

    /**
     * Null when the run fails; otherwise the reply's return message is the analysis output.
     */
    public String analyzeText(String requeststring, String analyzer) {
        requestData.setMorphAnalysis(requeststring, analyzer);
        if (runCommand() == false)
            return null;
        return responseData.getReturnMessage();
    }

    /**
     * Lists with isIndexParentPath false, so the path names one index, and returns the first
     * entry, or null when the list is null or empty.
     */
    public IN2IndexInfo getIndexInfo(String indexpath, long attrib) {
        ArrayList<IN2IndexInfo> list = getlistIndex(indexpath, attrib, false);
        if (list == null || list.size() == 0)
            return null;
        return list.get(0);
    }

    public ArrayList<IN2IndexInfo> getlistIndex(String IndexParentPath, long attrib) {
        return getlistIndex(IndexParentPath, attrib, true);
    }

    private ArrayList<IN2IndexInfo> getlistIndex(String IndexPathOrName, long attrib, boolean isIndexParentPath) {
        // Masking with ~0L keeps every bit, so this is a zero check: attrib 0 returns null without
        // sending anything.
        if ((attrib & ~0L) == 0)
            return null;

        // 커멘드 생성
        requestData.setlistIndex(IndexPathOrName, attrib, isIndexParentPath);
        if (runCommand() == false)
            return null;

        return responseData.getListIndexOfDir();
    }

    /**
     * Turns the flag into the selector string "Indexed" or "NotIndexed" for getFieldNames.
     */
    public String[] getFieldNamesIndexedOrNot(String pwcsIndexPath, boolean bIndexed) {
        String pcsWhichField = "Indexed";
        if (bIndexed == false)
            pcsWhichField = "NotIndexed";

        return getFieldNames(pwcsIndexPath, pcsWhichField);
    }

    public String[] getFieldNames(String pwcsIndexPath, String pcsWhichField) {
        // 커멘드 생성
        requestData.setGetFieldNames(pwcsIndexPath, pcsWhichField);
        if (runCommand() == false)
            return null;

        CommanderDataSetOutput.oCls_GetFieldNamesOfIndex params = responseData.getGetFieldNamesOfIndexObj();

        // Copies the field list into a new array.
        String[] listFieldName = new String[params.getFieldNames().size()];
        for (int i = 0; i < params.getFieldNames().size(); i++)
            listFieldName[i] = params.getFieldNames().get(i);

        return listFieldName;
    }

    public IN2DocumentInfo getDocument(String pwcsIndexPath, long docNo, String[] plistField) {
        requestData.setGetDocumentOfIndex(pwcsIndexPath, docNo, plistField);
        if (runCommand() == false)
            return null;

        return responseData.getGetDocumentOfIndex();
    }

    /**
     * -2 when the run fails, else 1 or 0 from the reply; Boolean.parseBoolean is true only for
     * "true" in any letter case, so any other reply counts as not deleted.
     */
    public int isDocumentDeleted(String pwcsIndexPath, long docNo) {
        requestData.setisDocumentDeleted(pwcsIndexPath, docNo);
        if (runCommand() == false)
            return -2;

        boolean isDeleted = Boolean.parseBoolean(responseData.getReturnMessage());
        if (isDeleted)
            return 1;
        else
            return 0;
    }

    /**
     * -1 on failure; a reply that Long.parseLong cannot read throws NumberFormatException to the
     * caller.
     */
    public long getSearchAccumulation() {
        requestData.setSearchAccumulation();
        if (runCommand() == false)
            return -1;

        return Long.parseLong(responseData.getReturnMessage());
    }

    /**
     * Both one-argument methods delegate with bClose false, so commitIndexWriter and
     * releaseIndexWriter(indexName) send the same command.
     */
    public boolean commitIndexWriter(String indexName)
    {
        return releaseIndexWriter(indexName, false);
    }

    public boolean releaseIndexWriter(String indexName)
    {
        return releaseIndexWriter(indexName, false);
    }

    public boolean removeIndexSearcher(String indexPath)
    {
        requestData.setremoveIndexSearcher(indexPath);
        return runCommand();
    }

    public boolean updateSortField(String indexpath, String field, String type, long[] gids, String[] values)
    {
        requestData.setupdateSortField(indexpath, field, type, gids, values);
        return runCommand();
    }

    public IN2IndexFileInfo getFileListOfIndex(String indexPath)
    {
        requestData.setGetFileListOfIndex(indexPath);
        if (runCommand() == false)
            return null;
        return responseData.getGetFileListOfIndex();
    }

    public boolean releaseIndexWriter(String indexName, boolean bClose)
    {

        requestData.setreleaseIndexWriter(indexName, bClose);
        return runCommand();
    }

    public boolean clearSearchCache()
    {
        requestData.setclearSearchCache();
        return runCommand();
    }

    public boolean ReloadClusteringEngine()
    {
        requestData.setReloadClusteringEngine();
        return runCommand();
    }

    public boolean TerminateServer() {
        requestData.setTerminateServer();
        return runCommand();
    }

    public boolean SynchIndex(String indexName) {
        requestData.setSynchIndex(indexName);
        return runCommand();
    }

}

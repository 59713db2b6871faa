/*
 * Builds and runs a similarity search through the SearchObject base: the caller describes a
 * central document or central fields, sets field weights and what to return, calls searchDocument,
 * then reads results from the output data set. The request lives in one SimSearchDataSetInput made
 * by init and handed to super.init; newQuery replaces it for the next search. The result getters
 * read responseData, which is only assigned in reloadWorkDataSet, so they depend on that having
 * run after the search.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.SearchObject;

public class IN2SimSearcher extends SearchObject {
    private com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput requestData = null;
    /**
     * Null until reloadWorkDataSet assigns it; every result getter dereferences it.
     */
    private com.syrovia.dor.Work.SimSearch.SimSearchDataSetOutput responseData = null;

    public IN2SimSearcher() {
        newQuery();
    }

    public void newQuery() {
        init();
    }

    /**
     * Pairs the handler with a real SimSearchDataSetOutput rather than a NullDataSet, since search
     * results come back in it.
     */
    public void setDirectCommand() {
        setDirectCommand(new com.syrovia.dor.Work.SimSearch.SimSearchHandler(),
                new com.syrovia.dor.Work.SimSearch.SimSearchDataSetOutput());
    }

    protected void init() {
        requestData = new com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput();
        super.init(requestData);
    }

    protected void reloadWorkDataSet() {
        requestData = (com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput) getRequestDataSet();
        responseData = (com.syrovia.dor.Work.SimSearch.SimSearchDataSetOutput) getResponseDataSet();
    }

    public void setCentralDoc(String indexName, String KeyField, String KeyValue, boolean OmitThisDoc) {
        requestData.setCentralDoc(indexName, KeyField, KeyValue, OmitThisDoc);
    }

    public void addSimFieldWeight(String FieldName, float weight) {
        requestData.addSimFieldWeight(FieldName, weight);
    }

    /**
     * A central field is given either as ready features in a String[][] or, in the next overload,
     * as sources to analyze with a language, options and a feature cap.
     */
    public void addCentralField(String FieldName, String[][] Feature) {
        requestData.addCentralField(FieldName, Feature);
    }

    public void addCentralField(String FieldName, String Lang, String[] Sources, String[] Options,
            int MaxFeatureSize) {
        requestData.addCentralField(FieldName, Lang, Sources, Options, MaxFeatureSize);
    }

    /**
     * Highlight, paging and return-field settings all go to the input's IN2Return part; this one
     * passes back that part's boolean result.
     */
    public boolean setHighlightTag(String head, String tail) {
        return requestData.getIN2Return().setHighlightTag(head, tail);
    }

    /**
     * highlight 하고 싶은 키워드문자열을 입력한다.
     * @param keywords 하이라이트 하고 싶은 키워드문자열
     */
    public void addForceHighlight(String keywords) {
        // Same as the two-argument form with omit set to false.
        addForceHighlight(keywords, false);
    }

    public void addForceHighlight(String keywords, boolean omit) {
        requestData.getIN2Return().addForceHighlight(keywords, omit);
    }

    public void setReturnPositionCount(int startPos, int retCount) {
        requestData.getIN2Return().setReturnPositionCount(startPos, retCount);
    }

    public void addReturnField(String[] fieldName) {
        requestData.getIN2Return().addReturnField(fieldName);
    }

    public void addReturnField(String fieldName, boolean highlight) {
        // Same as the three-argument form with Length -1.
        requestData.getIN2Return().addReturnField(fieldName, highlight, -1);
    }

    public void addReturnField(String fieldName, boolean highlight, int Length) {
        requestData.getIN2Return().addReturnField(fieldName, highlight, Length);
    }

    public boolean setMergedReturnField(String aliasOfMergedFieldName, int returnChars, String[] fieldNames) {
        return requestData.getIN2Return().setMergedReturnField(aliasOfMergedFieldName, returnChars, fieldNames);
    }

    public boolean searchDocument() {
        return Excute();
    }

    /**
     * Reads the search count, while getDocumentCount reads the current count from the same result
     * object.
     */
    public long getTotalDocumentCount() {
        return responseData.getIN2Result().getSearchCount();
    }

    public long getDocumentCount() {
        return responseData.getIN2Result().getCurrCount();
    }

    public String[] getReturnFieldNames() {
        return responseData.getIN2Result().getReturnFieldNames();
    }

    public String getValueInDocument(int documentIndex, String fieldName) {
        return responseData.getIN2Result().getValueInDocument(documentIndex, fieldName);
    }
    
}

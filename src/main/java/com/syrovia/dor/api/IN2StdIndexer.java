package com.syrovia.dor.api;

import com.syrovia.dor.api.common.DORRunable;
import com.syrovia.dor.api.common.GeoPoint;
import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.OffsetString;

import java.util.List;

/**
 * Builds one document. addDocument sends it, and IN2MultiIndexer takes it through
 * getRequestDataSet. The request is not reset after sending, so call newDocument between documents
 * or fields pile up.
 */
public class IN2StdIndexer extends DORRunable {
    private com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput requestData;

    public IN2StdIndexer() {
        newDocument();
    }

    /**
     * Replaces the request, dropping the index name, boost, sources, fields and update query.
     */
    public void newDocument() {
        init();
    }

    public void setDirectCommand() {
        setDirectCommand(new com.syrovia.dor.Work.GeneralIndex.GeneralIndexHandler(),
                new com.syrovia.WorkDefine.NullDataSet());
    }

    protected void init() {
        requestData = new com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput();
        setRequestDataSet(requestData);
    }

    protected void reloadWorkDataSet() {
        requestData = (com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput) getRequestDataSet();
    }

    public void setIndex(String indexName) {
        requestData.setIndex(indexName);
    }

    public String getIndex() {
        return requestData.getIndex();
    }

    public void setBoost(float documentBoost) {
        requestData.setBoost(documentBoost);
    }

    public boolean addDocument() {
        return Excute();
    }

    public void setCloseAtOnce(boolean bCloseAtOnce) {
        requestData.setCloseAtOnce(bCloseAtOnce);
    }

    public void addSource(String sourceID, String data, String docType) {
        // UseWordSpace defaults to false.
        addSource(sourceID, data, docType, false);
    }

    /**
     * sourceID 로 분석될 문자열(data)을 추가한다.
     * @param sourceID 문자열을 담을 소스 id
     * @param data indexing 할 문자열
     * @param docType 문자열의 문서 타입
     */
    public void addSource(String sourceID, String data, String docType, boolean UseWordSpace) {
        requestData.addSource(sourceID, data, docType, UseWordSpace);
    }

    /**
     * sourceID 로 분석될 파일명(AbsolutePath)을 추가한다.
     * @param sourceID 문자열을 담을 소스 id
     * @param AbsolutePath 로딩할 파일의 절대 경로
     */
    public void addSourceFile(String sourceID, String AbsolutePath) {
        addSourceFile(sourceID, AbsolutePath, false);
    }

    /**
     * sourceID 로 분석될 파일명(AbsolutePath)을 추가한다.
     * @param sourceID 문자열을 담을 소스 id
     * @param AbsolutePath 로딩할 파일의 절대 경로
     * @param UseWordSpace 분석할때 공백을 포함하도록 하는 옵션
     */
    public void addSourceFile(String sourceID, String AbsolutePath, boolean UseWordSpace) {
        requestData.addSourceFile(sourceID, AbsolutePath, UseWordSpace);
    }

    /** fileName is not sent: the server reads the file from AbsolutePath. */
    public void addSourceFile(String sourceID, String AbsolutePath, String fileName) {
        addSourceFile(sourceID, AbsolutePath, false);
    }

    public void addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore) {
        // The default field boost is 1.0.
        addFieldFTR(fieldName, sourceIDs, analyzer, bIndex, bStore, 1.f);
    }

    public void addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore,
            float boost) {
        requestData.addFieldFTR(fieldName, sourceIDs, analyzer, bIndex, bStore, boost);
    }

    public void addNumericField(String fieldName, NumericData fieldValue, boolean bIndex, boolean bStore) {
        // This field is added with the caller's own index and store flags.
        requestData.addNumericField(fieldName, fieldValue, bIndex, bStore);
    }

    public void addFieldVector(String fieldName, String Lang, String sourceIDs, String VectorIndex, String TermField,
            String ScoreField) {
        requestData.addFieldVector(fieldName, Lang, sourceIDs, VectorIndex, TermField, ScoreField);
    }

    public void addUpdateableField(String fieldName, long fieldValue) {
        requestData.addUpdateableField(fieldName, fieldValue);
    }

    public void addUpdateableField(String fieldName, byte[] fieldValue) {
        requestData.addUpdateableField(fieldName, fieldValue);
    }

    public void addTaxonomyField(String fieldName, String fieldValue) {
        // A flat facet with one value, sent as hierarchical false.
        requestData.addFacetField(fieldName, false, fieldValue);
    }

    public void addHierarchicalTaxonomyField(String fieldName, String[] fieldValue) {
        // A hierarchical facet whose array elements form the path, sent as hierarchical true.
        requestData.addFacetField(fieldName, true, fieldValue);
    }

    public void setFieldDOR(String sourceID) {
        requestData.setFieldDOR(sourceID);
    }

    public void addFieldDOR(String sourceID) {
        setFieldDOR(sourceID);
    }

    /** A fixed field (SHORT, INT or LONG) is an in-place updateable field. */
    public boolean addFieldFixed(String fieldName, String fieldValue, String fieldType) {
        if (fieldName == null || fieldName.length() == 0 || fieldValue == null || fieldValue.length() == 0
                || !("SHORT".equals(fieldType) || "INT".equals(fieldType) || "LONG".equals(fieldType)))
            return false;
        try {
            addUpdateableField(fieldName, Long.parseLong(fieldValue.trim()));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData) {
        // Passes maxFeature 0, no NE stream and null NE_Fields.
        requestData.addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, 0, false, null);
    }

    /**
     * 토픽모델링 필드를 사용한다.
     * sourceIDs 로 표시된 문자열들을 형태소분석기(Language)를 이용해 단어를 추출한 다음,
     * 추출된 단어들을 바탕으로 토픽 정보를 인덱싱한다.
     * @param FieldName 토픽모델링 정보를 save 할 field name
     * @param Language 토픽모델링에 사용할 형태소분석기 언어
     * @param sourceIDs 토픽모델링 분석에 사용할 문자열의 소스 id list
     * @param bSaveTopicRankData topicrank 값을 저장할지 여부
     * @param maxFeature 추출할 토픽(키워드)의 최대 갯수(maxFeature)
     */
    public void addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData,
            int maxFeature) {
        // NE stream saving stays off, so NE_Fields is null.
        requestData.addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, maxFeature, false, null);
    }

    /**
     * 토픽모델링 필드를 사용한다.
     * sourceIDs 로 표시된 문자열들을 형태소분석기(Language)를 이용해 단어를 추출한 다음,
     * 추출된 단어들을 바탕으로 토픽 정보를 인덱싱한다.
     * 추출과정에서 inText 스트림을 NE 형태로 분석하고, 분석정보에 필드 세팅을 오버라이드 하고 싶은 정보를 추가한다.
     * @param FieldName 토픽모델링 정보를 save 할 field name
     * @param Language 토픽모델링에 사용할 형태소분석기 언어
     * @param sourceIDs 토픽모델링 분석에 사용할 문자열의 소스 id list
     * @param bSaveTopicRankData topicrank 값을 저장할지 여부
     * @param maxFeature 추출할 토픽(키워드)의 최대 갯수(maxFeature)
     * @param bSaveNEStream TMS 분석과정에서 inText 스트림을 NE 형태로 분석하고, 해당 스트림을 저장할지 여부
     * @param NE_Fields bSaveNEStream = TRUE 일 경우 NE 분석정보에 Field 세팅을 오버라이드 하고 싶은 정보를 추가한다.
     */
    public void addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData,
            int maxFeature, boolean bSaveNEStream, String NE_Fields) {
        requestData.addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, maxFeature, bSaveNEStream,
                NE_Fields);
    }

    public void setUpdateQuery(String KeyFieldName, String fieldValue) {
        requestData.setUpdateQuery(KeyFieldName, fieldValue);
    }

    public void addWeightedTermIndex(String FieldName, String[][] WeightedTermList) {
        // The same call as addSimilarityWeightedTermIndex, but with the similarity flag false.
        requestData.addWeightedTermIndex(FieldName, WeightedTermList, false);
    }

    public void addSimilarityWeightedTermIndex(String FieldName, String[][] WeightedTermList) {
        // The similarity flag is true here.
        requestData.addWeightedTermIndex(FieldName, WeightedTermList, true);
    }

    public void addOffsetTermIndex(String FieldName, OffsetString termList) {
        requestData.addOffsetTermIndex(FieldName, termList);
    }

    public void addSpaceTermTokenIndex(String FieldName, List<String> termList) {
        requestData.addSpaceTermIndex(FieldName, termList);
    }

    public void setDuplicateField(String sourceIDs, String Language) {
        requestData.setDuplicateField(sourceIDs, Language);
    }

    /**
     * Varargs, so a call with no points passes an empty array rather than null.
     */
    public void setGeospatial(GeoPoint... points) {
        requestData.setGeoSpatial(points);
    }
}

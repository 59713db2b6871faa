/*
 * Builds one protobuf mgIndex message per document and sends it to an indexing server over NRPC.
 * newDocument, which the constructor also calls, starts an empty builder. The add methods append
 * repeated sub-messages such as sources, files, fields, facets, TMS and weighted terms, while the
 * set methods replace single ones such as the update query, duplicate check, DOR source and geo
 * points. addDocument sends the builder as an "INDEX" call to the address given by setServer and
 * records the server's code and reason. addDocument does not reset the builder, so newDocument
 * must be called between documents or repeated entries pile up.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.api.common.GeoPoint;
import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.OffsetString;
import com.syrovia.dor.api.common.pb.message.protoIndex;
import com.syrovia.nrpc.client.NRPCClient;
import com.syrovia.nrpc.client.NRPCClientMap;
import com.syrovia.nrpc.client.Response;

public class IN2FastIndexer {
	/**
	 * Values matched by addSource's docType; any other string is sent as TEXT.
	 */
	public static final String SOURCE_TYPE_TEXT = "TEXT";
	public static final String SOURCE_TYPE_HTML = "HTML";
	public static final String SOURCE_TYPE_DORXML = "DORXML";

	public static final String TOKENIZER_TERM = "TERM";
	public static final String TOKENIZER_TERMS = "TERMS";
	public static final String TOKENIZER_TOKENS = "TOKENS";
	public static final String TOKENIZER_BIGRAM = "BIGRAM";
	public static final String TOKENIZER_UNIGRAM = "UNIGRAM";
	public static final String TOKENIZER_KOR_BIGRAM = "KOR_BIGRAM";
	public static final String TOKENIZER_KOR = "KOR";
	public static final String TOKENIZER_KOR_TOPIC = "KOR_TOPIC";
	public static final String TOKENIZER_JPN_BIGRAM = "JPN_BIGRAM";
	public static final String TOKENIZER_JPN = "JPN";
	public static final String TOKENIZER_ENG_BIGRAM = "ENG_BIGRAM";
	public static final String TOKENIZER_ENG = "ENG";
	public static final String TOKENIZER_CHI_BIGRAM = "CHI_BIGRAM";
	public static final String TOKENIZER_CHI = "CHI";

	public static final String GENERIC_TYPE_INTEGER = "int";
	public static final String GENERIC_TYPE_LONG = "long";
	public static final String GENERIC_TYPE_FLOAT = "float";
	public static final String GENERIC_TYPE_DOUBLE = "double";

	public static final String SORT_STRING = "STRING";
	public static final String SORT_SCORE = "SCORE";
	public static final String SORT_DOC = "DOC";
	public static final String SORT_HUGE_STRING = "HUGE_STRING";
	public static final String SORT_GEO = "GEO_DISTANCE";

	public static final String FEATURE_INDEX = "INDEX";
	public static final String FEATURE_DEFAULT = "FEATURE";
	public static final String FEATURE_TOKEN = "TOKEN";
	public static final String FEATURE_WEIGHTED = "WEIGHTED";
	public static final String FEATURE_TRINDEX = "TRINDEX";

	/**
	 * Static, so every instance shares one client map; each addDocument connects through it with
	 * that instance's server address.
	 */
	private static final NRPCClientMap TransClientMap = new NRPCClientMap();
	/**
	 * Holds the current document; only newDocument replaces it.
	 */
	private protoIndex.mgIndex.Builder requestData;
	private String serverIp;
	private int serverPort;
	/**
	 * Both error fields are written by every addDocument; before the first call the code is 0 and
	 * the message null.
	 */
	private String ErrorMessage;
	private int ErrorCode;

	public IN2FastIndexer() {
		newDocument();
	}

	/**
	 * build() gives a message snapshot, and the builder keeps accepting changes afterwards.
	 */
	public protoIndex.mgIndex getIndexObjet() {
		return requestData.build();
	}

	public void newDocument() {
		requestData = protoIndex.mgIndex.newBuilder();
	}

	public void setServer(String serverIp, int serverPort) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	public void setIndex(String indexName) {
		requestData.setIndexname(indexName);
	}

	public String getIndex() {
		return requestData.getIndexname();
	}

	public void setBoost(float documentBoost) {
		requestData.setBoost(documentBoost);
	}

	/**
	 * Exceptions from connecting or calling are caught and turned into a false result, so failures
	 * show up only through the return value and the error getters.
	 */
	public boolean addDocument() {

		NRPCClient Transceiver;
		try {
			Transceiver = TransClientMap.connect(serverIp, serverPort);
			Response response = Transceiver.callProtoBuf("INDEX", requestData);
			// A server code of 0 means success; any other code returns false and keeps the
			// server's reason.
			ErrorCode = response.errorCode();
			ErrorMessage = response.errorReason();
			if (ErrorCode == 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			// Any exception here is recorded as code -1; e.getMessage() may be null.
			ErrorCode = -1;
			ErrorMessage = e.getMessage();
			return false;
		}
	}

	public String getLastErrorMessage() {
		return ErrorMessage;
	}

	public int getLastErrorCode() {
		return ErrorCode;
	}

	public void setCloseAtOnce(boolean bCloseAtOnce) {
		requestData.setClose(bCloseAtOnce);
	}

	public void addSource(String sourceID, String data, String docType) {
		addSource(sourceID, data, docType, false);
	}

	public void addSource(String sourceID, String data, String docType, boolean UseWordSpace) {

		protoIndex.mgIndex.mgSourceStr.Builder builderForValue = protoIndex.mgIndex.mgSourceStr.newBuilder();
		protoIndex.mgIndex.mgSourceStr.TYPE type = protoIndex.mgIndex.mgSourceStr.TYPE.TEXT;

		// The match is exact and case-sensitive: "html" stays TEXT, and a null docType throws
		// NullPointerException.
		if (docType.equals(SOURCE_TYPE_HTML))
			type = protoIndex.mgIndex.mgSourceStr.TYPE.HTML;
		else if (docType.equals(SOURCE_TYPE_DORXML))
			type = protoIndex.mgIndex.mgSourceStr.TYPE.DORXML;

		builderForValue.setId(sourceID).setData(data).setType(type).setWordspace(UseWordSpace);
		requestData.addSource(builderForValue);
	}

	public void addSourceFile(String sourceID, String AbsolutePath) {
		addSourceFile(sourceID, AbsolutePath, false);
	}

	/**
	 * Only the path string goes into the message; the file is not opened or read here.
	 */
	public void addSourceFile(String sourceID, String AbsolutePath, boolean UseWordSpace) {

		protoIndex.mgIndex.mgSourceFile.Builder builderForValue = protoIndex.mgIndex.mgSourceFile.newBuilder();
		builderForValue.setId(sourceID).setPath(AbsolutePath).setWordspace(UseWordSpace);
		requestData.addFile(builderForValue);
	}

	public void addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore) {
		// Uses a field boost of 1.0f.
		addFieldFTR(fieldName, sourceIDs, analyzer, bIndex, bStore, 1.0f);
	}

	public void addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore,
			float boost) {
		protoIndex.mgIndex.mgFtr.Builder builderForValue = protoIndex.mgIndex.mgFtr.newBuilder();

		builderForValue.setName(fieldName).setId(sourceIDs).setAnalyzer(analyzer).setIndex(bIndex).setStore(bStore)
				.setBoost(boost);
		requestData.addFtr(builderForValue);
	}

	/**
	 * The number is sent as text in the declared type, so a value of 3.7 declared INT goes out as
	 * "3" via intValue. A DataType outside the four handled returns without adding the field.
	 */
	public void addNumericField(String fieldName, NumericData fieldValue, boolean bIndex, boolean bStore) {
		protoIndex.mgIndex.mgNumeric.Builder builderForValue = protoIndex.mgIndex.mgNumeric.newBuilder();
		String value = "";
		protoIndex.mgIndex.mgNumeric.TYPE type = protoIndex.mgIndex.mgNumeric.TYPE.INTEGER;

		Number v = fieldValue.getValue();

		if (fieldValue.getType() == NumericData.DataType.INT) {
			value = Integer.toString(v.intValue());
			type = protoIndex.mgIndex.mgNumeric.TYPE.INTEGER;
		} else if (fieldValue.getType() == NumericData.DataType.FLOAT) {
			value = Float.toString(v.floatValue());
			type = protoIndex.mgIndex.mgNumeric.TYPE.FLOAT;
		} else if (fieldValue.getType() == NumericData.DataType.DOUBLE) {
			value = Double.toString(v.doubleValue());
			type = protoIndex.mgIndex.mgNumeric.TYPE.DOUBLE;
		} else if (fieldValue.getType() == NumericData.DataType.LONG) {
			value = Long.toString(v.longValue());
			type = protoIndex.mgIndex.mgNumeric.TYPE.LONG;
		} else
			return;

		builderForValue.setName(fieldName).setData(value).setType(type).setIndex(bIndex).setStore(bStore);
		requestData.addNumeric(builderForValue);
	}

	public void addUpdateableField(String fieldName, long fieldValue) {
		protoIndex.mgIndex.mgUpdateable.Builder builderForValue = protoIndex.mgIndex.mgUpdateable.newBuilder();

		builderForValue.setName(fieldName).setValue(fieldValue);
		requestData.addUpdateable(builderForValue);
	}

	/**
	 * A flat facet: one value holding a single element, marked non-hierarchical.
	 */
	public void addTaxonomyField(String fieldName, String fieldValue) {
		protoIndex.mgIndex.mgFacet.Builder builderForValue = protoIndex.mgIndex.mgFacet.newBuilder();
		protoIndex.mgIndex.mgFacet.mgValue.Builder value = protoIndex.mgIndex.mgFacet.mgValue.newBuilder();

		value.addVal(fieldValue);
		builderForValue.setName(fieldName).addValue(value).setIsHierarchical(false);
		requestData.addFacet(builderForValue);
	}

	public void addHierarchicalTaxonomyField(String fieldName, String[] fieldValue) {
		protoIndex.mgIndex.mgFacet.Builder builderForValue = protoIndex.mgIndex.mgFacet.newBuilder();

		builderForValue = builderForValue.setName(fieldName).setIsHierarchical(true);

		// The elements form one path, in array order: {"A","B"} gives A/B.
		protoIndex.mgIndex.mgFacet.mgValue.Builder value = protoIndex.mgIndex.mgFacet.mgValue.newBuilder();
		for (String fv : fieldValue) {
			value.addVal(fv);
		}
		builderForValue.addValue(value);
		requestData.addFacet(builderForValue);
	}

	public void setFieldDOR(String sourceID) {
		requestData.setDor(sourceID);
	}

	/**
	 * Defaults are maxFeature 0, no NE stream and no NE field list.
	 */
	public void addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData) {
		addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, 0, false, null);
	}

	public void addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData,
			int maxFeature) {
		addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, maxFeature, false, null);
	}

	public void addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData,
			int maxFeature, boolean bSaveNEStream, String NE_Fields) {
		protoIndex.mgIndex.mgTMS.Builder builderForValue = protoIndex.mgIndex.mgTMS.newBuilder();

		builderForValue.setName(FieldName).setLang(Language).setId(sourceIDs).setRaw(bSaveTopicRankData).setFeature(maxFeature).setNe(bSaveNEStream);

		// NeStr is left unset for null, because protobuf setters throw on null.
		if (NE_Fields != null)
			builderForValue.setNeStr(NE_Fields);

		requestData.addTms(builderForValue);
	}

	/**
	 * This is a set, not an add, so only the last update query per document is kept.
	 */
	public void setUpdateQuery(String KeyFieldName, String fieldValue) {
		protoIndex.mgIndex.mgUpdateQuery.Builder builderForValue = protoIndex.mgIndex.mgUpdateQuery.newBuilder();

		builderForValue.setName(KeyFieldName).setValue(fieldValue);
		requestData.setUquery(builderForValue);
	}

	/**
	 * A row shorter than two elements throws ArrayIndexOutOfBoundsException, and columns past the
	 * second are ignored.
	 */
	public void addWeightedTermIndex(String FieldName, String[][] WeightedTermList) {
		protoIndex.mgIndex.mgWeightTerm.Builder builderForValue = protoIndex.mgIndex.mgWeightTerm.newBuilder().setName(FieldName);

		// each entry is stored as "term¤weight"
		for (int i = 0; i < WeightedTermList.length; i++)
			builderForValue.addValue(new StringBuilder().append(WeightedTermList[i][0]).append('¤')
					.append(WeightedTermList[i][1]).toString());

		requestData.addWterm(builderForValue);
	}

	public void addOffsetTermIndex(String FieldName, OffsetString termList) {

		protoIndex.mgIndex.mgOffsetTerm.Builder BuilderForValue = protoIndex.mgIndex.mgOffsetTerm.newBuilder();
		BuilderForValue.setName(FieldName).setSerialize(OffsetString.serialize(termList));

		requestData.addOterm(BuilderForValue);
	}

	/**
	 * Replaces any earlier duplicate setting for this document.
	 */
	public void setDuplicateField(String sourceIDs, String Language) {
		protoIndex.mgIndex.mgDupDoc.Builder builderForValue = protoIndex.mgIndex.mgDupDoc.newBuilder();

		builderForValue.setId(sourceIDs).setLang(Language);
		requestData.setDupdoc(builderForValue);
	}

	/**
	 * Each call replaces the whole geo sub-message, so all points for a document must go in one
	 * call; with no arguments an empty geo entry is set.
	 */
	public void setGeospatial(GeoPoint... points) {
		protoIndex.mgIndex.mgGeoSpatial.Builder builderForValue = protoIndex.mgIndex.mgGeoSpatial.newBuilder();

		for (GeoPoint pt : points) {
			protoIndex.mgIndex.mgGeoSpatial.mgPoint.Builder point = protoIndex.mgIndex.mgGeoSpatial.mgPoint
					.newBuilder();
			point.setX(pt.getX());
			point.setY(pt.getY());
			builderForValue.addPoint(point);
		}

		requestData.setGeo(builderForValue);
	}

}

/*
 * Collects everything one indexing request carries: the source texts and files, field definitions
 * that say how sources are analyzed and stored, and prebuilt term lists, numeric, updateable,
 * facet, geo and vector fields. Callers fill it through the add and set methods. Each one wraps
 * its arguments in one of the nested holder classes, then either appends it to a list or replaces
 * a single slot. The indexing handler reads the values back through the getters. Those getters
 * return the live collections, not copies. close() resets the sources, FTR and TMS lists, the DOR
 * field and the update query once a request has been handled.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.GeoPoint;
import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.OffsetString;
import com.syrovia.dor.util.SourceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GeneralIndexDataSetInput extends WorkDataSet {

	public GeneralIndexDataSetInput()
	{
		super();
		// FunctionName labels this work for the WorkDataSet base; the same "GeneralIndex" name is
		// used for RPC registration and for queuing clones in GeneralIndexHandler.
		this.FunctionName = "GeneralIndex";
	}
	
	/** 미리 분석한 Source */
	public Map<String, SourceItem> AnalyzedSource = null;
	public byte[] rawdata = null;
	
	/** 색인한 Document의 _id 값 */
	public String uid = null;
	
	/**
	 * One inline text source keyed by source_id. The constructor turns a null data into an empty
	 * string and a null doc_type into "TEXT", so those two getters never return null. source_id
	 * and the word-space flag are stored exactly as given.
	 */
	public final class SourceString {
		private String source_id;
		private String data = "";
		private String doc_type = "TEXT";
		private boolean wordspace;

		public SourceString(String source_id, String data, String doc_type, boolean UseWordSpace) {
			this.source_id = source_id;
			if (data != null)
				this.data = data;
			if (doc_type != null)
				this.doc_type = doc_type;
			this.wordspace = UseWordSpace;
		}

		public String getSourceId() {
			return this.source_id;
		}

		public String getData() {
			return this.data;
		}

		public String getDocType() {
			return this.doc_type;
		}
		
		public boolean getUseWordSpace() {
			return this.wordspace;
		}
	}
	
	/**
	 * Names a source by file path instead of inline text; unlike SourceString no defaults are
	 * applied, so any of its values may come back null.
	 */
	public final class SourceFile {
		private String source_id;
		private String absolutepath;
		private boolean wordspace;

		public SourceFile(String sourceID, String AbsolutePath, boolean UseWordSpace) {
			this.source_id = sourceID;
			this.absolutepath = AbsolutePath;
			this.wordspace = UseWordSpace;
		}

		public String getSourceID() {
			return this.source_id;
		}

		public String getAbsolutePath() {
			return this.absolutepath;
		}
		
		public boolean getUseWordSpace() {
			return this.wordspace;
		}
	}
	
	/**
	 * Describes one field built from the sources named in source_id, with its analyzer, index and
	 * store flags and boost; the constructor always overwrites the 1.0 initializer with its own
	 * argument.
	 */
	public final class FieldFtr {
		private String name;
		private boolean index;
		private boolean store;
		private String analyzer;
		private float boost = 1.0f;
		private String source_id;

		public FieldFtr(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore, float boost) {
			this.name = fieldName;
			this.index = bIndex;
			this.store = bStore;
			this.analyzer = analyzer;
			this.boost = boost;
			this.source_id = sourceIDs;
		}

		public String getName() {
			return this.name;
		}

		public boolean getbIndex() {
			return this.index;
		}

		public boolean getbStore() {
			return this.store;
		}

		public String getAnalyzer() {
			return this.analyzer;
		}
		
		public float getBoost() {
			return this.boost;
		}
		
		public String getSourceID() {
			return this.source_id;
		}
	}
	
	public final class FieldDor {
		private String source_id;

		public FieldDor(String sourceID) {
			this.source_id = sourceID;
		}

		public String getSourceID() {
			return this.source_id;
		}
	}
	
	/**
	 * Key field name and value; both handlers turn this into a Lucene Term that is passed to
	 * addDocument along with the new document.
	 */
	public final class iCls_UpdateQuery {
		private String name;
		private String value;

		public iCls_UpdateQuery(String FieldName, String FieldValue) {

			this.name = FieldName;
			this.value = FieldValue;

		}

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	// / <summary>
	// / Term과 Weight로 구성된 자질의 정보를 저장하는 Class
	// / </summary>
	public final class iCls_WeightedTermList {

		private String fieldname;

		private String[] TermList;

		private boolean StoreNorm = false;

		/**
		 * Flattens each row by joining its first two entries with '¤'; for example {"seoul",
		 * "0.8"} becomes "seoul¤0.8". Entries past the second are dropped. A row with fewer than
		 * two entries throws ArrayIndexOutOfBoundsException, and a null array throws
		 * NullPointerException.
		 */
		public iCls_WeightedTermList(String FieldName, String[][] TermList, boolean StoreNorm) {
			this.fieldname = FieldName;

			this.TermList = new String[TermList.length];

			for (int i = 0; i < TermList.length; i++) {
				this.TermList[i] = TermList[i][0] + '¤' + TermList[i][1];
			}
			this.StoreNorm = StoreNorm;
		}

		public String getFieldName() {
			return this.fieldname;
		}

		public String[] getWeightedTermList() {
			return this.TermList;
		}

		public boolean getStoreNorm() {
			return this.StoreNorm;
		}

	}	
	
	// / <summary>
	// / OffsetData로 구성된 단어리스트 색인을 위한 Class
	// / </summary>
	public final class iCls_OffsetTermList {

		private String fieldname;

		private OffsetString TermList;

		public iCls_OffsetTermList(String FieldName, OffsetString TermList) {
			this.fieldname = FieldName;
			this.TermList = TermList;
		}

		public String getFieldName() {
			return this.fieldname;
		}

		public OffsetString getOffsetTermList() {

			return this.TermList;
		}
	}
	
	// / <summary>
	// / 빈칸으로 분리할것을 요구하는 Term List Indexing
	// / </summary>
	public final class iCls_SpaceTermList {

		private String fieldname;

		private List<String> terms;

		/**
		 * Keeps the caller's list object itself, so later changes the caller makes to that list
		 * show up here.
		 */
		public iCls_SpaceTermList(String FieldName, List<String> terms) {
			this.fieldname = FieldName;
			this.terms = terms;
		}

		public String getFieldName() {
			return this.fieldname;
		}

		public List<String> getTerms() {
			return this.terms;
		}
	}	
	
	public final class iCls_DuplicateDoc {

		private String sourceIDs;

		private String Language;

		public iCls_DuplicateDoc(String sourceIDs, String Language) {
			this.sourceIDs = sourceIDs;
			this.Language = Language;
		}

		public String getSourceIDs() {
			return this.sourceIDs;
		}

		public String getLanguage() {
			return this.Language;
		}

	}

	public final class iCls_GeoSpatial {

		private GeoPoint[] points;

		/**
		 * The varargs array is kept as passed; a call with no points stores an empty array rather
		 * than null.
		 */
		public iCls_GeoSpatial(GeoPoint... geoPoint) {
			this.points = geoPoint;
		}

		public GeoPoint[] getPoints() {
			return this.points;
		}
	}

	public final class NumericField {

		// / <summary>
		// / Field 명입니다.
		// / </summary>
		private String name;

		// / <summary>
		// / Field 값입니다.
		// / </summary>
		private NumericData data;

		// / <summary>
		// / 색인여부를 지칭합니다.
		// / </summary>
		private boolean index;

		// / <summary>
		// / 필드 저장 여부를 지칭합니다.
		// / </summary>
		private boolean store;

		public NumericField(String fieldName, NumericData fieldValue, boolean bIndex, boolean bStore) {
			this.name = fieldName;
			this.data = fieldValue;
			this.index = bIndex;
			this.store = bStore;
		}

		public String getName() {
			return this.name;
		}

		public NumericData getData() {
			return this.data;
		}

		public boolean isIndex() {
			return this.index;
		}

		public boolean isStore() {
			return this.store;
		}
	}

	/**
	 * Unlike the other holders, this exposes its values as public mutable fields and has no
	 * getters.
	 */
	public final class iCls_VectorField {

		public String name;

		public String lang;

		public String sourceIDs;
		
		public String VectorIndex;
		
		public String TermField;
		
		public String ScoreField;

		public iCls_VectorField(String name, String lang, String SourceIds, String VectorIndex, String TermField, String ScoreField) {
			this.name = name;
			this.lang = lang;
			this.sourceIDs = SourceIds;
			this.VectorIndex = VectorIndex;
			this.TermField = TermField;
			this.ScoreField = ScoreField;
		}
	}
	
	/**
	 * Holds either a long or a byte[] depending on which constructor was used; the unused one
	 * keeps its default, 0 for value or null for bvalue.
	 */
	public final class iCls_UpdateableField {

		// / <summary>
		// / Field 명입니다.
		// / </summary>
		private String name;

		// / <summary>
		// / Field 값입니다.
		// / </summary>
		private long value;
		
		// / <summary>
		// / Field 값입니다.
		// / </summary>
		private byte[] bvalue;
		
		public iCls_UpdateableField(String fieldName, long fieldValue) {
			this.name = fieldName;
			this.value = fieldValue;
		}
		
		public iCls_UpdateableField(String fieldName, byte[] fieldValue) {
			this.name = fieldName;
			this.bvalue = fieldValue;
		}

		public String getName() {
			return this.name;
		}

		public long getValue() {
			return this.value;
		}
		
		public byte[] getBinaryValue() {
			return this.bvalue;
		}
	}
	
	public final class iCls_FacetField {
		private boolean isHierarchical;
		private List<String[]> valuelist = null;

		/**
		 * Each call's varargs array becomes one list entry, so a path such as ("a", "b", "c")
		 * stays together as one String[] rather than three values.
		 */
		public iCls_FacetField(boolean isHierarchical, String... value) {
			this.isHierarchical = isHierarchical;
			if (this.valuelist == null) {
				this.valuelist = new ArrayList<String[]>();
			}

			this.valuelist.add(value);
		}

		public void addValues(String... value) {
			this.valuelist.add(value);
		}

		public boolean getHierarchical() {
			return this.isHierarchical;
		}

		public List<String[]> getValue() {
			return this.valuelist;
		}
	}
	
	/**
	 * Public fields read directly by consumers; instance receives the Language argument and
	 * raw_stream the bSaveTopicRankData flag. The constructor is package-private, so outside code
	 * goes through addFieldTMS.
	 */
	public final class TMSInfo {
		public String instance;
		public String field_name;
		public String source_id;
		public int max_feature;
		public boolean raw_stream;
		public boolean ne_stream;
		public String ne_fields = null;

		TMSInfo(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData, int maxFeature, boolean bSaveNEStream, String NE_Fields) {
			this.field_name = FieldName;
			this.instance = Language;
			this.source_id = sourceIDs;
			this.max_feature = maxFeature;
			this.raw_stream = bSaveTopicRankData;
			this.ne_stream = bSaveNEStream;
			if (NE_Fields != null)
				this.ne_fields = NE_Fields;
		}
	}
	
	/**
	 * Each list below starts empty and grows in call order through its add method.
	 */
	private List<SourceString> sourcestring = new ArrayList<SourceString>();
	
	private List<SourceFile> sourcefile = new ArrayList<SourceFile>();
	
	private List<FieldFtr> fieldftr = new ArrayList<FieldFtr>();
	
	/**
	 * The single-slot settings below stay null until their set method is called; the handlers
	 * treat a null update query as no update term.
	 */
	private FieldDor fielddor = null;
	
	private List<TMSInfo> fieldtms = new ArrayList<TMSInfo>();
	
	private iCls_UpdateQuery Updatequery = null;
	
	private iCls_DuplicateDoc DuplicateDoc = null;
	
	private List<iCls_WeightedTermList> weightedtermlist = new ArrayList<iCls_WeightedTermList>();
	private List<iCls_OffsetTermList> offsettermlist = new ArrayList<iCls_OffsetTermList>();

	private List<iCls_SpaceTermList> SpaceTermlist = new ArrayList<iCls_SpaceTermList>();
	
	private iCls_GeoSpatial geoData = null;
	
	private List<NumericField> NumberField = new ArrayList<NumericField>();
	
	private List<iCls_UpdateableField> UpdateField = new ArrayList<iCls_UpdateableField>();
	
	/**
	 * Keyed by field name so repeated addFacetField calls for one name merge into one
	 * iCls_FacetField; HashMap iteration order is unspecified.
	 */
	private Map<String, iCls_FacetField> facetField = new HashMap<String, iCls_FacetField>();
	
	private List<iCls_VectorField> vectorField = new ArrayList<iCls_VectorField>();
	
	/**
	 * Empty until setIndex; the handler passes it unchanged to IndexPathManager.getPathObject.
	 */
	private String indexName = "";
	
	private float documentBoost = 1.0f;
	
	/**
	 * When true, the handler commits the index writer right after adding this document.
	 */
	private boolean bCloseAtOnce = false;
	
	public void addSource(String sourceID, String data, String docType, boolean UseWordSpace)
	{
		this.sourcestring.add(new SourceString(sourceID, data, docType, UseWordSpace));
	}
	
	public List<SourceString> getSource()
	{
		return this.sourcestring;
	}
	
	public void addSourceFile(String sourceID, String AbsolutePath, boolean UseWordSpace)
	{
		this.sourcefile.add(new SourceFile(sourceID, AbsolutePath, UseWordSpace));
	}
	
	public List<SourceFile> getSourceFile()
	{
		return this.sourcefile;
	}
	
	public void addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore, float boost)
	{
		this.fieldftr.add(new FieldFtr(fieldName, sourceIDs, analyzer, bIndex, bStore, boost));
	}
	
	public List<FieldFtr> getFieldFTR()
	{
		return this.fieldftr;
	}
	
	public void addFieldVector(String fieldName, String Lang, String sourceIDs, String VectorIndex, String TermField, String ScoreField)
	{
		this.vectorField.add(new iCls_VectorField(fieldName, Lang, sourceIDs, VectorIndex, TermField, ScoreField));
	}
	
	public List<iCls_VectorField> getFieldVector()
	{
		return this.vectorField;
	}
	
	public void addNumericField(String fieldName, NumericData fieldValue, boolean bIndex, boolean bStore)
	{
		this.NumberField.add(new NumericField(fieldName, fieldValue, bIndex, bStore));
	}
	
	
	public void addUpdateableField(String fieldName, long fieldValue)
	{
		this.UpdateField.add(new iCls_UpdateableField(fieldName, fieldValue));
	}
	
	public void addUpdateableField(String fieldName, byte[] fieldValue)
	{
		this.UpdateField.add(new iCls_UpdateableField(fieldName, fieldValue));
	}
	
	public List<NumericField> getNumericField()
	{
		return this.NumberField;
	}
	
	public List<iCls_UpdateableField> getUpdateabelField()
	{
		return this.UpdateField;
	}
	
	public void setFieldDOR(String sourceID)
	{
		// Replaces any earlier DOR field; only one is kept per request.
		this.fielddor = new FieldDor(sourceID);
	}
	
	public FieldDor getFieldDOR()
	{
		return this.fielddor;
	}
	
	public void addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData, int maxFeature, boolean bSaveNEStream, String NE_Fields)
	{
		this.fieldtms.add(new TMSInfo(FieldName, Language, sourceIDs, bSaveTopicRankData, maxFeature, bSaveNEStream, NE_Fields));
	}
	
	public List<TMSInfo> getFieldTMS()
	{
		return this.fieldtms;
	}
	
	public void setCloseAtOnce(boolean bCloseAtOnce)
	{
		this.bCloseAtOnce = bCloseAtOnce;
	}
	
	public boolean getCloseAtOnce()
	{
		return this.bCloseAtOnce;
	}
	
	public void setBoost(float documentBoost)
	{
		// Only positive values are kept. For example, setBoost(0f) or setBoost(-2f) leaves the
		// previous value in place, which is 1.0 by default.
		if(documentBoost > 0.0f)
		this.documentBoost = documentBoost;
	}
	
	public float getDocumentBoost()
	{
		return this.documentBoost;
	}
	
	public void setIndex(String indexName)
	{
		this.indexName = indexName;
	}
	
	public String getIndex()
	{
		return this.indexName;
	}
	
	
	/**
	 * Replaces any earlier duplicate setting; only the latest sourceIDs and language are kept.
	 */
	public void setDuplicateField(String sourceIDs, String Language) {
		this.DuplicateDoc = new iCls_DuplicateDoc(sourceIDs, Language);
    }
	
	public iCls_DuplicateDoc getDuplicateFiled() {
		return this.DuplicateDoc;
	}

	public void setGeoSpatial(GeoPoint... geoPoint) {
		this.geoData = new iCls_GeoSpatial(geoPoint);
	}

	public iCls_GeoSpatial getGeoSpatial() {
		return this.geoData;
	}
	
	public void setUpdateQuery(String KeyFieldName, String fieldValue) {
		// Replaces any earlier update query. GeneralIndexHandler calls this with "_id" before
		// cloning when no query was set.
		this.Updatequery = new iCls_UpdateQuery(KeyFieldName, fieldValue);
	}

	public iCls_UpdateQuery getUpdateQuery() {
		return this.Updatequery;
	}
	
	public void addWeightedTermIndex(String FieldName, String[][] WeightedTermList, boolean StoreNorm) {
		this.weightedtermlist.add(new iCls_WeightedTermList(FieldName, WeightedTermList, StoreNorm));
	}
	
	public List<iCls_WeightedTermList> getWeightedTermIndex() {
		return this.weightedtermlist;
	}

	public void addOffsetTermIndex(String FieldName, OffsetString TermList) {
		this.offsettermlist.add(new iCls_OffsetTermList(FieldName, TermList));
	}

	public List<iCls_OffsetTermList> getOffsetTermIndex() {
		return this.offsettermlist;
	}
	
	public void addSpaceTermIndex(String FieldName, List<String> Terms) {
		this.SpaceTermlist.add(new iCls_SpaceTermList(FieldName, Terms));
	}

	public List<iCls_SpaceTermList> getSpaceTermIndex() {
		return this.SpaceTermlist;
	}
	
	public void addFacetField(String FieldName, boolean isHierarchical, String... values) {
		// The first call for a name fixes its hierarchical flag. Later calls append their values
		// only when their flag matches, and a call with a different flag is dropped without
		// notice. For example, ("cat", true, "a", "b") followed by ("cat", false, "c") leaves a
		// single entry [a, b].
		iCls_FacetField tf = this.facetField.get(FieldName);

		if (tf == null) {
			tf = new iCls_FacetField(isHierarchical, values);
			this.facetField.put(FieldName, tf);
		} else {
			if (tf.getHierarchical() == isHierarchical)
				tf.addValues(values);
		}
	}

	public Map<String, iCls_FacetField> getFacetField() {
		return this.facetField;
	}

	/**
	 * Called from the handler's finally block after each indexing attempt. The term lists,
	 * numeric, updateable, facet, geo, vector and duplicate settings, uid and AnalyzedSource are
	 * left as they are.
	 */
	@Override
	public void close() {
		
		this.sourcestring.clear();
		this.sourcefile.clear();
		this.fieldftr.clear();
		this.fielddor = null;
		this.fieldtms.clear();
		this.Updatequery = null;
		
	}
}

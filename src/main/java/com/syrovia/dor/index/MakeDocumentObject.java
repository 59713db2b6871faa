/*
 * Builds one Lucene Document from a GeneralIndexDataSetInput description, reading field text from
 * a map of SourceItem objects keyed by source ID. createDocument runs each field kind in a fixed
 * order, and every step appends to the shared m_document, while facet settings build up in
 * fConfig. Full-text fields do not add their stored values at once: addFieldFTR records source IDs
 * per field name in m_hmStore, and mergeStoreField later joins them into one stored field before
 * closeSourceItem clears the map. Callers then take the result from getDocument and the matching
 * facet settings from getFacetsConfig.
 */
package com.syrovia.dor.index;

import com.knu.lea.api.util.Tag.Analysis;
import com.knu.lea.api.util.Tag.Morph;
import com.knu.lea.api.util.Tag.Sentence;
import com.knu.lea.util.JsonUtil;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput;
import com.syrovia.dor.api.IN2DeepTopicRank;
import com.syrovia.dor.api.common.GeoPoint;
import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.OffsetString;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.SourceItem;
import com.syrovia.dor.util.tms.TMSAnalyzer;
import com.syrovia.tms3.util.TYPE;
import com.syrovia.util.Const;
import com.syrovia.util.StrUtil;
import com.spatial4j.core.context.SpatialContext;
import com.spatial4j.core.context.SpatialContextFactory;
import com.spatial4j.core.shape.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.BinaryDocValuesField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.search.LocalSearcher;
import org.apache.lucene.spatial.SpatialStrategy;
import org.apache.lucene.spatial.prefix.RecursivePrefixTreeStrategy;
import org.apache.lucene.spatial.prefix.tree.GeohashPrefixTree;
import org.apache.lucene.util.BytesRef;

/**
 * Each instance owns the single Document created in its constructor, and nothing resets it, so a
 * second createDocument call on the same instance appends to the same Document.
 */
public class MakeDocumentObject {
	private Document m_document = null;	
	/**
	 * Gets a multi-valued flag and a hierarchical flag for every facet field that addFacetField
	 * writes, so it has to travel with the Document when facets are built.
	 */
	private FacetsConfig fConfig = new FacetsConfig();
	/**
	 * Names the JTS-backed spatial4j context factory by class name, and CTX is made from it; the
	 * map is unmodifiable.
	 */
	public static final Map<String, String> GEO_ARGS = Collections.unmodifiableMap(new HashMap<String, String>() { 	{	 put("spatialContextFactory", "com.spatial4j.core.context.jts.JtsSpatialContextFactory"); 	} 		});
	/**
	 * Static, so it is built once at class load and shared by every instance.
	 */
	public static final SpatialContext CTX = SpatialContextFactory.makeSpatialContext(GEO_ARGS, MakeDocumentObject.class.getClassLoader());
	/**
	 * Geohash prefix tree with at most 11 levels, writing under the field name
	 * IN2DORProperties.GeoHashTag; addGeoSpatial uses it for both the indexed cells and the stored
	 * point text.
	 */
	public static final SpatialStrategy STRATEGY = new RecursivePrefixTreeStrategy(new GeohashPrefixTree(CTX, 11), IN2DORProperties.GeoHashTag);
	/**
	 * Stays 1 unless setDocumentBoost is called, and is multiplied into the token, analyzed,
	 * offset, payload and duplicate-key fields when they are built.
	 */
	private float DocumentBoost = 1f;
	/**
	 * Maps a stored field name to the source IDs whose text mergeStoreField joins, in insertion
	 * order; several FTR entries with the same name add to one list.
	 */
	private HashMap<String,ArrayList<String>> m_hmStore = new HashMap<String,ArrayList<String>>();
	/**
	 * Looked up by source ID in almost every add method, and also handed to each TMSAnalyzer.
	 */
	private final Map<String,SourceItem> source;
	
	public MakeDocumentObject(Map<String,SourceItem> source) {
		this.source = source;
		m_document = new Document();
	}
		
	public void createDocument(GeneralIndexDataSetInput IndexInfo) {
		// The boost must be set first, because the later steps read DocumentBoost while they build
		// their fields.
		setDocumentBoost(IndexInfo.getDocumentBoost());
		
		addFieldFTR(IndexInfo);
		setFieldDOR(IndexInfo);
		addFieldVector(IndexInfo);
		addFieldTMS(IndexInfo);
		addDuplicateField(IndexInfo);
		addWeightedTermIndex(IndexInfo);
		addOffsetStringTermIndex(IndexInfo);
		addGeoSpatial(IndexInfo);
		addNumericField(IndexInfo);
		addUpdateableField(IndexInfo);
		addFacetField(IndexInfo);
		addSpaceTermField(IndexInfo);

		// Stored text for FTR fields is added only here, after all indexed fields, so those stored
		// fields come last in the document.
		mergeStoreField();
		// Clearing the map means a later mergeStoreField call on this instance adds no stored
		// fields a second time.
		closeSourceItem();
	}
	
	public FacetsConfig getFacetsConfig() {
		return fConfig;
	}
	
	public Document getDocument() {
		return m_document;
	}
	
	protected void setDocumentBoost(float boost) {
		DocumentBoost = boost;
	}
	
	/**
	 * 
	 * @param IndexInfo
	 * addFieldFTR(String name, String sourceids, String Analyzer, float boost, boolean bStore, boolean bIndex)
	 */
	private void addFieldFTR(GeneralIndexDataSetInput IndexInfo) {
		List<GeneralIndexDataSetInput.FieldFtr> infos = IndexInfo.getFieldFTR();
		// A missing FTR list adds nothing; each entry goes through the six-argument overload.
		if (infos == null) return;
		
		for ( GeneralIndexDataSetInput.FieldFtr info : infos ) {
			addFieldFTR(info.getName(), info.getSourceID(), info.getAnalyzer(), info.getBoost(), info.getbStore(), info.getbIndex());
		}
	}
	
	/**
	 * 
	 * @param VectorIndex
	 *   IP:PORT:INDEXNAME (remote)
	 *   Path (local)
	 * @param Source
	 * @param TermField
	 * @param ScoreField
	 * @return term score vector
	 * @see LocalSearcher#getDeepTopicScore
	 * 
	 */
	private float[] getTermVector( String VectorIndex, String Source, String TermField, String ScoreField) {
		float[] score = null;
		int portPos;
		int indexPos;
		
		// Two colons select the remote form, and the index name is everything after the second
		// colon, e.g. "host:9000:topics" gives port 9000 and index "topics"; anything else is
		// opened as a local index path.
		if ( (portPos = VectorIndex.indexOf(':')) > -1 && (indexPos = VectorIndex.indexOf(':', portPos + 1)) > -1) {
			try {
				String ip = VectorIndex.substring(0, portPos);
				String sport = VectorIndex.substring(portPos+1, indexPos);
				String IndexName = VectorIndex.substring(indexPos+1);				
				IN2DeepTopicRank runner = new IN2DeepTopicRank();
				runner.setServer(ip, Integer.parseInt(sport));
				
				score =  runner.getTermScore(IndexName, TermField, Source, ScoreField);
				
			}
			catch ( Exception e) {
				e.printStackTrace();
				// On any failure a zero vector of 50 floats is returned, so addFieldVector still
				// writes a field.
				score = new float[50];
			}
			
		}
		else {
			LocalSearcher Searcher = null;
			try {
				Searcher = new LocalSearcher(VectorIndex);
				score = Searcher.getDeepTopicScore(TermField, Source, ScoreField, true);
				// A null result from the local searcher also becomes 50 zeros.
				if ( score == null) score = new float[50];
			}
			catch ( Exception e) {
				e.printStackTrace();
				score = new float[50];
			}
			finally {
				// The searcher is closed in every case, including after an exception.
				if ( Searcher != null ) Searcher.close();
			}
		}
		return score;
	}
	
	/**
	 * 
	 * @param FieldName		Field Name
	 * @param Lang			Field Language
	 * @param sourceIDs		Field SourceID List(I/S)
	 * @param VectorIndex	Vector Index Name
	 * @param TermField		Index Field Name
	 * @param ScoreField	Stored Field Name 
	 */
	protected void addFieldVector(String FieldName, String Lang, String sourceIDs, String VectorIndex, String TermField, String ScoreField) {
		// Joins the analyzed streams of the listed sources (language number OR 0x80), each
		// followed by a space, into one text, scores it against the vector index, and stores the
		// scores as a binary doc value.
		float[] score;
		StringBuilder TermList = new StringBuilder();
		SourceItem oSource;
		
		String rawStream;
		// The escaped slash is a literal '/', so "1/3" yields the IDs "1" and "3"; unknown IDs or
		// null streams are skipped.
		String[] flds = sourceIDs.split("\\/");
		for ( int i = 0; i < flds.length; i++ ) {			
			if ( ( oSource = source.get(flds[i])) != null && (rawStream = oSource.getAnalyzedStream(TYPE.getLangNum(Lang) | 0x80L)) != null ) {
				TermList.append(rawStream);
				TermList.append(' ');
			}
		}
		
		score = getTermVector(VectorIndex,TermList.toString(), TermField, ScoreField);
		
		// Four bytes per float, so 50 scores give 200 bytes, and score i starts at byte i<<2, e.g.
		// index 3 at byte 12.
		byte[] weight = new byte[score.length<<2];
		for ( int i = 0; i < score.length; i++ ) {
			StrUtil.encodeFloat(score[i], weight, (i<<2));
		}
		
		BinaryDocValuesField bfield = new BinaryDocValuesField(FieldName, new BytesRef(weight));
		
		m_document.add(bfield);
	}
	
	private void addFieldVector(GeneralIndexDataSetInput IndexInfo) {
		List<GeneralIndexDataSetInput.iCls_VectorField> info = IndexInfo.getFieldVector();
		// A null or empty vector list adds nothing.
		if (info == null || info.size() == 0) return;
		
		for ( GeneralIndexDataSetInput.iCls_VectorField v : info ) {
			addFieldVector(v.name, v.lang, v.sourceIDs, v.VectorIndex, v.TermField, v.ScoreField);
		}
	}
	
	/**
	 * 
	 * @param IndexInfo
	 * 
	 * setFieldDOR(String SourceID)	
	 */
	private void setFieldDOR(GeneralIndexDataSetInput IndexInfo) {
		GeneralIndexDataSetInput.FieldDor info = IndexInfo.getFieldDOR();
		// A null DOR entry means no DOR_FIELDS field is added.
		if (info == null) return;
		
		setFieldDOR(info.getSourceID());
	}
	
	protected void setFieldDOR(String SourceID) {
		Field field;
		SourceItem oSource = source.get(SourceID);
		// An unknown source ID is ignored.
		if ( oSource == null ) return;
		// Only non-empty DOR data is stored, always under the fixed name DOR_FIELDS;
		// mergeStoreField also checks this data to decide which text to store for the source.
		if (oSource.getDORStoreData() != null && oSource.getDORStoreData().length() > 0) {
			field = new StoredField("DOR_FIELDS",oSource.getDORStoreData());
			m_document.add(field);
		}
	}
	
	/**
	 * 
	 * @param IndexInfo
	 * for(TMSInfo tmsInfo : IndexInfo.getFieldTMS())
	 * instance		: Instance
	 * field_name	: fieldName
	 * source_id	: SourceID
	 * max_feature	: MaxFeature
	 * raw_stream	: Raw Stream (Flag)
	 * ne_stream	: NE Stream (Flag)
	 * ne_fields	: NE Fields (String)
	 * 
	 * addFieldTMS(String instance,String field_name,String source_id,int max_feature_count, boolean raw_stream, boolean ne_stream, String ne_fields) 
	 */
	private void addFieldTMS(GeneralIndexDataSetInput IndexInfo) {
		List<GeneralIndexDataSetInput.TMSInfo> infos = IndexInfo.getFieldTMS();
		// A null TMS list adds nothing; each entry runs its own TMSAnalyzer pass in addFieldTMS.
		if (infos== null) return;
		
		for (GeneralIndexDataSetInput.TMSInfo tmsInfo : infos ) {
			addFieldTMS(tmsInfo.instance, tmsInfo.field_name, tmsInfo.source_id, tmsInfo.max_feature, tmsInfo.raw_stream, tmsInfo.ne_stream, tmsInfo.ne_fields);
		}
	}	
		
	/**
	 * 
	 * @param IndexInfo
	 * addDuplicateField(Lang, SourceIDs)
	 */
	private void addDuplicateField(GeneralIndexDataSetInput IndexInfo) {
		GeneralIndexDataSetInput.iCls_DuplicateDoc param = IndexInfo.getDuplicateFiled();
		// With no duplicate entry, no _DUP_ key is written.
		if (param == null) return;
		addDuplicateField(param.getLanguage(), param.getSourceIDs());
	}
	
	/**
	 * 
	 * @param IndexInfo 
	 * 
	 * addWeightedTermIndex(String FieldName, String[] twStr, boolean StoreNorm)
	 */
	private void addWeightedTermIndex(GeneralIndexDataSetInput IndexInfo) {
		List<GeneralIndexDataSetInput.iCls_WeightedTermList> paramList = IndexInfo.getWeightedTermIndex();
		// Each entry becomes one payload field through addWeightedTermIndex; a null list adds
		// nothing.
		if (paramList == null) return;
		
		for ( GeneralIndexDataSetInput.iCls_WeightedTermList param : paramList ) {
			addWeightedTermIndex(param.getFieldName(), param.getWeightedTermList(), param.getStoreNorm());
		}
	}
	
	/** 
	 * @param IndexInfo  
	 * 
	 * 	addOffsetStringTermIndex
	 */
	private void addOffsetStringTermIndex(GeneralIndexDataSetInput IndexInfo) {
		List<GeneralIndexDataSetInput.iCls_OffsetTermList> paramList = IndexInfo.getOffsetTermIndex();
		// Each entry is indexed as is through IndexWithOffsetInfo; a null list adds nothing.
		if ( paramList == null ) return;
		
		for ( GeneralIndexDataSetInput.iCls_OffsetTermList param : paramList ) {
			IndexWithOffsetInfo(param.getFieldName(), param.getOffsetTermList());
		}
		
	}
	
	/** 
	 * @param IndexInfo  
	 * 
	 * 	addSpaceTermField
	 */
	private void addSpaceTermField(GeneralIndexDataSetInput IndexInfo) {
		List<GeneralIndexDataSetInput.iCls_SpaceTermList> paramList = IndexInfo.getSpaceTermIndex();
		// A null list adds nothing.
		if ( paramList == null ) return;
		
		for ( GeneralIndexDataSetInput.iCls_SpaceTermList param : paramList ) {
			IndexWithSpaceTerm(param.getFieldName(), param.getTerms());
		}
	}
	
	/**
	 * Indexes the given terms through SpaceTermTokenStream with docs and frequencies only, so no
	 * positions are recorded, and separately stores them with each term followed by "\n", e.g.
	 * ["a","b"] is stored as "a\nb\n".
	 */
	protected void IndexWithSpaceTerm(String FieldName, List<String> Terms) {
		FieldType type = new FieldType();
		type.setIndexed(true);
		type.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS);
		m_document.add(new Field(FieldName, new SpaceTermTokenStream(Terms), type));
		StringBuilder buf = new StringBuilder();
		for ( String term : Terms ) {
			buf.append(term).append("\n");
		}
		m_document.add(new StoredField(FieldName, buf.toString()));
	}
	
	/**
	 * 
	 * @param IndexInfo
	 * 
	 * addGeoSpatial(double x, double y)
	 */
	private void addGeoSpatial(GeneralIndexDataSetInput IndexInfo) {
		GeneralIndexDataSetInput.iCls_GeoSpatial param = IndexInfo.getGeoSpatial();
		// Each point adds its own set of indexed cells and its own stored value under the strategy
		// field name.
		if ( param == null) return;
		
		GeoPoint[] gpoints = param.getPoints();

		for ( GeoPoint point : gpoints) {
			addGeoSpatial(point.getX(), point.getY());
		}
	}
	
	/**
	 * 
	 * @param IndexInfo
	 * 
	 * addNumericField(String FieldName, boolean bStore, NumericData data)
	 */
	private void addNumericField(GeneralIndexDataSetInput IndexInfo) {
		// Each entry adds one numeric field through the three-argument overload.
		List<GeneralIndexDataSetInput.NumericField> infos = IndexInfo.getNumericField();
		
		for ( GeneralIndexDataSetInput.NumericField info : infos ) {
			addNumericField(info.getName(), info.isStore(), info.getData());
		}
	}
	
	/**
	 * 
	 * @param IndexInfo
	 * 
	 * addUpdateableField(String FieldName, long FieldValue, byte[] FieldBinaryValue)
	 */
	private void addUpdateableField( GeneralIndexDataSetInput IndexInfo ) {
		List<GeneralIndexDataSetInput.iCls_UpdateableField> infos = IndexInfo.getUpdateabelField();
				
		// Each entry adds one doc-values field, either binary or numeric.
		if ( infos == null ) return;
		
		for ( GeneralIndexDataSetInput.iCls_UpdateableField info : infos ) {
			addUpdateableField(info.getName(), info.getValue(), info.getBinaryValue());
		}
	}
	
	/**
	 * 
	 * @param IndexInfo  
	 */
	private void addFacetField( GeneralIndexDataSetInput IndexInfo) {
		Map<String, GeneralIndexDataSetInput.iCls_FacetField> infos = IndexInfo.getFacetField();
		// One call per facet field name, and each entry carries its own value list and
		// hierarchical flag.
		if ( infos.size() == 0 ) return;
		
		Iterator<String> iter = infos.keySet().iterator();
		String FieldName;
		GeneralIndexDataSetInput.iCls_FacetField info;
		List<String[]> vlist;
		while ( iter.hasNext()) {		
			FieldName = iter.next();
			info = infos.get(FieldName);
			
			vlist = info.getValue();
			addFacetField(FieldName, vlist, info.getHierarchical());
		}
	}

	/*****************************************
	 * 
	 * Private Methods 
	 * 
	 ******************************************/
	
	/**
	 * IndexWithTermField
	 * @param FieldName
	 * @param sourceIDs
	 */
	private void add_TermField(String FieldName, String... sourceIDs ) {
		// Indexes the whole original text of each source as a single untokenized, unstored term;
		// sources that are missing or empty are skipped, and each remaining one adds its own field
		// instance.
		StringField field;
		SourceItem oSource;
		
		for ( int i = 0; i < sourceIDs.length; i++ ) {
			if ( ( oSource = source.get(sourceIDs[i])) != null && oSource.getOriginalData() != null && oSource.getOriginalData().length() > 0) {
				field = new StringField(FieldName, oSource.getOriginalData(), Field.Store.NO);
				m_document.add(field);
			}
		}
	}
	
	/**
	 * IndexWithTermsField
	 * @param FieldName
	 * @param sourceIDs
	 */
	private void add_TermsField(String FieldName, String... sourceIDs ) {
		// Tokenized by the writer's analyzer with docs only and norms omitted, so no frequencies
		// or positions are kept and no boost is applied.
		Field field;
		SourceItem oSource;
		FieldType type = new FieldType();
		type.setIndexed(true);
		type.setTokenized(true);
		type.setOmitNorms(true);
		type.setIndexOptions(FieldInfo.IndexOptions.DOCS_ONLY);
	
		for ( int i = 0; i < sourceIDs.length; i++ ) {
			if ( ( oSource = source.get(sourceIDs[i])) != null && oSource.getOriginalData() != null && oSource.getOriginalData().length() > 0) {
				field = new Field(FieldName, oSource.getOriginalData(), type);
				m_document.add(field);
				
			}		
		}
	}
	
	/**
	 * IndexWithTokensField
	 * @param FieldName
	 * @param sourceIDs
	 */
	private void add_TokensField( String FieldName, String... sourceIDs) {
		// Keeps full postings with offsets for each source's original text; only DocumentBoost is
		// applied, since the FTR boost is not passed in.
		Field field;
		FieldType type = new	FieldType();
		SourceItem oSource;
		type.setIndexed(true);
		type.setTokenized(true); 
		type.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
		
		for ( int i = 0; i < sourceIDs.length; i++ ) {
			if ( ( oSource = source.get(sourceIDs[i])) != null && oSource.getOriginalData() != null && oSource.getOriginalData().length() > 0) {
				field = new Field(FieldName, oSource.getOriginalData(), type);
				field.setBoost(DocumentBoost);
				m_document.add(field);
			}
		}	
	}
	
	/**
	 * IndexWithAnalyzedField
	 * @param FieldName
	 * @param sourceIDs
	 * @param AnlayzeMode
	 * @param boost
	 */
	private void add_AnalyzeField( String FieldName, String[] sourceIDs, long AnlayzeMode, float boost) {
		// Each source's analyzed stream for the given mode becomes one field; the n-gram modes use
		// StrictNgramTokenStream and every other mode uses KORTokenStream.
		Field field;
		FieldType type = new FieldType();
		SourceItem oSource;
		String rawStream;
		
		type.setIndexed(true);
		type.setTokenized(true); 
		type.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
		
		for ( int i = 0; i < sourceIDs.length; i++) {
			// Empty or null streams and unknown IDs add no field.
			if ( ( oSource = source.get(sourceIDs[i])) != null &&
				(rawStream = oSource.getAnalyzedStream(AnlayzeMode)) != null &&
				rawStream.length() != 0 )
			{
				// n-gram modes
				if (AnlayzeMode == 64L || AnlayzeMode == 16L || AnlayzeMode == 524288L  )
					field = new Field(FieldName, new StrictNgramTokenStream(rawStream), type);					
				else 
					field = new Field(FieldName, new KORTokenStream(rawStream), type);
				// Field boost times document boost, e.g. 2.0 × 1.5 gives 3.0.
				field.setBoost(boost*DocumentBoost);
				m_document.add(field);
			}
		}		
	}
	
	/**
	 * 
	 * @param fieldName	Field Name
	 * @param sourceids  SourceID(IS)
	 * @param AnalyzerStr Analyzer Type
	 * @param boost Field boost
	 * @param bStore bStored여부
	 * @param bIndex bIndexed 여부 
	 * 
	 * 1. addStoredBySourceIDs(fieldName, sourceIDs)
	 * 2. add_TermField / add_TermsField / add_TokensField / addPosTagIndex(fieldName, sourceIDs, ...)
	 * 3. add_AnalyzeField(fieldName, sourceIDs, n-gram mode, boost);
	 * 4. add_AnalyzeField(fieldName, sourceIDs, Lang | 0x80, boost);
	 */
	protected void addFieldFTR(String fieldName, String  sourceids, String AnalyzerStr, float boost, boolean bStore, boolean bIndex) {
		String[] sourceIDs;
		long Lang;
		
		// 불필요한 로직에 대한 차단
		if ( ! bStore && ! bIndex ) return;
		
		// Analyzer정보의 유무,유효성에 대한 검토
		
		long analyzer = Const.getAnalyzerCode(AnalyzerStr);
		// An unknown analyzer stops only indexing requests, so a store-only field with an unknown
		// analyzer still gets its stored value.
		if ( bIndex && analyzer == -1 ) {
			LogUtil.Indexer.warn("Unkown Analyzer : {}", AnalyzerStr);
			return;
		}
		
		// '/' separates source IDs, e.g. "2/5" gives two IDs, each read in order.
		sourceIDs = sourceids.split("/");
		// Code 4294971392L is left out of the stored map because addPosTagIndex writes its own
		// stored value when bStore is set.
		if ( bStore && analyzer != 4294971392L)
			addStoredBySourceIDs(fieldName, sourceIDs);
		if ( ! bIndex ) return;
		
		
		if ( analyzer == 1L)
			add_TermField(fieldName, sourceIDs);
		else if ( analyzer == 2L )
			add_TermsField(fieldName, sourceIDs);
		else if (analyzer == 4L)
			add_TokensField(fieldName, sourceIDs);
		else if ( analyzer == 4294971392L)
			addPosTagIndex(fieldName, sourceIDs, bStore);
		else if ( analyzer == 32L)
			add_AnalyzeField(fieldName, sourceIDs, 64L, boost);
		else if ( analyzer == 8L )
			add_AnalyzeField(fieldName, sourceIDs, 16L, boost);
		
		else if ( analyzer == 262144L )
			add_AnalyzeField(fieldName, sourceIDs, 524288L, boost);
		
		else{		
			// Any other code is treated as a language code; when the 0x20 bit is set, "title"
			// gives two fields, "title_MORPH" and "title_BIGRAM", while the stored value still
			// uses the plain name "title".
			Lang = TYPE.getLang(analyzer);
			if ( Lang > 0 && (( analyzer & 0x20L) > 0 )) {
				add_AnalyzeField(fieldName+"_MORPH",sourceIDs, Lang | 0x80L, boost);	
				add_AnalyzeField(fieldName+"_BIGRAM", sourceIDs, 64L, boost);
				
			}else if ( Lang > 0) 
				add_AnalyzeField(fieldName, sourceIDs, Lang | 0x80L, boost);
			else LogUtil.Indexer.warn("Unkown Analyzer : {}", AnalyzerStr);
		}
	}
	
	/**
	 * Parses each source's tagged JSON analysis and, for each morpheme, adds its type and lemma to
	 * an OffsetString and calls next(); an empty entry closes each sentence, and each source's
	 * result is indexed as one field.
	 */
	private void addPosTagIndex(String fieldName,  String[] sourceIDs, boolean bStore) {
		long analyzer;
		OffsetString offStr;
		Analysis anal;
		SourceItem oSource;
		String rawStream;
		StringBuilder StoreBuf = new StringBuilder();

		
		analyzer = 4294971392L;
		for ( int i = 0; i < sourceIDs.length; i++) {
			if ( ( oSource = source.get(sourceIDs[i])) != null &&
					(rawStream = oSource.getAnalyzedStream(analyzer)) != null )
			{
				offStr = new OffsetString();
				anal = JsonUtil.JsonToTaggedObject(rawStream);
				for ( Sentence sent : anal.sentence ) {
					for ( Morph morp : sent.morp ) {
						offStr.add(morp.type);
						offStr.add(morp.lemma);
						offStr.next();
					}
					offStr.add("");
					offStr.next();
				}
				IndexWithOffsetInfo(fieldName,offStr);
				if ( bStore) StoreBuf.append(rawStream);
			}
		}
		// The raw JSON of all sources is joined with no separator, and when bStore is set an empty
		// stored value is still added if no source gave a stream.
		if ( bStore) addStored(fieldName, StoreBuf.toString());
	}
	
	/**
	 * Numeric Field에 대해 Indexing 한다.
	 * 
	 * @param FieldName		Field Name 
	 * @param bStore		Value -> Document에 Stored 된다.
	 * @param data			Numeric Data Field
	 */
	protected void addNumericField(String FieldName, boolean bStore, NumericData data) {
		// Picks the Lucene numeric field class that matches the declared type and reads the value
		// through the matching Number accessor; any other type adds nothing.
		Field field;
		Field.Store store = bStore ? Field.Store.YES : Field.Store.NO;
		if ( data.getType() == NumericData.DataType.INT )
			field = new IntField(FieldName,data.getValue().intValue(),store);
		else if ( data.getType() == NumericData.DataType.FLOAT )
				field = new FloatField(FieldName, data.getValue().floatValue(), store);
		else if ( data.getType() == NumericData.DataType.DOUBLE )
				field = new DoubleField(FieldName, data.getValue().doubleValue(), store); 
		else if ( data.getType() == NumericData.DataType.LONG )
				field = new LongField(FieldName, data.getValue().longValue(), store );
		else return;
		
		m_document.add(field);
	}

	/**
	 * Marks the field multi-valued in fConfig. In hierarchical mode each value array is one path,
	 * e.g. [["A","B"],["C"]] is stored as "A B\nC" and indexed as the tokens "$A", "B", "$C"; in
	 * flat mode only the first element of each array is used.
	 */
	protected void addFacetField(String FieldName, List<String[]> vlist, boolean isHierarchical) {
		Field field;
		if ( vlist.size() == 0) return;
		
		FieldType type = new FieldType();
		type.setIndexed(true);
		type.setStored(false);
		type.setOmitNorms(true);
		type.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
				
		fConfig.setMultiValued(FieldName, true);	
		
		if ( isHierarchical ) {
			
			fConfig.setHierarchical(FieldName, true);

			FacetField ffld;			
			StringBuilder Storebuf = new StringBuilder();
			List<String> Indexbuf = new ArrayList<String>();
			String lv;
			String[] v;
			
			for ( int i = 0; i < vlist.size(); i++ ) {
				v = vlist.get(i);
				if ( i != 0 ) Storebuf.append('\n');
				for ( int j = 0; j < v.length; j++) {
					lv = v[j];
					if ( j!=0 ) Storebuf.append(' ');
					Storebuf.append(lv);
					// The "$" prefix makes a root-level value a different term from the same
					// string at a deeper level.
					if ( j == 0 )	lv = "$" + lv;
					Indexbuf.add(lv);
				}

				ffld = new FacetField(FieldName,v);
				m_document.add(ffld);
			}
			StoredField sfield = new StoredField(FieldName, Storebuf.toString());
			m_document.add(sfield);
			field = new Field(FieldName, new SpaceTermTokenStream(Indexbuf), type);
			m_document.add(field);
		}
		else {
			fConfig.setHierarchical(FieldName, false);
			String v;
			StringBuilder buf = new StringBuilder();
			for ( int i = 0; i < vlist.size(); i++ ) {
				// The newline is added before the emptiness check, so empty values keep their
				// line, e.g. ["x"],[""],["y"] is stored as "x\n\ny".
				if ( i != 0 )	buf.append('\n');

				v = vlist.get(i)[0];
				if ( v != null && v.length() > 0 ) {
					buf.append(v);
					m_document.add(new FacetField(FieldName, v));
					// Each flat value is written both as a facet and as an exact unstored term for
					// plain term queries.
					m_document.add(new StringField(FieldName, v, Field.Store.NO));
				}
			}
			m_document.add(new StoredField(FieldName, buf.toString()));
		}
	}
	
	/**
	 * 
	 * @param FieldName			Field Name 
	 * @param FieldValue		Numeric Field Value
	 * @param FieldBinaryValue	Binary Value	-> 지정 시 위 필드는 무시
	*/
	protected void addUpdateableField( String FieldName, long FieldValue, byte[] FieldBinaryValue ) {
		Field datafield;
		// A non-null binary value takes precedence, and FieldValue is then ignored.
		if (FieldBinaryValue != null) {
			datafield = new BinaryDocValuesField(FieldName, new BytesRef(FieldBinaryValue));
			m_document.add(datafield);
		}
		else {
			datafield = new NumericDocValuesField(FieldName, FieldValue );
			m_document.add(datafield);
		}
	}
		
	/*****************************************
	 * 
	 * Field Operation 
	 * 
	 ******************************************/
	
	/**
	 * 
	 * @param fieldName
	 * @param sourceIDs
	 */
	private void addStoredBySourceIDs(String fieldName, String[] sourceIDs) {
		// Appends without de-duplicating, so an ID listed twice has its text stored twice.
		ArrayList<String> array;
		array = m_hmStore.get(fieldName);
		if ( array == null ) {
			array = new ArrayList<String>();
			m_hmStore.put(fieldName, array);
		}
		
		for ( int i = 0; i < sourceIDs.length; i++ ) {
			array.add(sourceIDs[i]);
		}
	}
	
	/**
	 * 
	 * @param Lang		addDuplicateField 적용 Field 의 Language
	 * @param SourceIDs addDuplicateField 적용 Field의 SourceID List(I/S)
	 * 
	 *	 if ( Lang is Empty or NONE ) 원본 사용
	 *   else 분석 결과 사용 
	 */
	protected void addDuplicateField(String Lang, String SourceIDs ) {
		SourceItem s;
		// A null or empty ID list writes no _DUP_ field.
		if ( SourceIDs == null || SourceIDs.length() == 0) return;
		String[] sources = SourceIDs.split("\\/");
		
		boolean UseTrIndex = false;
		// Slots line up with the source positions, and an unknown ID leaves its slot null.
		String[] TrIndexString = new String[sources.length];
		
		
		for ( int i = 0; i < sources.length; i++ ) {
			s = source.get(sources[i]);
			if ( s == null ) continue;
			// An empty Lang or "NONE" hashes the original text; otherwise the analyzed stream for
			// language number OR 0x8000 is hashed, and UseTrIndex ends true only if at least one
			// source was found.
			if ( Lang == null || Lang.length() == 0 || Lang.equals("NONE")) {
				TrIndexString[i] = s.getOriginalData();
				UseTrIndex = false;			
			}
			else {
				TrIndexString[i] = s.getAnalyzedStream(TYPE.getLangNum(Lang) | 0x8000L);
				UseTrIndex = true;
			}
		}
	
	int crcnum = 0;		
	MakeCrcForDuplicateDoc checker = new MakeCrcForDuplicateDoc();
		
	crcnum = checker.getCrcCode(TrIndexString, UseTrIndex);
			
	// The checksum is indexed as its decimal string, e.g. -12345 becomes "-12345", unstored under
	// the fixed name _DUP_.
	StringField field = new StringField("_DUP_", Integer.toString(crcnum), Field.Store.NO);
	field.setBoost(DocumentBoost);
	m_document.add(field);	
	}
	
	/**
	 * 
	 * @param FieldName
	 * @param twStr
	 * @param StoreNorm
	 * 
	 * 1. String[2]<- String[n]의 형태로 Split
	 * - DWeighted Term formation
	 * 2. IndexWithPayloadData
	 * - DIndexWithPayload Field
	 * 
	 */
	protected void addWeightedTermIndex(String FieldName, String[] twStr, boolean StoreNorm) {
		// Each entry is "term¤weight". With StoreNorm every entry must have a parsable weight
		// after the separator, and the norm is the Euclidean length, e.g. weights 3 and 4 give 5.
		Float norm = null;
		if (StoreNorm) norm  	= 0.0f;
		String[] sp;
		
		String[][] TermWeight = new String[twStr.length][2];			
		for ( int j = 0; j < twStr.length; j++ ) {				
			sp = twStr[j].split("¤"); 
			TermWeight[j] = sp;
			if ( StoreNorm ) {							
				float w = Float.parseFloat(sp[1]);
				norm += w*w;
			}
		}
		
		if ( norm != null ) norm = (float) Math.sqrt(norm);
		IndexWithPayloadData(FieldName, TermWeight, norm);		
	}
	
	/**
	 * @param FieldName
	 * @param termList
	 */
	protected void IndexWithOffsetInfo(String FieldName, OffsetString termList) {
		// Indexes positions but no offsets through OffsetStringTokenStream; a null list adds
		// nothing.
		if ( termList == null ) return;
		Field field;
		
		FieldType type = new FieldType();
		type.setIndexed(true);
		type.setTokenized(true);
		type.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS);
		type.freeze();
	
		field = new Field(FieldName, new OffsetStringTokenStream(termList), type);
		field.setBoost(DocumentBoost);
		m_document.add(field);
	}
	
	/**
	 * 
	 * @param x
	 * @param y
	 */
	protected void addGeoSpatial( double x, double y ) {
		Point point;
		try {
			// spatial4j takes x before y; if the context rejects the coordinates, the warning is
			// logged and the point is skipped.
			point = CTX.makePoint(x, y);
		} catch ( Exception e) {
			LogUtil.Indexer.warn( e.getMessage());
			return;
		}
		for (Field f : STRATEGY.createIndexableFields(point)) {
			m_document.add(f);
		}

		// Stored as "x y", e.g. (126.9, 37.5) is stored as "126.9 37.5".
		m_document.add(new StoredField(STRATEGY.getFieldName(),point.getX() + " " + point.getY()));		
	}
	
	/**
	 * @param FieldName
	 * @param WeightedTermList
	 * @param Norm
	 */
	private void IndexWithPayloadData(String FieldName, String[][] WeightedTermList, Float Norm) {
		// Without a norm the field keeps norms and positions; with a norm, norms are omitted,
		// offsets are recorded, and the norm is indexed as a float under FieldName_NORM.
		if ( WeightedTermList == null || WeightedTermList.length == 0) return;
		Field field;					
		FieldType type = new FieldType();
		type.setIndexed(true);
		type.setTokenized(true);
		
		if ( Norm == null ) {
			type.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS);
		}
		else {
			type.setOmitNorms(true);
			type.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
		}
		type.freeze();
	
		field = new Field(FieldName, new PayLoadTokenStream(WeightedTermList), type);
		// A field without norms can't take an index-time boost.
		if ( Norm == null ) field.setBoost(DocumentBoost);
		m_document.add(field);
		if ( Norm != null ) {
			field = new FloatField(FieldName+"_NORM", Norm, Field.Store.NO);
			m_document.add(field);
		}	
	}
	
	/**
	 * Runs a fresh TMSAnalyzer over the sources, then writes up to five kinds of output: the
	 * _SIMILARITY stored and payload fields, the stored _NE_STREAM, flat facets per entity key
	 * (e.g. "body" with key "PER" gives "body_NE_PER"), the stored _RAW_STREAM, and a payload
	 * field of topic terms.
	 */
	protected void addFieldTMS(String instance,String field_name,String source_id,int max_feature_count, boolean raw_stream, boolean ne_stream, String ne_fields) {
		TMSAnalyzer tms = new TMSAnalyzer(source);
		tms.analyzeText(instance, field_name,source_id,max_feature_count, raw_stream, ne_stream, ne_fields);
		String slrquery = tms.getSimilarityQuery();
		if ( slrquery.length() > 0) addStored(field_name+"_SIMILARITY", slrquery);
		String[][] WeightedTermList = tms.getSimilarityTermAndWeight();
		if ( WeightedTermList != null )
			IndexWithPayloadData(field_name+"_SIMILARITY", WeightedTermList, tms.getSimilarityNormValue());
			
		if ( tms.getNERString() != null && tms.getNERString().length() > 0) {
			addStored(field_name+"_NE_STREAM", tms.getNERString());
		}
		Map<String,Set<String>> NE_Field = tms.getNERFieldMap();
		if ( NE_Field != null ) {
			String key;
			String fldName;
			Set<String> value;
			Iterator<String> it = NE_Field.keySet().iterator();
			while ( it.hasNext()) {
				key = it.next();
				value = NE_Field.get(key);
				fldName = field_name + "_NE_" + key;
				// Keys with null or empty sets add no facet; each entity becomes a one-element
				// value array for the flat facet mode.
				if ( value != null && value.size() > 0 ) {
					String[] tv;
					Iterator<String> itr = value.iterator();
					List<String[]> vlist = new ArrayList<String[]>();
					while ( itr.hasNext() ) {
						tv = new String[1];
						tv[0] = itr.next();
						vlist.add(tv);
					}
					addFacetField(fldName, vlist, false);
				}
			}
		}
		
		String chunkString = tms.getChunkString();
		if ( chunkString != null && chunkString.length() > 0 ) {
			addStored(field_name+"_RAW_STREAM",chunkString);
		}
		
		LinkedHashMap<String, Float> TopicIndex = tms.getTopicString(); 
		if ( TopicIndex != null && TopicIndex.size() > 0) {
			String key;
			float value;
			// Rows follow the LinkedHashMap's insertion order, and each weight becomes text, e.g.
			// 0.25f becomes "0.25", to match the weighted-term shape.
			String[][] TermWeightList = new String[TopicIndex.size()][2];
			
			Iterator<String> it = TopicIndex.keySet().iterator();
			int i = 0;
			while ( it.hasNext()) {
				key = it.next();
				value = TopicIndex.get(key);
				TermWeightList[i][0] = key;
				TermWeightList[i][1] = Float.toString(value);
				i++;
			}			
			// No norm is passed, so this field keeps norms and gets DocumentBoost.
			IndexWithPayloadData(field_name+"_RAW_STREAM", TermWeightList, null);
		}
	}
	
	private void addStored(String fieldName, String fieldValue)
	{
		Field field;
		field = new StoredField(fieldName,fieldValue);
		m_document.add(field);
	}
	
	/**
	 * For each stored field name, joins its sources' text with '\n' and adds one stored field, but
	 * only when the result is non-empty.
	 */
	protected void mergeStoreField() {
		ArrayList<String> sourceIDs;
		Iterator<String> it = m_hmStore.keySet().iterator();
		String SourceKey;
		SourceItem oSource;
		
		while ( it.hasNext()) {
			SourceKey = it.next();
			sourceIDs = m_hmStore.get(SourceKey);
			StringBuilder sbFieldValue = new StringBuilder();
			String storedData;
			
			for ( int i = 0; i < sourceIDs.size(); i++ ) {
				// The newline is added before the source is checked, so with IDs A, B, C where B
				// is missing the value is "a\n\nc"; skipped sources before any text add nothing.
				if ( sbFieldValue.length() > 0 ) {
					sbFieldValue.append('\n');
				}
				
				if ( ( oSource = source.get(sourceIDs.get(i))) != null ) {
					// with DOR data only the converted data is stored
					if ( oSource.getDORStoreData() != null ) {
						// With DOR data present only the converted text is used, and the source is
						// skipped if it has none; otherwise converted text is used first and
						// original text second.
						if ( (storedData = oSource.getConvertData()) == null )
							continue;
					}
					else if  (oSource.getConvertData() != null &&     
							(storedData = oSource.getConvertData()) != null )
							;
					else if (  (storedData = oSource.getOriginalData()) != null )
							;							
					else continue;
					sbFieldValue.append(storedData);
				}
			}
			if ( sbFieldValue.length() > 0 ) {
				addStored(SourceKey, sbFieldValue.toString());
			}
		}
	}		
	
	protected void closeSourceItem() {
		// Only the stored-field map is cleared; the Document and the source map are left as they
		// are.
		m_hmStore.clear();
	}
}

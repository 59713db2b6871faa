package com.syrovia.dor.index;

import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.util.Const;
import com.syrovia.util.LogUtil;
import com.fentario.htmlfilter.HtmlFilter;

import java.util.HashMap;
import java.util.Iterator;

/*
 * 이 객체는 문자열 색인을 위해 AnalyzerManager에 동일한 문서에 대한 분석을 수행하기 위함
 * 따라서, dynamic field와 stored field에 동일한 문서를 사용하는데, stored에 저장될 문서는 HTML에 대한 변환이 필요하다
 * 따라서, 변환된 문서를 보관함과 동시에 분석 작업에 대한 캐시키를 보관
 * 사용된 언어별로 분석 작업 키를 보관하여 사용가능하게 함
 */
public class SourceItem {

	/*
	 * AnalyzerManager에서 확인 가능한 캐쉬키와 필드 정보를 가진 객체 각 문서를 각각 색인시 여러
	 * 언어로 등록될 수 있기 때문에 mulit language의 분석 결과를 저장
	 */
	public class AnalyzeType {
		/**
		 * Stays null until flip() runs for this language. The "#" entry never gets one.
		 */
		String AnalyzedCacheKey = null;

		int Types;

		/*
		 * 분석된 데이터에 대한 정보를 가지고 있는AnalyzerManager의 CacheKey를 설정한다.
		 */
		public void setCacheKey(String CacheKey) {
			this.AnalyzedCacheKey = CacheKey;
		}

		/*
		 * 필드 타입 정보를 추가한다.
		 */
		public void appendType(int Type) {
			// Types are bit flags OR'd together, so registering the same type twice changes
			// nothing.
			this.Types |= Type;
		}

		public String getCacheKey() {
			return this.AnalyzedCacheKey;
		}

		public int getTypes() {
			return this.Types;
		}

		public String toString() {
			return new StringBuilder().append(AnalyzedCacheKey).append(":")
					.append(Types).toString();
		}
	}

	// 문서구조 분석 핸들러
	private final int m_AnalyzeHandler;

	// 문서 아이디
	private final String m_sourceID;

	// 데이터(HTML, Text등)형식의 원본 문서
	private final String m_originalData;

	private final Const.INDEX_SOURCE_TYPE m_dataType;

	private final HashMap<String, String> m_hmAnalyzedStream = new HashMap<String, String>();

	private String m_ConvertedText = null;

	private String m_dorStoredText = null;

	private boolean useWordSpace = false;

	// 해당 문서가 가지고 있는 언어는 여러개일 수 있기 때문에 언어별 분석 결과의 캐시키를 저장해둔다.
	private final HashMap<String, AnalyzeType> AddSourceMap = new HashMap<String, AnalyzeType>();

	public void setUseWordSpace(boolean UseWordSpace) {
		useWordSpace = UseWordSpace;
	}

	public SourceItem(int AnalyzeHandler, String sourceID, String originalData,
			Const.INDEX_SOURCE_TYPE docType) {

		m_AnalyzeHandler = AnalyzeHandler;
		m_sourceID = sourceID;
		m_originalData = originalData;
		m_dataType = docType;

		// Only TEXT, HTML and DORXML are converted. Any other type, or a DORXML parse failure,
		// ends with empty converted text and null stored text.
		if (docType == Const.INDEX_SOURCE_TYPE.TEXT) {
			m_ConvertedText = m_originalData;
		} else if (docType == Const.INDEX_SOURCE_TYPE.HTML) {
			HtmlFilter htmlFilter = new HtmlFilter();
			m_ConvertedText = htmlFilter.filterHtml(m_originalData);
			htmlFilter = null;
		} else if (docType == Const.INDEX_SOURCE_TYPE.DORXML) {
			DORXMLParser oParser = new DORXMLParser();
			try {
				oParser.parse(originalData);
				m_ConvertedText = oParser.m_dorPlaneText.toString();
				m_dorStoredText = oParser.m_dorFieldText.toString();
			} catch (Exception e) {
				LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			} finally {
				if (oParser != null) {
					oParser = null;
				}
			}
		}

		if (m_ConvertedText == null)
			m_ConvertedText = "";

	}

	/*
	 * 문서에 사용된 언어와 필드 종류를 등록한다.
	 * SourceItem에서 분석 결과 캐쉬 키는 언어와 필드 종류를 키로서 문서와 연결되어 있어야 하기 때문에 Language를 키로 구분
	 */
	public void addDocument(String Lanaguage, int Type) {
		// A null language is kept under "#", the same key getAnalyzedStream uses.
		if (Lanaguage == null)
			Lanaguage = "#";
		AnalyzeType at = this.AddSourceMap.get(Lanaguage);
		if (at == null) {
			at = new AnalyzeType();
			this.AddSourceMap.put(Lanaguage, at);
		}

		at.appendType(Type);
	}

	public void flip() {

		Iterator<String> itr = this.AddSourceMap.keySet().iterator();

		while (itr.hasNext()) {

			String Lang = itr.next();

			// "#" has no language to analyze with, so it is left without a cache key.
			if (Lang.equals("#"))
				continue;

			AnalyzeType at = (AnalyzeType) AddSourceMap.get(Lang);
			int Types = at.getTypes();

			// Bit 1 is added only to the value sent to the analyzer, not to the stored types. For
			// example, stored 4 is sent as 5.
			if (useWordSpace == true) {
				Types |= 1;
			}
			String CacheKey = AnalyzerManager.addDocument(m_AnalyzeHandler,
					m_ConvertedText, Lang, Types);
			at.setCacheKey(CacheKey);

		}

	}

	public void removeDocument() {

		Iterator<String> itr = this.AddSourceMap.keySet().iterator();

		while (itr.hasNext()) {
			AnalyzeType at = (AnalyzeType) AddSourceMap.get(itr.next());

			String CacheKey = at.getCacheKey();
			if (CacheKey != null)
				AnalyzerManager.removeDocument(CacheKey);

		}

	}

	public String getCacheKey(String Language) {
		// Null is not mapped to "#" here, so a null or unregistered language throws
		// NullPointerException.
		return AddSourceMap.get(Language).AnalyzedCacheKey;
	}

	/*
	 * 언어와 Type으로 분석 데이터를 구분하기 때문에 다른 Type별 같은 언어의 문서 데이터를 중복 분석하지 않도록 분석 결과를
	 * HashMap에 저장
	 */
	public String getAnalyzedStream(String Language, int Type) {
		if (Language == null)
			Language = "#";
		// Results are cached per language and type, e.g. "ko_4", so each pair is analyzed only
		// once.
		String analyzer = new StringBuilder().append(Language).append("_")
				.append(Integer.toString(Type)).toString();
		String AnalyzedStream = m_hmAnalyzedStream.get(analyzer);

		if (AnalyzedStream == null) {
			// The language must already be registered through addDocument, otherwise this throws
			// NullPointerException.
			AnalyzeType at = this.AddSourceMap.get(Language);
			String CacheKey = at.getCacheKey();

			String Content = null;
			// Without a cache key (the "#" entry, or before flip), the converted text itself is
			// handed over for analysis.
			if (CacheKey == null)
				Content = m_ConvertedText;

			AnalyzedStream = AnalyzerManager.getAnalyzedStream(Content, null,
					CacheKey, Type);
			m_hmAnalyzedStream.put(analyzer, AnalyzedStream);
		}

		return AnalyzedStream;
	}

	public String getStoredData() {
		return this.m_ConvertedText;
	}

	public String getDORFieldData() {
		return this.m_dorStoredText;
	}

	public String getSourceID() {
		return this.m_sourceID;
	}

	public Const.INDEX_SOURCE_TYPE getDataType() {
		return this.m_dataType;
	}

	public String getOriginalData() {
		return this.m_originalData;
	}

	/**
	 * After this, the stored data getters return null and flip() registers nothing.
	 */
	public void clear() {
		this.m_ConvertedText = null;
		this.m_dorStoredText = null;
		this.m_hmAnalyzedStream.clear();
		this.AddSourceMap.clear();
	}

	public String toString() {
		return new StringBuilder().append(this.m_sourceID).append(":")
				.append(this.AddSourceMap.toString()).toString();
	}

}

/*
 * Turns the analyzed streams of source items, looked up by source ID, into a weighted similarity
 * query, chunk text, merged topic weights and named-entity sets per field. analyzeText parses a
 * slash-separated source spec and, when MaxFeature is positive, extracts features through
 * FeatureExtractor. It then gathers chunk and topic streams and named-entity streams, and finally
 * formats the features as an OR query with boosts and a weight norm. Results stay in instance
 * fields read through getters. Repeated calls append to the same query builder and add to the same
 * norm.
 */
package com.syrovia.dor.util.tms;

import com.knu.lea.api.util.Tag.Analysis;
import com.knu.lea.api.util.Tag.NamedEntity;
import com.knu.lea.api.util.Tag.Sentence;
import com.knu.lea.util.JsonUtil;
import com.syrovia.dor.api.common.TMSInfo;
import com.syrovia.dor.util.SourceItem;
import com.syrovia.tms.analysis.FeatureExtractor;
import com.syrovia.tms3.util.TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TMSAnalyzer {
	/**
	 * The defaults apply to any option left out of the colon-separated source string.
	 */
	public static class SourceInfo {
		public String SourceID;
		public double weight = 1.0;
		public String FeMethod = "FEATURE";
		public boolean useChunk = true;
	}
	
	/**
	 * Only MakeResult fills this list.
	 */
	protected ArrayList<String> m_szSimilarityTerm = new ArrayList<String>();
	/**
	 * Set by MakeSimResult, with one row per kept feature holding the term and its weight as text.
	 */
	protected String[][] m_szSimilarityTermAndWeight;
	public String[][] getSimilarityTermAndWeight() { return m_szSimilarityTermAndWeight; }
	
	protected float NormValue = 0; public float getSimilarityNormValue() { return NormValue; }
	protected StringBuilder m_szSimilarityQuery = new StringBuilder("");
	public String getSimilarityQuery() { return m_szSimilarityQuery.toString(); }
	
	private String m_ChunckString 	= null; public String getChunkString() { return m_ChunckString; }
	private String m_NERString 		= null; public String getNERString() { return m_NERString; }
	private Map<String, Set<String>> m_NER_FieldMap	= null; public Map<String, Set<String>> getNERFieldMap() { return m_NER_FieldMap; }
	private LinkedHashMap<String, Float> m_TopicString = null; public LinkedHashMap<String, Float> getTopicString() { return m_TopicString; }
	/**
	 * analyzeText and MakeSimilarityTerm read this map, so lookups need a non-null map passed to
	 * the one-argument constructor.
	 */
	private final Map<String, SourceItem> hmSource;
	
	public TMSAnalyzer(Map<String, SourceItem> hmSource) {
		this.hmSource = hmSource;
	}
	
	public TMSAnalyzer() {
		this(null);
	}
	
	/**
	 * "a^1.5 OR b^2" becomes {{"a","1.5"},{"b","2"}}. A part without '^' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[][] convertKeywordFromQuery(String Query){
		String[][] Term = null;
		String[] sp = Query.split(" OR ");
		Term = new String[sp.length][2];
		for(int i=0; i<sp.length; ++i){
			String[] ssp = sp[i].split("\\^");
			Term[i][0] = ssp[0];
			Term[i][1] = ssp[1];
		}
		return Term;
	}
	
	/**
	 * "news:2.0/blog" gives two entries: news with weight 2.0, and blog with every default.
	 */
	public static List<SourceInfo> MakeSourceInfoFromStr(String SourceID){
		List<SourceInfo> sourceList = new ArrayList<SourceInfo>();
		String[] sp = SourceID.split("/");
		for(int i=0; i<sp.length; ++i){
			SourceInfo src = MakeSourceInfo(sp[i]);
			if(src != null) sourceList.add(src);
		}
		return sourceList;
	}
	
	/**
	 * Options are positional as id:weight:method:chunk, for example "news:0.5:TOKEN:false". A
	 * non-numeric weight throws NumberFormatException.
	 */
	public static SourceInfo MakeSourceInfo(String OptionsStr){
		String[] tp = OptionsStr.split("\\:");
		if(tp == null) return null;
		SourceInfo src = new SourceInfo();
		src.SourceID = tp[0];
		if(tp.length >= 2) src.weight = Double.parseDouble(tp[1]);
		if(tp.length >= 3) src.FeMethod = tp[2];
		if(tp.length >= 4) src.useChunk = Boolean.parseBoolean(tp[3]);
		return src;
	}
	
	public void analyzeText(String Lang,  String fieldName, String SourceId, int MaxFeature, boolean rawStream, boolean NeStream, String NeFields) {
		String[][] FeatureKeywords = null;
		List<SourceInfo> sourceinfo = MakeSourceInfoFromStr(SourceId);
		// When MaxFeature is 0 or less, FeatureKeywords stays null and MakeSimResult returns at
		// once.
		if(MaxFeature > 0) FeatureKeywords = MakeSimilarityTerm(sourceinfo, MaxFeature, Lang);
		
		if(rawStream){
			// Topic weights are summed across sources under lowercased keys in first-seen order.
			// "Apple|0.5" from one source and "apple|0.25" from another give apple=0.75.
			m_TopicString = new LinkedHashMap<String, Float>();
			StringBuilder tChunk = new StringBuilder();
			for(int i=0; i<sourceinfo.size(); ++i){
				SourceItem si = hmSource.get(sourceinfo.get(i).SourceID);
				// chunk stream
				String ts = (si != null) ? si.getAnalyzedStream(TYPE.getLangNum(Lang) | TYPE.CHUNK) : null;
				if(ts != null && ts.length() > 0) tChunk.append(ts).append('\n');
				// weighted topic terms as "term|weight" separated by spaces
				ts = (si != null) ? si.getAnalyzedStream(TYPE.getLangNum(Lang) | TYPE.TOPIC) : null;
				if(ts == null || ts.length() <= 0) continue;
				String[] sp = ts.split(" ");
				for(int j=0; j<sp.length; ++j){
					String[] sup = sp[j].split("\\|");
					// Tokens not of the exact form term|weight are skipped. An unparseable weight
					// throws.
					if(sup.length != 2) 
						continue;
					String key = sup[0].toLowerCase();
					float value = Float.parseFloat(sup[1]);
					Float pV = m_TopicString.get(key);
					if(pV != null) value += pV;
					m_TopicString.put(key, value);
				}
			}
			m_ChunckString = (tChunk.length() == 0) ? null : tChunk.toString();
		}
		// The entity pass runs when the raw entity stream is requested or field names are given.
		// It also needs at least one parsed source.
		if((NeStream || (NeFields != null && NeFields.length() > 0)) && sourceinfo.size() > 0){
			StringBuilder tNER = new StringBuilder();

			for(int i=0; i<sourceinfo.size(); ++i){
				SourceItem si = hmSource.get(sourceinfo.get(i).SourceID);
				if(si == null) continue;
				// named entity stream (JSON)
				String ts = si.getAnalyzedStream(TYPE.getLangNum(Lang) | TYPE.NE);
				// Each source's entities become "text:tag," pieces joined into one string, which
				// MakeNERFieldInfo later splits on commas.
				ts = MakeNormalNeStr(ts);
				if(ts == null || ts.length() <= 0) continue;
				tNER.append(ts);
			}
			if(NeStream) m_NERString = (tNER.length() == 0) ? null : tNER.toString();
			// The field map is built even when NeStream is false.
			m_NER_FieldMap = MakeNERFieldInfo(NeFields, tNER.toString());
		}
		MakeSimResult(MaxFeature, FeatureKeywords);
	}
	
	public void MakeSimResult(int MaxFeature, String[][] Keywords) {
		if(Keywords == null) return;
	
		// At most MaxFeature rows are kept, and fewer if the extractor returned fewer.
		int mx = (Keywords.length < MaxFeature) ? Keywords.length : MaxFeature;
		m_szSimilarityTermAndWeight = new String[mx][2];
		
		for(int i=0; i<mx; ++i){
			String Keyword;
			Float Value;
			Keyword 	= Keywords[i][0];
			Value 		= Float.parseFloat(Keywords[i][1]);
			// Two features (a,2) and (b,1) produce "a^2.0 OR b^1.0", because the Float prints with
			// a decimal. NormValue becomes sqrt(4+1) ≈ 2.236.
			if(i != 0) m_szSimilarityQuery.append(" OR ");
			m_szSimilarityQuery.append(Keyword + "^");
			m_szSimilarityQuery.append(Value);
			m_szSimilarityTermAndWeight[i][0] = Keyword;
			m_szSimilarityTermAndWeight[i][1] = Keywords[i][1];
			NormValue += Value * Value;
		}
		NormValue = (float)Math.sqrt(NormValue);
	}
	
	/**
	 * Unlike MakeSimResult, this strips '|' and lowercases terms and skips null rows. It uses only
	 * indexes below tmsInfo.max_feature and leaves the norm and term-weight array untouched.
	 */
	public void MakeResult(TMSInfo tmsInfo, String[][] Keywords, boolean UseCustomWeightForSimilarity)
	{
		if(Keywords == null) return;
		String Key;
		Float  Value;
		for(int i = 0;i < Keywords.length;i++)
		{
			if(Keywords[i] == null) continue;
			Key   = Keywords[i][0].replaceAll("\\|", "").toLowerCase();
			Value = Float.parseFloat(Keywords[i][1]);
			if(i<tmsInfo.max_feature){
				this.m_szSimilarityTerm.add(Key);
				// The separator depends on the builder's current length, so this extends any query
				// already built.
				if(m_szSimilarityQuery.length()!=0){
					this.m_szSimilarityQuery.append(" OR ");
				}
				this.m_szSimilarityQuery.append(Key + "^");
				if (UseCustomWeightForSimilarity)
					this.m_szSimilarityQuery.append(Value);
				else 
					this.m_szSimilarityQuery.append(Integer.toString(tmsInfo.max_feature-i));
			}
		}
	}
	
	/**
	 * Each slash-separated field name gets an empty set. An entity is added only when its tag
	 * equals one of those names.
	 */
	private static Map<String, Set<String>> MakeNERFieldInfo(String FieldLists, String NerData) {
		Map<String, Set<String>> nerFieldMap = new HashMap<String, Set<String>>();
		if(NerData == null || NerData.length() == 0)
			return nerFieldMap;
		if(FieldLists == null || FieldLists.length() == 0)
			return nerFieldMap;
		String[] sp = FieldLists.split("\\/");
		for(int i=0; i<sp.length; ++i){
			nerFieldMap.put(sp[i], new HashSet<String>());
		}
		sp = NerData.split("\\,");
		if(sp == null) return nerFieldMap;
		for(int i=0; i<sp.length; ++i){
			if(sp[i] == null) continue;
			// lastIndexOf keeps colons inside the text: "A:B:LOC" gives value "A:B" and key "LOC".
			int l = sp[i].lastIndexOf(':');
			if(l == -1) continue;
			String value = sp[i].substring(0, l);
			String key   = sp[i].substring(l+1);
			// Entities longer than 15 characters, or with three or more spaces, are dropped.
			// Spaces turn into underscores, so "New York City" (13 characters, 2 spaces) becomes
			// "New_York_City".
			if(value.length() > 15) continue;
			StringBuilder valuebuf = new StringBuilder();
			int spcnt = 0;
			for(int j=0; j<value.length(); ++j){
				char ch = value.charAt(j);
				if(ch == ' ') { spcnt++; valuebuf.append('_'); }
				else valuebuf.append(ch);
			}
			if(spcnt < 3) {
					Set<String> buf = nerFieldMap.get(key);
					if(buf != null && valuebuf.length() > 0) buf.add(valuebuf.toString());
			}
		}
		return nerFieldMap;
	}
	
	/**
	 * Parses the JSON entity stream with JsonUtil and emits pieces such as "Seoul:LOC," with a
	 * trailing comma. It returns null on null input or when parsing yields null.
	 */
	protected static String MakeNormalNeStr(String NeRawStream) {
		if(NeRawStream == null) return null;
		StringBuilder buf = new StringBuilder();
		Analysis anal = JsonUtil.JsonToTaggedObject(NeRawStream);
		if(anal == null) return null;
		for(Sentence sent : anal.sentence){
			for(int i=0; i<sent.ne.size(); ++i){
				NamedEntity ne = sent.ne.get(i);
				buf.append(ne.text).append(':').append(ne.tag).append(',');
			}
		}
		return buf.toString();
	}
	
	/**
	 * Builds arrays aligned by source index for FeatureExtractor. TOKEN and WEIGHTED methods pass
	 * the original data. Other methods pass the stream chosen by combining language and method
	 * type bits. A missing source leaves a null slot.
	 */
	private String[][] MakeSimilarityTerm(List<SourceInfo> sourceinfo, int MaxFeature, String Lang) {
		String[] SimAnalyzerList = new String[sourceinfo.size()];
		double[] sourceBoosts = new double[sourceinfo.size()];
		boolean[] useChunk = new boolean[sourceinfo.size()];
		String[] rs	= new String[sourceinfo.size()];
		for(int i=0; i<sourceinfo.size(); ++i){
			SimAnalyzerList[i] = sourceinfo.get(i).FeMethod;
			sourceBoosts[i] = sourceinfo.get(i).weight;
			useChunk[i] = sourceinfo.get(i).useChunk;
			SourceItem si = hmSource.get(sourceinfo.get(i).SourceID);
			if(si == null) {
				rs[i] = null;
				continue;
			}
			if(SimAnalyzerList[i].equals("TOKEN") || SimAnalyzerList[i].equals("WEIGHTED")){
				rs[i] = si.getOriginalData();
				continue;
			}
			long AnalyzeMode = TYPE.getLangNum(Lang) | TYPE.getTypeFromFeatureMethod(SimAnalyzerList[i]);
			rs[i] = si.getAnalyzedStream(AnalyzeMode);	
		}
		return FeatureExtractor.MakeFeature(rs, sourceBoosts, useChunk, MaxFeature);
	}
}

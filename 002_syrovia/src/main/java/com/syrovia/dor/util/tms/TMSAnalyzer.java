/*
 * Builds text-analysis results for a set of sources described by a TMSInfo. analyzeText looks up
 * each source in the given map and reads its analyzed streams to fill the topic weights, the chunk
 * text, the NER text and the per-field NER sets. It then hands the merged feature keywords to
 * MakeResult, which turns them into the similarity term list and an OR query with boosts. All
 * results are held in instance fields and read back through the getters. MakeResult appends to the
 * term list and query without resetting them, so repeated calls on one instance add to earlier
 * output until clear() drops both.
 */
package com.syrovia.dor.util.tms;

import com.syrovia.dor.api.common.TMSInfo;
import com.syrovia.dor.api.common.pairwise.MakeSimilarityTerm;
import com.syrovia.dor.index.SourceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class TMSAnalyzer {
	protected ArrayList<String> m_szSimilarityTerm = new ArrayList<String>();
	protected StringBuffer m_szSimilarityQuery = new StringBuffer();
	public ArrayList<String> getSimilarityTerm() { return m_szSimilarityTerm; }
	/**
	 * After clear() the buffer is null, so this returns null rather than an empty string.
	 */
	public String getSimilarityQuery() { 
		if(m_szSimilarityQuery==null) return null;
		return m_szSimilarityQuery.toString(); }

	private String m_ChunckString   = null;
	private String m_NERString   = null;
	private HashMap<String, HashSet<String>> m_NER_FieldMap = null;
	private LinkedHashMap<String, Float> m_TopicString = null;
	public LinkedHashMap<String, Float> getTopicString() { return m_TopicString; } 
	public String getChunkString() { return m_ChunckString; }
	public String getNERString() { return m_NERString; }
	public HashMap<String, HashSet<String>> getNERFieldMap() { return m_NER_FieldMap; }
	public TMSAnalyzer(){
		
	}	
	/**
	 * Each Keywords row is {term, weight}. Pipes are removed from the term and it is lowercased.
	 * Only rows with index below max_feature become terms. For example, with max_feature 3, terms
	 * a, b, c and custom weight off, the query is "a^3 OR b^2 OR c^1". With custom weight on, the
	 * parsed float is appended instead, as in "a^0.5".
	 */
	public void MakeResult(TMSInfo tmsInfo, String[][] Keywords, boolean UseCustomWeightForSimilarity)
	{
		if(Keywords == null) return;
		String Key;
		Float  Value;
		for(int i = 0;i < Keywords.length;i++)
		{
			// A null row is skipped but still uses up one index, and therefore one of the
			// max_feature slots.
			if(Keywords[i] == null) continue;
			Key   = Keywords[i][0].replaceAll("\\|", "").toLowerCase();
			Value = Float.parseFloat(Keywords[i][1]);
			if(i<tmsInfo.max_feature){
				this.m_szSimilarityTerm.add(Key);
				// The separator goes only between terms; because the buffer is never reset, a
				// second call continues the same query.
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

	public void analyzeText(TMSInfo tmsInfo, HashMap<String, SourceItem>  m_hmSource) {
		String[][] FeatureKeywords=null;
		ArrayList<TMSInfo.SourceInfo> sourceinfo = tmsInfo.getSourceInfo();
		// Always true here, so the query boosts come from the weights in the keyword array, not
		// from rank.
		boolean UseCustomWeightForSimilarity = true;

		// When max_feature is not positive, FeatureKeywords stays null and MakeResult returns at
		// once.
		if(tmsInfo.max_feature>0){
			FeatureKeywords = MakeSimilarityTerm(sourceinfo,m_hmSource,tmsInfo.max_feature,tmsInfo.instance);
		}
		if(tmsInfo.raw_stream){
			m_TopicString = new LinkedHashMap<String, Float>();

			StringBuffer tChunk = new StringBuffer(); 
			for(int i = 0; i<sourceinfo.size(); i++){
				SourceItem si = m_hmSource.get(sourceinfo.get(i).SourceID);
				// A source ID missing from the map gives null and contributes nothing.
				String ts = 	(si!=null)?si.getAnalyzedStream(tmsInfo.instance,4):null;
				if(ts!=null){
					tChunk.append(ts);tChunk.append('\n');
				}
				ts = 	(si!=null)?si.getAnalyzedStream(tmsInfo.instance,8):null;
				if(ts!=null){
					// Topic tokens are "term|score" separated by spaces; a token that does not
					// split into exactly two parts is ignored. The same term found in several
					// sources is summed, so "ai|0.5" and "ai|0.25" give ai=0.75. The LinkedHashMap
					// keeps the order in which terms were first seen.
					String[] sp = ts.split(" ");
					Float pV=null;
					for(int j=0;j<sp.length;j++){
						String[] sup = sp[j].split("\\|");
						if(sup.length ==2){
							String key = sup[0].toLowerCase();
							float value = Float.parseFloat(sup[1]);
							pV= m_TopicString.get(key) ;
							if(pV!=null ){
								value += pV;
							}
							m_TopicString.put(key, value);
						}						
					}
				}				
			}			
			// Null when no source gave a chunk stream; each stream that did is followed by a
			// newline.
			m_ChunckString = (tChunk.length()==0)?null:tChunk.toString();
			
		}
			
		// NER data is gathered when the NER stream is requested or a field list is given, and only
		// if there is at least one source.
		if((tmsInfo.ne_stream || (tmsInfo.ne_fields!=null && tmsInfo.ne_fields.length()>0))&& sourceinfo.size()>0){

			StringBuffer tNER = new StringBuffer(); 
			for(int i = 0; i<sourceinfo.size(); i++){
				SourceItem si = m_hmSource.get(sourceinfo.get(i).SourceID);
				String ts = (si!=null)?si.getAnalyzedStream(tmsInfo.instance, 401):null;
				if(ts!=null){
					// Each stream ends with a comma, matching the comma split in MakeNERFieldInfo;
					// split drops the trailing empty piece.
					tNER.append(ts);tNER.append(',');
				}
			}			
			if (tmsInfo.ne_stream){
				m_NERString = (tNER.length()==0)?null:tNER.toString();					
			}
			// The field map is built whether or not ne_stream is set; MakeNERFieldInfo returns
			// early when the field list is empty.
			MakeNERFieldInfo(tmsInfo.ne_fields, tNER.toString());			
		}
		MakeResult(tmsInfo,FeatureKeywords, UseCustomWeightForSimilarity);
	}
	// Collects NER values ("value:field" entries separated by ',') into the listed fields ('/'-separated)
	private void MakeNERFieldInfo(String FieldLists, String NerData){
		if(NerData ==null || NerData.length()==0) return;
		if(FieldLists==null || FieldLists.length()==0) return;
		String[] sp = FieldLists.split("\\/");
		// The map is seeded only with the listed fields, so values tagged with any other field
		// name are dropped.
		m_NER_FieldMap = new HashMap<String, HashSet<String>>();
		for(int i=0,n=sp.length;i<n;i++){
			m_NER_FieldMap.put(sp[i], new HashSet<String>());
		}
		HashSet<String> buf;
    	sp = NerData.split("\\,");
    	if(sp==null) return;
    	String[] ssp;
    	String key,value;
    	for(int i=0,n=sp.length;i<n;i++){
    		if(sp[i]==null){
    			continue;
    		}
    		// For example, "New York:LOC" yields key LOC and value New_York, which is added only
    		// if LOC is a listed field. Entries with no colon or more than one colon are ignored.
    		ssp = sp[i].split("\\:");
    		if(ssp!=null && ssp.length == 2){
    			key= ssp[1];
    			value=ssp[0].replaceAll(" ", "_");
				buf = m_NER_FieldMap.get(key);
				if(buf!=null){
					buf.add(value);
				}
    		}
    	}
	}
	/**
	 * Gathers parallel per-source arrays (method, weight, chunk flag, cache key for the language)
	 * in sourceinfo order. The cache key is null for a source missing from the map.
	 */
	private String[][] MakeSimilarityTerm(ArrayList<TMSInfo.SourceInfo> sourceinfo,HashMap<String, SourceItem> m_hmSource, int MaxFeature, String Lang)
	{
		String   [] SimAnalyzerList    = new String   [sourceinfo.size()];
		double   [] sourceBoosts       = new double   [sourceinfo.size()];
		boolean  [] useChunk       	   = new boolean  [sourceinfo.size()];
		String   [] AnalyzedCacheKeys  = new String   [sourceinfo.size()];

		for(int i=0 ;i <sourceinfo.size();i++)
		{
			SimAnalyzerList[i] = sourceinfo.get(i).FeMethod;
			sourceBoosts[i] = sourceinfo.get(i).weight;
			useChunk[i]  = sourceinfo.get(i).useChunk;

			SourceItem si = m_hmSource.get(sourceinfo.get(i).SourceID);
			AnalyzedCacheKeys[i] = (si!=null)?si.getCacheKey(Lang):null;
		}

		MakeSimilarityTerm Maker = new MakeSimilarityTerm();
		// The similarity helper merges the terms from these arrays by weight, limited to
		// MaxFeature.
		return Maker.getAnalyzedStringAndMergeTermByWeight(null, AnalyzedCacheKeys, sourceBoosts, SimAnalyzerList, null, MaxFeature, useChunk);
	}

	/**
	 * Only the similarity list and query are released; topic, chunk and NER results stay readable.
	 */
	public void clear() {
		if(m_szSimilarityTerm != null) {
			m_szSimilarityTerm.clear();
			m_szSimilarityTerm = null;
		}

		m_szSimilarityQuery = null;
	}

}

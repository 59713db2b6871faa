/*
 * Holds a document's named text fields and turns each one into weighted feature terms when first
 * asked. A field added again under the same name replaces the earlier entry. getFeature runs a
 * field's content through MakeSimilarityTerm using the analyzer client built in the constructor,
 * and caches the terms on that field. Match keywords set per field feed getHighlightString.
 */
package com.syrovia.dor.api.util.pairwise;

import com.syrovia.dor.util.Highlighter;
import com.syrovia.tms.api.IN2TMSAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;

public class CandidateDoc {
	
	/**
	 * Per-field settings plus two derived slots, the cached feature array and the matched
	 * keywords. Both stay null until a setter fills them.
	 */
	public final class FieldInfo {
		private String Lang = "KOR";
		private String Content = null;
		private int MaxFeCount = 30;
		private float Weight = 1;
		private String[][] Feature = null;
		private ArrayList<String> MatchKeyword = null;
		private String SimAnalyzer = "FEATURE";
		
		public FieldInfo(String Lang, String Content, int  MaxFeCount, float Weight, String SimAnalyzer) {
			this.Lang = Lang;
			this.Content = Content;
			this.MaxFeCount = MaxFeCount;
			this.Weight = Weight;
			// A null analyzer name keeps the FEATURE default.
			if(SimAnalyzer != null) this.SimAnalyzer = SimAnalyzer;
		}
		public String getLang() {
			return this.Lang;
		}
		public String getContent() {
			return this.Content;
		}
		public int getMaxFeCount() {
			return this.MaxFeCount;
		}
		public String getSimAnalyzer() {
			return this.SimAnalyzer;
		}
		public String[][] getFeature() {
			return this.Feature;
		}
		public float getWeight() {
			return this.Weight;
		}
		public void setFeature(String[][] Feature) {
			this.Feature = Feature;
		}
		public void setMatchKeyword(ArrayList<String> MatchKeyword) {
			this.MatchKeyword = MatchKeyword;
		}
		public ArrayList<String> getMatchKeyword() {
			return this.MatchKeyword;
		}
		
		/**
		 * Each matched keyword is split on underscores, so a chunk such as a_b adds a and b as
		 * separate highlight queries. With no keywords the highlighter gets no queries.
		 */
		public String getHighLightString(String front, String back, int MaxSize) {
			Highlighter h = new Highlighter();
			
			if(this.MatchKeyword != null) {
				for(int i = 0; i < MatchKeyword.size(); i++){
					String[] sp = MatchKeyword.get(i).split("\\_");
					for(int j= 0; j < sp.length; j++)
						h.insertQuery(sp[j]);
				}
			}
			
			String highString = h.getHilight(Content, front, back, MaxSize);
			// A new highlighter is built and closed within each call.
			h.close();
			
			return highString;
		}
	}

	/**
	 * Keyed by field name in a HashMap, so getFieldNameList returns names in no fixed order.
	 */
	private HashMap<String, FieldInfo> FieldList = new HashMap<String, FieldInfo>();
	
	private IN2TMSAnalyzer analyzer = null;
	
	/**
	 * One analyzer client serves every field of this document.
	 */
	public CandidateDoc(String AnalyzerServerIp , int AnalyzerServerPort) {
		analyzer = new IN2TMSAnalyzer();
		analyzer.setServer(AnalyzerServerIp,  AnalyzerServerPort);
	}
	
	public void addField(String FieldName, String Content, String Lang, int MaxFeCount) {
		addField(FieldName, Content, Lang, MaxFeCount,(float)1.0);
	}
	
	public void addField(String FieldName, String Content, String Lang, int MaxFeCount, float weight) {
		FieldList.put(FieldName, new FieldInfo(Lang, Content, MaxFeCount, weight, null));
	}
	
	public void addField(String FieldName, String Content, String Lang, int MaxFeCount, float weight, String SimAnalyzer) {
		FieldList.put(FieldName, new FieldInfo(Lang, Content, MaxFeCount, weight, SimAnalyzer));
	}
	
	public String[] getFieldNameList() {
		String[] NameList = new String[FieldList.size()];
		FieldList.keySet().toArray(NameList);
		return NameList;
	}
	
	/**
	 * An unknown field weighs 0.
	 */
	public float getWeight(String FieldName) {
		FieldInfo fi = FieldList.get(FieldName);
		if(fi == null) return 0f;
		return fi.getWeight();
	}
	
	public void setMatchingKeyword(ArrayList<String> MatchKeywordList, String FieldName) {
		FieldInfo fi = FieldList.get(FieldName);
		if(fi != null) fi.setMatchKeyword(MatchKeywordList);
	}
	
	public ArrayList<String> getMatchKeyWord(String FieldName) {
		FieldInfo fi = FieldList.get(FieldName);
		if(fi == null) return null;
		return fi.getMatchKeyword();
	}
	
	/**
	 * An unknown field yields an empty string rather than null.
	 */
	public String getHighlightString(String front, String back, int MaxSize, String FieldName) {
		FieldInfo fi = FieldList.get(FieldName);
		if(fi == null) return "";
		return fi.getHighLightString(front, back, MaxSize);
	}
	
	/**
	 * Returns null for an unknown field. The cache does not record UseChunk, so the first call's
	 * flag decides the stored terms. Later calls with either flag get that same array.
	 */
	public String[][] getFeature(String FieldName, boolean UseChunk){
		String[][] Terms = null;
		
		FieldInfo fi = FieldList.get(FieldName);
		if(fi == null) return Terms;
		
		// Features are computed once per field and cached
		Terms = fi.getFeature();
		if(Terms != null) return Terms;
		
		MakeSimilarityTerm maker = new MakeSimilarityTerm();
		maker.setAnalyzer(analyzer);
		Terms = maker.getAnalyzedStringAndCreateTerm(fi.getContent(), fi.getLang(), fi.getMaxFeCount(), fi.getSimAnalyzer(), UseChunk);
		fi.setFeature(Terms);
		
		return Terms;
	}
}

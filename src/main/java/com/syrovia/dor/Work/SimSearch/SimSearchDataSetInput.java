/*
 * A request model for similarity search. It holds per-field weights, a list of central fields
 * whose content is matched, an optional central document identified by index, key field and value,
 * a set of stop words, and term-weight and length-normalization flags. Callers fill it through the
 * add and set methods, and the getters return the live collections. Each addCentralField overload
 * keeps at most one entry per field name. close clears the weights and central fields but leaves
 * the central doc, the stop words, the flags and the IN2Return object as they are.
 */
package com.syrovia.dor.Work.SimSearch;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.api.common.IN2Return;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SimSearchDataSetInput extends SearchDataSetInputObject {
	
	/**
	 * Identifies one document by index name, key field and key value. The no-argument constructor
	 * leaves the strings empty and OmitThisDoc false.
	 */
	public final class CentralDoc {

		private String indexName = "";
		private String KeyField = "";
		private String KeyValue = "";
		private boolean OmitThisDoc = false;
		
		public CentralDoc() {
		}
		
		public CentralDoc(String indexName, String KeyField, String KeyValue, boolean OmitThisDoc) {
			this.indexName = indexName;
			this.KeyField = KeyField;
			this.KeyValue = KeyValue;
			this.OmitThisDoc = OmitThisDoc;
		}
		
		public String getIndexName() {
			return indexName;
		}
		
		public String getKeyField() {
			return KeyField;
		}

		public String getKeyValue() {
			return KeyValue;
		}
		
		public boolean getOmitThisDoc() {
			return OmitThisDoc;
		}
	}
	
	/**
	 * Describes one field in one of three forms: explicit feature arrays, a
	 * language/sources/options setup with a feature cap, or a raw field value with count, analyzer
	 * and chunk flag. Members that a constructor does not set keep the defaults shown.
	 */
	public final class CentralField {
		private String FieldName = "";
		private String[][] features = null;
		private String Lang = null;
		private String[] Sources = null;
		private String[] Options = null;
		/**
		 * The cap of 50 applies unless the five-argument constructor sets another value.
		 */
		private int MaxFeatureSize = 50;
		
		public CentralField() {
		}
		
		public CentralField(String FieldName, String[][] features) {
			this.FieldName = FieldName;
			this.features = features;
		}
		
		public CentralField(String FieldName, String Lang, String[] Sources, String[] Options, int MaxFeatureSize) {
			this.FieldName = FieldName;
			this.Lang = Lang;
			this.Sources = Sources;
			this.Options = Options;
			this.MaxFeatureSize = MaxFeatureSize;
		}
		
		public String getFieldName() {
			return this.FieldName;
		}
		
		public String[][] getFeatures() {
			return this.features;
		}
		
		public String getLang() {
			return this.Lang;
		}
		
		public String[] getSources() {
			return this.Sources;
		}
		
		public String[] getOptions() {
			return this.Options;
		}
		
		public int getMaxFeatureSize() {
			return this.MaxFeatureSize;
		}

		private String FieldValue  = "";
		/**
		 * -1 means no feature count was given. Only the seven-argument constructor, when called
		 * without features, changes it.
		 */
		private int featureCount  = -1;
		private String SimAnalyzer = "FEATURE";
		private boolean UseChunk   = true;

		/**
		 * Non-null features take priority: the value, count, Lang, analyzer and chunk flag are
		 * then ignored. For example, passing features together with Lang "en" leaves Lang null.
		 */
		public CentralField(String FieldName, String FieldValue, int FeatureCount, String Lang, String[][] features, String SimAnalyzer, boolean UseChunkString) {
			this.FieldName = FieldName;
			if(features != null) {
				this.features = features;
			}
			else {
				this.FieldValue = FieldValue;
				this.featureCount = FeatureCount;
				this.Lang = Lang;
				// A null analyzer keeps the "FEATURE" default.
				if(SimAnalyzer != null) this.SimAnalyzer  = SimAnalyzer;
				this.UseChunk = UseChunkString;
			}
		}

		public String getFieldValue() {
			return FieldValue;
		}
		
		public int getFeatureCount() {
			return featureCount;
		}
		public String getSimAnalyzer() {
			return SimAnalyzer;
		}
		public boolean getUseChunk() {
			return UseChunk;
		}
	}
	
	public SimSearchDataSetInput() {
		this.FunctionName = "SimSearch";
	}
	
	/**
	 * A repeated field name overwrites the earlier weight, because HashMap.put replaces the value.
	 */
	private Map<String, Float> SimFieldWeight = new HashMap<String, Float>();
	private List<CentralField> centralfield = new ArrayList<CentralField>();
	/**
	 * Stays null until setCentralDoc is called. Each later call replaces the whole doc.
	 */
	private CentralDoc centraldoc = null;
	private IN2Return in2return = new IN2Return();
	
	public void setIN2Return(IN2Return in2return) {
		this.in2return = in2return;
	}
	
	public IN2Return getIN2Return() {
		return this.in2return;
	}
	
	public void addSimFieldWeight(String FieldName, float weight) {
		SimFieldWeight.put(FieldName, weight);
	}
	
	public Map<String, Float> getSimFieldWeight() {
		return this.SimFieldWeight;
	}
	
	public void setCentralDoc(String indexName, String KeyField, String KeyValue, boolean OmitThisDoc) {
		this.centraldoc = new CentralDoc(indexName, KeyField, KeyValue, OmitThisDoc);
	}
	
	public CentralDoc getCentralDoc() {
		return this.centraldoc;
	}
	
	public void addCentralField(String FieldName, String[][] Features) {
		// Removes the earlier entry with this name and then appends the new one, so a replaced
		// field moves to the end. For example, adding A, B and then A again gives B, A. A null
		// FieldName throws NullPointerException here.
		for(int i=0;i<centralfield.size();i++) {
			if (FieldName.equals(centralfield.get(i).FieldName)){
				centralfield.remove(i);
				break;
			}
		}
		
		centralfield.add(new CentralField(FieldName, Features));
	}
	
	public void addCentralField(String FieldName, String Lang, String[] Sources, String[] Options, int MaxFeatureSize) {
		// Follows the same replace-then-append rule, but stores the language/sources/options form.
		for(int i=0;i<centralfield.size();i++) {
			if (FieldName.equals(centralfield.get(i).FieldName)){
				centralfield.remove(i);
				break;
			}
		}
		
		centralfield.add(new CentralField(FieldName, Lang, Sources, Options, MaxFeatureSize));
	}
	
	public List<CentralField> getCentralField() {
		return this.centralfield;
	}
	
	@Override
	public void close() {
		super.close();
		SimFieldWeight.clear();
		centralfield.clear();
	}
	/**
	 * Term weighting starts off and length normalization starts on, unless a setter changes them.
	 */
	private boolean bUseTermWeight = false;
	private boolean bUseNormalization = true;
	private HashSet<String> StopWordSet = new HashSet<String>();

	public void addCentralField(String FieldName, String FieldValue, int FeatureCount, String Lang, String[][] Features, String SimAnalyzer, boolean UseChunkString) {
		// A second field with the same name replaces the first.
		for(int i=0;i<centralfield.size();i++) {
			if (FieldName.equals(centralfield.get(i).FieldName)){
				centralfield.remove(i);
				break;
			}
		}
		centralfield.add(new CentralField(FieldName,FieldValue,FeatureCount,Lang,Features,SimAnalyzer,UseChunkString));
	}

	public void setUseTermWeight(boolean bUseTermWeight) {
		this.bUseTermWeight = bUseTermWeight;
	}
	
	public boolean getUseTermWeight() {
		return bUseTermWeight;
	}
	
	public void setUseLengthNormalization(boolean bUse) {
		bUseNormalization = bUse;
	}
	
	public boolean getUseLengthNormalization() {
		return bUseNormalization;
	}
	
	public void addStopWord(String StopWord) {
		// Stop words are stored trimmed and lower-cased, so " The " and "the" become one entry. A
		// null word throws NullPointerException.
		StopWordSet.add(StopWord.trim().toLowerCase());
	}
	
	/**
	 * Returns the live set, so changes made by a caller show up in this request.
	 */
	public HashSet<String> getStopwordList() {
		return StopWordSet;
	}

}

/*
 * Holds the parameters of a similarity search on top of the general search input: weighted fields
 * to compare, a reference given either as a central document or as central fields, term-weight and
 * length-normalization switches, and user stop words. Callers fill it through the add and set
 * methods, and the XML generator's server-side parsing does so too. It is read back through
 * getters that return the live collections held here, so changes made through a getter's result
 * show up in later reads. SimSearchDataGeneratorXml writes central fields only while no central
 * document is set.
 */
package com.syrovia.dor.Work.SimSearch;

import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SimSearchDataSetInput extends GeneralSearchDataSetInput
{
	/**
	 *Sim_Field
	 *
	 *<p>설명 : Sim_Field를 위한 Hold Class</p> 
	 */
	public final class Sim_Field {
		/**
		 * Defaults apply only to the no-argument constructor: an empty name, a weight of 0 and a
		 * term count of -1.
		 */
		private String FieldName    = "";
		private float weight;
		private int     TermCount     = -1;
		private boolean useChunkString   = false;
		
		public Sim_Field() {
			
		}
		
		/**
		 * Values are stored exactly as passed; the empty-name and negative-weight checks live in
		 * addSimFieldWeight.
		 */
		public Sim_Field(String FieldName, float weight, int TermCount, boolean useChunkString) {
			this.FieldName = FieldName;
			this.weight = weight;
			this.TermCount = TermCount;
			this.useChunkString = useChunkString;
		}
		
		public String getFieldName() {
			return FieldName;
		}
		
		public float getWeight() {
			return weight;
		}
		
		public int getTermCount() {
			return TermCount;
		}
		
		public boolean getuseChunkString() {
			return useChunkString;
		}
	}
	
	/**
	 *CentralDoc
	 *
	 *<p>설명 : CentralDoc 옵션을 위한 Hold Class</p> 
	 */
	public final class CentralDoc {
		private String indexName    = "";
		private String KeyField    = "";
		private String KeyValue    = "";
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
	 *CentralField
	 *
	 *<p>설명 : CentralField 옵션을 위한 Hold Class</p> 
	 */
	public final class CentralField {
		private String FieldName    = "";
		private String FieldValue  = "";
		private int featureCount  = -1;
		private String Lang        = "KOR";
		/**
		 * Rows of {term, weight} string pairs, as parsed from a "term|weight" list; the field
		 * stays null unless a list is given.
		 */
		private String features[][] = null;
		private String SimAnalyzer = "FEATURE";
		private boolean UseChunk   = true;
		
		public CentralField() {
			
		}
		
		/**
		 * Two modes: with a non-null features array only the name and features are kept, and the
		 * other arguments are ignored. For example, FeatureCount 5 together with a features array
		 * still leaves featureCount at -1, which makes the generator write the feature list rather
		 * than the value.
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
				// A null analyzer keeps the "FEATURE" default instead of storing null.
				if(SimAnalyzer != null) this.SimAnalyzer  = SimAnalyzer;
				this.UseChunk = UseChunkString;
			}
		}
		
		public String getFieldName() {
			return FieldName;
		}
		
		public String getFieldValue() {
			return FieldValue;
		}
		
		public int getFeatureCount() {
			return featureCount;
		}
		
		public String getLang() {
			return Lang;
		}
		
		public String getSimAnalyzer() {
			return SimAnalyzer;
		}
		
		public String[][] getFeatures() {
			return features;
		}
		
		public boolean getUseChunk() {
			return UseChunk;
		}
	}
	
	/**
	 * Kept in insertion order; duplicate field names are allowed.
	 */
	private ArrayList<Sim_Field> sim_fields = new ArrayList<Sim_Field>();
	/**
	 * Null means no central document has been set, so the central fields act as the reference.
	 */
	private CentralDoc centraldoc = null;
	/**
	 * Keyed by field name, so adding the same name twice keeps only the later entry.
	 */
	private HashMap<String,CentralField> centralfield = new HashMap<String,CentralField>();
	private boolean bUseTermWeight = false;
	/**
	 * Normalization starts on and term weighting starts off until a setter changes them.
	 */
	private boolean bUseNormalization = true;
	private HashSet<String> StopWordSet = new HashSet<String>();

	public SimSearchDataSetInput() {
		FunctionName = "SimSearch";
	}

	/**
	 * Null or empty names and negative weights are dropped without any signal; a weight of 0 is
	 * accepted.
	 */
	public void addSimFieldWeight(String FieldName, float weight, int TermCount, boolean useChunkString) {
		if(FieldName == null || FieldName.length() == 0) return;
		if(weight < 0) return;
		sim_fields.add(new Sim_Field(FieldName, weight, TermCount, useChunkString));
	}

	public ArrayList<Sim_Field> getSimFieldWeight() {
		return sim_fields;
	}
	
	/**
	 * Replaces any earlier central document instead of adding to it.
	 */
	public void setCentralDoc(String indexName, String KeyField, String KeyValue, boolean OmitThisDoc) {
		centraldoc = new CentralDoc(indexName,KeyField,KeyValue,OmitThisDoc);
	}
	
	public CentralDoc getCentralDoc() {
		return centraldoc;
	}

	public void addCentralField(String FieldName, String FieldValue, int FeatureCount, String Lang, String[][] Features, String SimAnalyzer, boolean UseChunkString) {
		centralfield.put(FieldName,new CentralField(FieldName,FieldValue,FeatureCount,Lang,Features,SimAnalyzer,UseChunkString));
	}

	public HashMap<String,CentralField> getCentralField() {
		return centralfield;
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
		// Stored trimmed and lowercased, so " The " and "the" become one entry; a null argument
		// throws NullPointerException at trim().
		StopWordSet.add(StopWord.trim().toLowerCase());
	}
	
	public HashSet<String> getStopwordList() {
		return StopWordSet;
	}
	
	/**
	 *close
	 *
	 * <p>설명 : SimSearchDataSetInput의 모든 리소스를 반환한다. (메모리등)</p> 
	 *
	 */
	public void close() {
		// The parent is released first; only the weighted-field list and the central-field map are
		// cleared here, while the stop words and the central document keep their values.
		super.close();
		
		sim_fields.clear();
		centralfield.clear();
	}
}

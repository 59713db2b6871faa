/*
 * Stores text-mining settings for one field. source_id is a "/"-separated list of sources, parsed
 * on first use into SourceInfo entries that carry a weight, feature method and chunk flag.
 * getSimAnalyzer picks a per-source method from that list, or falls back to sim_analyzer.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;

public class TMSInfo {
	public String instance;
	public String field_name;
	public String source_id;
	public int max_feature;
	public boolean raw_stream;
	public boolean ne_stream;
	
	public class SourceInfo {
		public String SourceID;
		public double weight=1.0;
		public String FeMethod = "FEATURE";
		public boolean useChunk = true;
	}
	
	public String ne_fields = "";
	
	public int max_similarity;
	public String classify;
	public String sim_analyzer = "CHUNK";
	public class Summary { public int max_keyword, max_abstract, max_extract; }
	public Summary summary = new Summary();
	public TMSInfo() {}
	/**
	 * Returns the i-th source's FeMethod when source_id is set and i is in range; otherwise
	 * returns sim_analyzer.
	 */
	public String getSimAnalyzer(int i) { return (source_id != null && i < getSourceInfo().size()) ? getSourceInfo().get(i).FeMethod : sim_analyzer; }
	
	private ArrayList<SourceInfo> sourceList=null;
	
	/**
	 * Parsed once and cached, so later changes to source_id are not seen. Each "/" part is split
	 * on ":" into id, weight, method and chunk flag, and missing parts keep their defaults. For
	 * example, "A:2.0:TOKEN/B" gives A with 2.0, TOKEN, true and B with 1.0, FEATURE, true. A
	 * non-numeric weight throws NumberFormatException.
	 */
	public ArrayList<SourceInfo> getSourceInfo()
	{
		if(this.sourceList == null )
		{
			this.sourceList = new ArrayList<TMSInfo.SourceInfo>();
			String sp[] = this.source_id.split("/");
			for( int i=0;i<sp.length;i++ )
			{
				String []tp = sp[i].split("\\:");
				if( tp != null )
				{
					SourceInfo src = new SourceInfo();
					src.SourceID = tp[0];
					if( tp.length >= 2 ) src.weight = Double.parseDouble(tp[1]);
					if( tp.length >= 3 ) src.FeMethod = tp[2];
					if( tp.length >= 4 ) src.useChunk = Boolean.parseBoolean(tp[3]);
					this.sourceList.add(src);
				}
			}
		}
		return this.sourceList;
	}
	
	public TMSInfo( String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData, int maxFeature, 
			boolean bSaveNEStream, String NE_Fields) {
		
		this.field_name = FieldName;
		this.instance = Language;
		this.source_id = sourceIDs;
		this.max_feature = maxFeature;
		this.raw_stream = bSaveTopicRankData;
		this.ne_stream = bSaveNEStream;
		
		// A null NE_Fields keeps the default "".
		if( NE_Fields != null ) {
			ne_fields = NE_Fields;
		}
	}
}

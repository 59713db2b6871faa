/*
 * Turns one or more source texts into TMS results: weighted keywords, an abstract and extract
 * sentences, similarity terms, and optional chunk, topic and named-entity outputs. Both
 * analyzeText overloads size the request from the largest of max_keyword, max_similarity and
 * max_feature. They call getFeatureAndSummary, which runs AnalyzerManager, FeatureExtractor and
 * Summarizing and packs the results into rows, then unpack those rows. Both finish in MakeResult,
 * which hands keywords to the inherited TMSAnalyzer overload and stores the joined keyword string.
 * The source-ID overload also fills the chunk, topic and named-entity fields, which callers read
 * through the getters after the call on the same instance.
 */
package com.syrovia.dor.util.tms;

import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.api.common.TMSInfo;
import com.syrovia.dor.api.util.pairwise.MakeSimilarityTerm;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.SourceItem;
import com.syrovia.tms.analysis.FeatureExtractor;
import com.syrovia.tms3.util.TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class TMSWrapper30 extends TMSAnalyzer
{
	/**
	 * Outputs of the source-ID analyzeText, kept between calls. Each is replaced only when its own
	 * option is on, so after a call with that option off the getter still returns the earlier
	 * value.
	 */
	private String m_ChunckString = null;
	private String m_NEString = null;
	private HashMap<String, HashSet<String>> m_NE_FieldMap = null; 
	private LinkedHashMap<String,Float> m_TopicString = null;
	
	/**
	 * Single-text variant with an explicit language. Summary and keywords are computed only when
	 * an abstract, an extract or any feature count is requested; otherwise MakeResult receives
	 * nulls and returns false.
	 */
	public boolean analyzeText(String sourceString, double weight, String Lang, TMSInfo tmsInfo)
	{
		//초기화//=================================================================================================
		int m_nMaxFeature = tmsInfo.summary.max_keyword >= tmsInfo.max_similarity ? tmsInfo.summary.max_keyword : tmsInfo.max_similarity;
		// Example: max_keyword 10, max_similarity 20 and max_feature 5 give 20.
		m_nMaxFeature = m_nMaxFeature >= tmsInfo.max_feature ? m_nMaxFeature : tmsInfo.max_feature;
		
		String[][] FeAndSummary 		= null;
		String[][] Keywords 	= null;
    	String Abstract  		= null;
    	String[] Extract 	  	= null;
		//=======================================================================================================//
    	
		String[] szSources = new String[] {sourceString};
		double[] weights = new double[] {weight};
		
		if ((tmsInfo.summary.max_abstract > 0) 
			|| (tmsInfo.summary.max_extract > 0) 
			|| (m_nMaxFeature > 0))
		{
			// The feature pool passed down is never below 50, while keyword rows are capped by
			// m_nMaxFeature. With 20 as above, 50 features are extracted and up to 20 become
			// keyword rows.
			int feCount = m_nMaxFeature >= 50? m_nMaxFeature : 50;
			FeAndSummary = getFeatureAndSummary(null, //szSourceIDs
																   szSources, 	    	//szSourceString
																   Lang, 		 	//szLang
					    										   weights, 	    	//weights
					    										   m_nMaxFeature,	//tot_keyword_cnt 
					    										   feCount,				//tot_similiarity_cnt
					    										   tmsInfo.summary.max_abstract,		//max_cnt_abs
					    										   tmsInfo.summary.max_extract			//max_cnt_ext
					    										 );
	          // Row 0 holds the keyword count kcnt, rows 1..kcnt hold term and weight, row kcnt+1
	          // holds the abstract, and the rest hold extract sentences. Example: kcnt 2 in 5 rows
	          // gives 2 keywords, the abstract from row 3 and one extract from row 4. An exception
	          // here is printed, and whatever was already unpacked is still passed on.
	          try{
	        	  if(FeAndSummary != null){
	    	        	int j = 0, k = 0;
	    	        	int kcnt = Integer.parseInt(FeAndSummary[j][0]);
	    	        	
	    	        	//Keyword-------------------------------------------------------------------------------------------------//
	    	        	Keywords = new String[kcnt][2];
	    	        	
	    	        	// j ends at kcnt+1, the abstract row, and the next steps continue from
	    	        	// there.
	    	        	for (int i = ++j; i <= kcnt; i++,k++,j++) 
	    	        	{
	    	        		Keywords[k][0] = FeAndSummary[i][0];	//Term
	    	        		Keywords[k][1] = FeAndSummary[i][1];	//value
	    	        	}
	    	        	//Abstract------------------------------------------------------------------------------------------------//
	    	        	Abstract = FeAndSummary[j++][0];
	    	        	//Extract-------------------------------------------------------------------------------------------------//
	    	        	Extract = new String[FeAndSummary.length - kcnt - 1 - 1];//전체 - 키워드 - 개수 행 - 요약문 행
	    	        	for (int i=j,k1=0; i < FeAndSummary.length; i++,j++,k1++) {
	    	        		Extract[k1] = FeAndSummary[i][0];
	    	        	}
	    	        }
	          }catch(Exception e){
	        	  e.printStackTrace();
	          }
		}
		
		return MakeResult(tmsInfo, Keywords, false, Abstract, Extract, null);
	}
	
	/**
	 * Source-ID variant. Texts come from m_hmSource by ID: converted data feeds the analyzer and
	 * summary, and original data feeds the Lucene similarity terms.
	 */
	public boolean analyzeText(String[] sourceIDs, double[] sourceBoosts, TMSInfo tmsInfo, 
			HashMap<String, SourceItem> m_hmSource)
	{
		//초기화//========================================================================================================================================
		boolean UseCustomWeightForSimilarity = false;
		
		int m_nMaxFeature = tmsInfo.summary.max_keyword >= tmsInfo.max_similarity ? tmsInfo.summary.max_keyword : tmsInfo.max_similarity;
		m_nMaxFeature = m_nMaxFeature >= tmsInfo.max_feature ? m_nMaxFeature : tmsInfo.max_feature;
		
		String[][] FeAndSummary = null;
		String[][] FeatureKeywords = null;
    	String Abstract  		= null;
    	String[] Extract 	  	= null;
    	
		//===============================================================================================================================================//
		String[] AnalyzedCacheKeys = new String[sourceIDs.length];
		// A missing ID gets the placeholder "@" so indices stay aligned with sourceIDs and
		// sourceBoosts in every later per-source step.
		for(int i = 0; i < sourceIDs.length; i++)
		{
	    	SourceItem oSource = m_hmSource.get(sourceIDs[i]);
	    	if (oSource == null) {
	    		AnalyzedCacheKeys[i] = "@";
	    		continue; //INF넣지 못했으면 분석하지 않음..
	    	}
	    	AnalyzedCacheKeys[i] = oSource.getConvertData();
		}
		//==============================================================================================================================================//
		
    	/***********************************************************************************************************************************************************
    	*Summary + Keyword  + FeatureKeyword
		**********************************************************************************************************************************************************/
    	if ((tmsInfo.summary.max_abstract > 0) 
			|| (tmsInfo.summary.max_extract > 0) 
			|| (m_nMaxFeature > 0))
		{
			int feCount = m_nMaxFeature >= 50 ? m_nMaxFeature : 50;
			if(tmsInfo.sim_analyzer.equals("CHUNK"))//Chunk 일경우에는 분석기가 요약 및 키워드를 계산, 나머지 유사용어는 Lucene에서 분석
			{
				FeAndSummary = getFeatureAndSummary(null   , //szSourceIDs
																	AnalyzedCacheKeys	, //szSourceString
																	tmsInfo.instance	, //szLang
																	sourceBoosts        , //weights
																	m_nMaxFeature		, //tot_keyword_cnt 
			    												    feCount				, //tot_similiarity_cnt
			    												    tmsInfo.summary.max_abstract		, //max_cnt_abs
			    												    tmsInfo.summary.max_extract			  //max_cnt_ext
			    												    );
		        
		        try{
		        	//RET1<KEY_CNT> ([RET2<KEYWORD>:VALUE]) (<UTF8_SUMMARY>) ([RET3<SUMMARY_SENTENCE>])
		        	//--------------------------------------------------------------------------------------------------------
		        	//KEY_CNT : 2.키워드의 개수
		        	int j = 0, k = 0;
		        	if(FeAndSummary != null){
		        		int kcnt = Integer.parseInt(FeAndSummary[j][0]);
		        		//RET2<KEYWORD>:VALUE: 3.키워드 리스트<키워드,가중치>
		        		FeatureKeywords = new String[kcnt][2];
		        		for (int i = ++j; i <= kcnt; i++,k++,j++) 
		        		{
		        			FeatureKeywords[k][0] = FeAndSummary[i][0];
		        			FeatureKeywords[k][1] = FeAndSummary[i][1];
		        		}
		        		//UTF8_SUMMARY: 4.요약문
		        		Abstract = FeAndSummary[j++][0];
		        		//RET3<SUMMARY_SENTENCE>: 5.추출문의 개수, 추출문 리스트로 구분
		        		Extract = new String[FeAndSummary.length - kcnt - 1 - 1];//전체 - 키워드 - 개수 행 - 요약문 행
		        		for (int i=j,k1=0; i < FeAndSummary.length; i++,j++,k1++) {
		        			Extract[k1] = FeAndSummary[i][0];
		        		}
		        	}
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
			}
		}
		
		// For any sim_analyzer other than CHUNK, the keywords given to MakeResult come from
		// MakeSimilarityTerm. Because the summary block above ran only for CHUNK, Abstract and
		// Extract stay null.
		if(!tmsInfo.sim_analyzer.equals("CHUNK"))//Lucene Analzer를 이용할 경우
		{
			FeatureKeywords = MakeSimilarityTerm(tmsInfo, sourceIDs, sourceBoosts, AnalyzedCacheKeys, m_hmSource);
			UseCustomWeightForSimilarity = true;//Custom Weight로 Merge Term을 구성했으니까 MakeSimilarity의 Term Weight는 변경할 필요 X
		}
		
		if(tmsInfo.raw_stream)
		{
			// A fresh map on each call, so topic weights add up only across this call's sources.
			// Insertion order keeps terms in first-seen order.
			m_TopicString = new LinkedHashMap<String,Float>();
			StringBuffer tChunk = new StringBuffer();
	    	// Each source is analyzed again, once per output kind, with the language number OR'ed
	    	// with the CHUNK or TOPIC type flag. An empty chunk result adds no line.
	    	for(int i = 0; i < sourceIDs.length; i++) 
	    	{
	    		// chunk output
	    		String ts = AnalyzerManager.analyzeStringForSingleRequest(AnalyzedCacheKeys[i], TYPE.getLangNum(tmsInfo.instance) | TYPE.CHUNK);
	    		if(ts != null && ts.length() > 0) 
	    		{
	    			tChunk.append(ts);
	    			tChunk.append('\n');
	    		}
	    		
	    		// topic output ("term|weight" pairs separated by spaces)
	    		ts = AnalyzerManager.analyzeStringForSingleRequest(AnalyzedCacheKeys[i], TYPE.getLangNum(tmsInfo.instance) | TYPE.TOPIC);
	    		if(ts != null) 
	    		{
	    			String[] sp = ts.split(" ");
	    			Float pV = null;
	    			
	    			for(int j=0; j<sp.length; j++)
	    			{
	    				// Terms are lowercased and summed across pieces and sources: "Apple|0.5"
	    				// then "apple|0.25" gives apple 0.75. A piece that does not split into
	    				// exactly two parts on '|' is skipped.
	    				String[] sup = sp[j].split("\\|");
	    				if(sup.length==2) 
	    				{
	    					String key =sup[0].toLowerCase();
	    					float value = Float.parseFloat(sup[1]);
	    					pV = m_TopicString.get(key);
	    					if(pV!=null) value = pV + value;	    					
	    					m_TopicString.put(key, value);
	    				}    				
	    			}
	    		}
			}	    	
	    	// Null rather than an empty string when no source produced chunk text.
	    	m_ChunckString = tChunk.length() == 0 ? null : tChunk.toString();
		}
		
		// The named-entity text serves both the stream and the field map, so it is built when
		// either is requested.
		if((tmsInfo.ne_stream || tmsInfo.ne_fields != null) && sourceIDs.length > 0)
		{
	    	StringBuffer tNER = new StringBuffer();
	    	int i;
	    	// Every source but the last gets a trailing ','; the last is appended bare after the
	    	// loop, using i left at the final index.
	    	for(i = 0; i < sourceIDs.length - 1; i++)
	    	{
	    		String ts = MakeNormalNeStr(AnalyzerManager.analyzeStringForSingleRequest(AnalyzedCacheKeys[i], TYPE.getLangNum(tmsInfo.instance) | TYPE.NE));
	    		if(ts != null) 
	    		{
	    			tNER.append(ts);
	    			tNER.append(',');
	    		}
	    	}
	    	String ts = MakeNormalNeStr(AnalyzerManager.analyzeStringForSingleRequest(AnalyzedCacheKeys[i], TYPE.getLangNum(tmsInfo.instance) | TYPE.NE));
			if(ts != null) tNER.append(ts);
			if(tmsInfo.ne_stream) m_NEString = tNER.length()==0? null: tNER.toString();
			// Runs even when ne_stream is off, and does nothing when ne_fields is null.
			MakeNERFieldInfo(tmsInfo.ne_fields, tNER.toString());
		}
		
		return MakeResult(tmsInfo, FeatureKeywords, UseCustomWeightForSimilarity, Abstract, Extract, null);
	}
	
	/**
	 * Builds one set per '/'-separated field name, then files each "text:TAG" entry under its TAG,
	 * with spaces in the text turned into '_'. Entries without exactly one ':' and tags not in the
	 * list (exact match) are dropped, and duplicates collapse in the set. Example: fields
	 * "LOC/ORG" and data "Han River:LOC,x:PER" give LOC {Han_River} and an empty ORG. The early
	 * return keeps the earlier map.
	 */
	private void MakeNERFieldInfo(String FieldLists, String NeData) 
	{
		if(FieldLists==null || NeData == null || NeData.length()==0) return;
		
		String[] sp = FieldLists.split("\\/");
		m_NE_FieldMap = new HashMap<String, HashSet<String>>();
		for(int i=0; i<sp.length; i++) {
			m_NE_FieldMap.put(sp[i], new HashSet<String>());
		}
		
		//NER<<POS1:TAG1, POS2:TAG2, .....>>
		sp = NeData.split("\\,");
		if(sp==null) return;
		for(int i=0; i<sp.length; i++)
		{
			if(sp[i] == null) continue;
			String[] ssp = sp[i].split("\\:"); //[0]:Text
			if(ssp == null || ssp.length!=2) continue;			
			String key = ssp[1];
			String value = ssp[0].replaceAll(" ", "_");
			HashSet<String> buf = m_NE_FieldMap.get(key);
			if(buf != null) {
				buf.add(value);
			}
		}
	}
	
	/**
	 * Pairs each source's original data (null for a missing ID) with the sim analyzer that tmsInfo
	 * gives for that index. It then has MakeSimilarityTerm, pointed at the analyzer server from
	 * IN2DORProperties, merge terms using sourceBoosts and max_similarity.
	 */
	private String[][] MakeSimilarityTerm(TMSInfo tmsInfo, String[] SourceIDs, double[] sourceBoosts, String[] AnalyzedCacheKeys, HashMap<String, SourceItem> m_hmSource)
	{
		String[]  OrgString     = new String[SourceIDs.length];
		String[]  SimAnalyzerList = new String[SourceIDs.length];
		
		for(int i=0; i<SourceIDs.length; i++)
		{	
			String Source = null;
			SourceItem sm = m_hmSource.get(SourceIDs[i]);
			if (sm == null) {
				Source = null;
			} else {
				Source = sm.getOriginalData();
			}
			OrgString[i] = Source;
			SimAnalyzerList[i] = tmsInfo.getSimAnalyzer(i);
		}
		
		MakeSimilarityTerm Maker = new MakeSimilarityTerm();
		Maker.setAnalyzer(IN2DORProperties.AnalyzerServerIp, IN2DORProperties.AnalyzerServerPort);
		return Maker.getAnalyzedStringAndMergeTermByWeight(OrgString, sourceBoosts, SimAnalyzerList, tmsInfo.instance, tmsInfo.max_similarity, null);
	}
	
	/**
	 * Set only by a MakeResult call that receives a non-null keyword array.
	 */
	private String m_Keyword = null;
	public String getKeyword() { return m_Keyword; }

	// Sets the similarity result and keeps the first summary.max_keyword keywords joined by ','.
	private boolean MakeResult(TMSInfo tmsInfo, String[][] Keywords, boolean UseCustomWeightForSimilarity, String Abstract, String[] Extract, Object unused)
	{
		// The inherited overload runs first, even for null keywords, and false is returned only
		// for null Keywords. Example: rows a, b, c with max_keyword 2 give "a,b". A null row is
		// skipped but still counts toward the limit.
		MakeResult(tmsInfo, Keywords, UseCustomWeightForSimilarity);
		if (Keywords == null) return false;
		StringBuilder kw = new StringBuilder();
		for (int i = 0; i < Keywords.length && i < tmsInfo.summary.max_keyword; i++) {
			if (Keywords[i] == null) continue;
			if (kw.length() > 0) kw.append(',');
			kw.append(Keywords[i][0]);
		}
		m_Keyword = kw.toString();
		return true;
	}

	// Rows: {keyword count}, {term, weight} x count, {abstract}, {extract}... from the source texts.
	private static String[][] getFeatureAndSummary(String[] szSourceIDs, String[] szSources, String Lang, double[] weights,
			int maxKeyword, int maxFeature, int maxAbstract, int maxExtract)
	{
		// Null only for a null source array; callers treat null as no result.
		if (szSources == null) return null;
		String[] rs = new String[szSources.length];
		// A null source maps to "" and then, through the fallback below, back to null. Every other
		// source is analyzed with the language number OR'ed with the FEATURE type.
		for (int i = 0; i < rs.length; i++) {
			rs[i] = (szSources[i] == null) ? "" : AnalyzerManager.analyzeStringForSingleRequest(szSources[i], TYPE.getLangNum(Lang) | TYPE.getTypeFromFeatureMethod("FEATURE"));
			if (rs[i].length() == 0) rs[i] = szSources[i]; // no analysis server: the plain words
		}
		// Up to max(maxKeyword, maxFeature) features are extracted, but only the first k =
		// min(maxKeyword, features found) become keyword rows and go to summarization. Example:
		// maxKeyword 20, maxFeature 50 and 12 features found give k 12.
		String[][] fe = FeatureExtractor.MakeFeature(rs, weights, null, Math.max(maxKeyword, maxFeature));
		int k = Math.min(maxKeyword, fe.length);
		// Summarizing receives "KOR" when Lang is null.
		String[][] sum = Summarizing.SummaryDocument(Lang == null ? "KOR" : Lang, fe, k, szSources, weights, maxAbstract, maxExtract);
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] {Integer.toString(k)});
		for (int i = 0; i < k; i++) rows.add(fe[i]);
		// The abstract row is always present, and empty when Summarizing returned nothing, so
		// callers can read row kcnt+1 without checking. Every sum row after the first becomes an
		// extract row.
		rows.add(new String[] {(sum != null && sum.length > 0) ? sum[0][0] : ""});
		for (int i = 1; sum != null && i < sum.length; i++) rows.add(new String[] {sum[i][0]});
		return rows.toArray(new String[0][]);
	}
	
	/**
	 * These return values set by the source-ID analyzeText, and stay null while the matching
	 * option has never been on.
	 */
	public LinkedHashMap<String,Float> getTopicString() { return m_TopicString; }
	
	public String getChunkString() { return m_ChunckString; }
	
	public String getNEString() { return m_NEString; }
	
	public HashMap<String, HashSet<String>> getNEFieldMap() { return m_NE_FieldMap; }
}

/*
 * Turns text into weighted feature terms through a remote analyzer client and
 * FeatureExtractor.MakeFeature. The single-source method wraps its arguments in one-element arrays
 * with weight 1.0 and delegates to the multi-source method. That method builds one raw stream per
 * analyzer entry and merges the streams. An analyzer must be set first, or the result is null.
 */
package com.syrovia.dor.api.util.pairwise;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.tms.analysis.FeatureExtractor;
import com.syrovia.tms.api.IN2TMSAnalyzer;
import com.syrovia.tms3.util.TYPE;

import java.util.Map;

public class MakeSimilarityTerm {
	
	private IN2TMSAnalyzer analyzer = null;
	public void setAnalyzer(IN2TMSAnalyzer analyzer) {
		this.analyzer = analyzer;
	}
	public void setAnalyzer(String ip, int port) {
		analyzer = new IN2TMSAnalyzer();
		analyzer.setServer(ip,  port);
	}
	
	/**
	 * Example: Content "abc" with "FEATURE" becomes SourceString {"abc"}, weight {1.0}, FeMethods
	 * {"FEATURE"} and useChunk {UseChunk}.
	 */
	public String[][] getAnalyzedStringAndCreateTerm(
			String Content,
			String Lang,
			int MaxFeature,
			String SimAnalyzer,
			boolean UseChunk
		) {
			String[] SourceString = new String[1];
			SourceString[0] =  Content;

			double[] weight = new double[1];
			weight[0] = 1.0;

			String[] FeMethods = new String[1];
			FeMethods[0] = SimAnalyzer;
			boolean[] useChunk = new boolean[1];
			useChunk[0] = UseChunk;
			return getAnalyzedStringAndMergeTermByWeight(SourceString, weight, FeMethods, Lang, MaxFeature, useChunk);
		}
		
	/**
	 * The arrays are read index by index. SimAnalyzerList's length sets how many streams are
	 * built, so SourceString, weight and UseChunk must be at least that long. A null SourceString
	 * sends null as every source.
	 */
	public String[][] getAnalyzedStringAndMergeTermByWeight(String[] SourceString, double[] weight,
			String[] SimAnalyzerList, String Lang, int MaxTerm, boolean[] UseChunk){

		String[][] result = null;

		if(analyzer != null) {
			String[] rs = new String[SimAnalyzerList.length];
			String Source = null;
			
			for(int i = 0 ; i < rs.length; i++){
				analyzer.newCommand();
				if(SourceString == null) Source = null;
				else Source = SourceString[i];
				// TOKEN and WEIGHTED sources are used as they are, without the analyzer
				if(SimAnalyzerList[i].equals("TOKEN") || SimAnalyzerList[i].equals("WEIGHTED")) rs[i] = Source;
				else{
					// The language number and the method's type are OR-ed into one mode bitmask.
					// getRawStream's map is then looked up by that same value.
					long AnalyzeMode = TYPE.getLangNum(Lang) | TYPE.getTypeFromFeatureMethod(SimAnalyzerList[i]);
			
					Map<Long,String> rawstm = analyzer.getRawStream(Source, AnalyzeMode);
					rs[i] = rawstm.get(AnalyzeMode);
				}
			}
			
			// Entries of rs can be null, either from a null source or when no stream exists for
			// the mode. MakeFeature receives them unchanged.
			result = FeatureExtractor.MakeFeature(rs, weight, UseChunk, MaxTerm);
		 }

		return result;
	}
	
	/**
	 * Manual run: loads properties, connects to the configured analyzer, and sends one Korean text
	 * through TRINDEX with chunking and at most 1000 terms. It prints the first two columns of
	 * each term.
	 */
	public static void main(String args[]) throws Exception {
		MakeSimilarityTerm tester = new MakeSimilarityTerm();
				
		String SourceList[] = {
				"O \ufffd\u0337\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd in-situ \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\nO \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0331\u077c\ufffd \ufffd\ufffd\u022d\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u06b1\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\nO \ufffd\ufffd\ufffd\ufffd-\ufffd\ufffd\ufffd\ufffd-\ufffd\u02f5\ufffd-\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u067a\ufffd \ufffd\ufffd\u013f\ufffd\ufffd\ufffd\ufffd \ufffd\u0538\ufffd\nO \ufffd\ufffd\ufffd\u0331\u077c\ufffd \ufffd\ufffd\u022d\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u067d\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u0630\ufffd"
		};

		double BoostList[] = {1.0};
		String SimAnalyzerList[] = {"TRINDEX"};
		boolean[] UseChunk = {true};
		int MaxTerm = 1000;
		
		IN2DORProperties.getInstance().load();
		tester.setAnalyzer(IN2DORProperties.AnalyzerServerIp, IN2DORProperties.AnalyzerServerPort);
		
		String[][] terms = tester.getAnalyzedStringAndMergeTermByWeight(SourceList, BoostList, SimAnalyzerList, "KOR", MaxTerm,UseChunk);
		
		for(int i = 0; i < terms.length; i++) {
			System.out.println(terms[i][0] + " : " + terms[i][1]); 
		}
	}
}

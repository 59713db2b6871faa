/*
 * Turns text into weighted terms by morphological analysis, through either an IN2TMSAnalyzer
 * server connection or, when none is set, the static AnalyzerManager.
 * getAnalyzedStringAndCreateTerm wraps one text into one-element arrays and delegates to
 * getAnalyzedStringAndMergeTermByWeight, which picks the backend by whether the analyzer field is
 * null. A setAnalyzer call must come before analysis for the server path to be used.
 */
package com.syrovia.dor.api.common.pairwise;

import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.tms.api.IN2TMSAnalyzer;

public class MakeSimilarityTerm {

	private IN2TMSAnalyzer analyzer = null;
	
	public void setAnalyzer(IN2TMSAnalyzer analyzer){
		this.analyzer = analyzer;
	}
	
	public void setAnalyzer(String ip, int port){
		analyzer = new IN2TMSAnalyzer();
		analyzer.setServer(ip, port);
	}
	
	public String[][] getAnalyzedStringAndCreateTerm(String Content, String Lang, int MaxFeature, String SimAnalyzer, boolean UseChunk){
		// One-element arrays with weight 1.0 let a single text go through the multi-source merge
		// path.
		String[] SourceString = {Content};
		double[] weight = {1.0};
		
		String[] FeMethods = new String[1];
		FeMethods[0] = SimAnalyzer;
		boolean[] useChunk = new boolean[1];
		useChunk[0] = UseChunk;
		
		// Key is null here and only reaches AnalyzerManager in the fallback branch.
		return getAnalyzedStringAndMergeTermByWeight(SourceString, null, weight, FeMethods, Lang, MaxFeature, useChunk);
	}
	
	/**
	 * 텍스트를 분석기분석을 수행하여 가중치까지 고려한 Term 객체 생성을 수행한다.
	 * 분석기서버가 설정되지 않았으면 AnalyzerManager를 사용한다.
	 * @param UseChunk : 분절복합명사 관련 분석 옵션
	 * @return [][0] : 어휘, [][1] : 어휘빈도/가중치
	 */
	public String[][] getAnalyzedStringAndMergeTermByWeight(String[] SourceString, String[]Key, double[] weight,  String[] SimAnalyzerList, String Lang, int MaxTerm, boolean[] UseChunk){
		String[][] result=(String[][])null;

		if(analyzer != null){
			// A new command is started on the analyzer before each feature request.
			analyzer.newCommand();
			result = analyzer.getFeature(SourceString, weight, SimAnalyzerList, Lang, MaxTerm, UseChunk);
		}else
			result = AnalyzerManager.getFeature(Key, SourceString, SimAnalyzerList, Lang, weight, MaxTerm, UseChunk);
		
		return result;
	}

	public static void main(String args[]){
		MakeSimilarityTerm tester = new MakeSimilarityTerm();		
		
		String[] SourceList = new String[1];
		SourceList[0] = "O 이론 및 실험 방법을 융합한 in-situ 통합적 접근 연구\nO 강상관계 물질 전이금속 산화물의 전자구조 및 물성 연구\nO 전하-스핀-궤도-격자의 강상관성에 의한 물성의 근본 메커니즘 규명\nO 전이금속 산화물 소자응용을 위한 핵심 문제 해결";
		
		double[] BoostList = new double[1];
		BoostList[0] = 1.0;
		
		String[] SimAnalyzerList = {"TRINDEX"}; 
		boolean[] UseChunk ={true};
		
		int MaxTerm = 1000;
		tester.setAnalyzer("203.0.113.10", 10100);
		String[][] terms = tester.getAnalyzedStringAndMergeTermByWeight(SourceList, null, BoostList, SimAnalyzerList, "KOR", MaxTerm, UseChunk);
		// Each row holds the term at index 0 and its frequency or weight at index 1.
		for(int i=0; i<terms.length; i++){
			System.out.println(terms[i][0] + " : "+ terms[i][1]);
		}
	}
}

package com.syrovia.dor.analyzer;

import java.util.HashMap;

/** 
 * 색인/질의어의 형태소 분석기들에 대한 상수 정보들로 구성된다.<br>
 * 또한 각 국어별 가장 우선적으로 적용되는 기본 형태소 분석기를 이름과 code로 참조할 수 있다.<br>
 */
public class AnalyzerConst 
{
	/** 기본 형태소 분석기 이름 */
	public static String m_sDefaultAnalyzer = "KMA_BIGRAM";
	/** 기본 형태소 분석기 코드 */
	public static int m_nDefaultAnalyzer = 201;
	
	/** 분석기 이름별 코드 */
	private static HashMap<String,Integer> AnalyzerCode;
	
	/**
	 * Keys must be uppercase, because getAnalyzerCode upper-cases its argument before the lookup.
	 */
	static
	{
		AnalyzerCode = new HashMap<String,Integer> ();
		// 주의 사항 - 아래의 값들은 실제로 분석기를 위한 값이 아니라 예약된 값이다.
		AnalyzerCode.put("NONE", -1);
		AnalyzerCode.put("KEYWORD", 0);
		AnalyzerCode.put("TOKENS", 1);
		
		// 주의 사항 - 50번대의 값들은 실제로 분석기를 위한 값이 아니라 예약된 값이다.
		AnalyzerCode.put("BIGRAM", 52);
		// Codes 51 and 52 are reserved values, not analyzers. UnigramAnalyzer passes 51 to
		// AnalyzerManager.getAnalyzedStream.
		AnalyzerCode.put("UNIGRAM", 51);	
		// 단일 형태소 분석기들
		AnalyzerCode.put("KMA", 101);
		AnalyzerCode.put("JMA", 102);
		AnalyzerCode.put("EMA", 103);

		// BIGRAM을 조합한 형태소 분석기들
		AnalyzerCode.put("KMA_BIGRAM", 201);
		AnalyzerCode.put("JMA_BIGRAM", 202);
		AnalyzerCode.put("EMA_BIGRAM", 203);
		AnalyzerCode.put("KMA_TOPIC", 301);
	}
	
	/** 
	 * BIGRAM 조합 분석기이면 그 기반 형태소 분석기 이름을, 아니면 null을 반환한다.
	 */
	public static String bIsMorphBigram(String analyzer)
	{
		// KMA_TOPIC also maps to KMA though it is not a BIGRAM name. A null argument throws
		// NullPointerException.
		if(analyzer.equals("KMA_BIGRAM"))
			return "KMA";
		else if(analyzer.equals("EMA_BIGRAM"))
			return "EMA";
		else if(analyzer.equals("JMA_BIGRAM"))
			return "JMA";
		else if(analyzer.equals("KMA_TOPIC"))
			return "KMA";
		else
			return null;
	}
	
	/**
	 * 색인시 다국어 클라스터링을 위해 색인/질의어의 형태소 분석 방법을 언어명으로 변환한다. <br>
	 * <li>	KMA & KMA_HYBRID -> KOR; JMA -> JPN; EMA -> ENG </li>;
	 * 입력값이 KMA, JMA, EMA, KMA_HYBRID 외에 다른 값인 경우 null을 반환한다.
	 */	
	public static String getLanguageFromAnalyzer(String oldAnalyzer)
	{
		String Lang = null;
		if(oldAnalyzer.equals("KMA"))
			Lang = "KOR";
		// This if starts a new chain, but "KMA" matches none of the later branches, so it keeps
		// KOR.
		if(oldAnalyzer.equals("KMA_HYBRID"))
			Lang = "KOR";
		else if(oldAnalyzer.equals("JMA"))
			Lang = "JPN";
		else if(oldAnalyzer.equals("EMA"))
			Lang = "ENG";
		return Lang;
	}
	
	/**
	 * 색인시 Analyzer(형태소 분석기)에 대한 이름으로부터 정의된 code를 반환한다. <br>
	 * 유효하지 않은 Analyzer 이름인 경우 exception이 발생한다.  <br>
	 * Exception 메시지 : "Unknown Analyzer : " 유효하지 않은 값.
	 */
	public static final int getAnalyzerCode(String analyzer) throws Exception 
	{
		// Lookup ignores case, so "kma" gives 101; a null name throws before the lookup.
		Integer rValue = AnalyzerCode.get(analyzer.toUpperCase());
		if(rValue == null)
			throw new Exception("Unknown Analyzer : " + analyzer);
		else 
			return rValue.intValue();
	}
}

package com.syrovia.dor.api.common.pairwise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 두 문서의 필드별 어휘를 비교하여 유사도(등가성)를 측정하는 pairwise 비교법
 */
public class PairWiseComparison {
	private HashSet<String> StopWordList = new HashSet<String>();
	/**
	 * @param Features : 각 용어의 문자열[0], 용어빈도수 또는 용어가중치[1] 들에 대한 배열 구조
	 * @param bUseChunkString : 분절복합명사(_ 포함 용어) 사용 여부(true이면 사용)
	 * @param Weight : 밸런스 가중치
	 * @param bUseTermWeight : 유사도 계산시 용어힘 반영을 위한 가중치 적용 여부
	 * @param FeatureMap : 비교에 사용될 용어와 점수가 저장되는 맵
	 * @param MaxCompreTermNum : 어휘비교에 사용할 최대수(-1 : 무제한)
	 * @return float 0(점수) : 용어 점수 합에 가중치를 곱한 값, 1 : 문서의 전체 용어수
	 */
	private float[] getSourceFieldScore(String[][] Features, boolean bUseChunkString, float Weight, boolean bUseTermWeight, HashMap<String, Float> FeatureMap, int MaxCompreTermNum){
		float[]SubScoreAndLength = new float[2];
		int TermCount = 0;
		// -1 means all terms. Any other limit is capped at the number of terms.
		if(MaxCompreTermNum == -1)
			MaxCompreTermNum = Features.length;
		else
			MaxCompreTermNum = (MaxCompreTermNum < Features.length) ? MaxCompreTermNum : Features.length;
		
		
		for (int i = 0; i < Features.length; i++) {
			// Null terms are skipped and do not count toward the limit.
			if(Features[i][0] == null)
				continue;
			if(MaxCompreTermNum <= TermCount)
				break;
				
			float CurrScore = 1.0f;
			
			if (bUseTermWeight){
				CurrScore = Float.parseFloat(Features[i][1]);
			}
			
			// With chunking off, any term containing "_" is left out.
			if(bUseChunkString || (!bUseChunkString && (Features[i][0].indexOf("_") == -1))){
				// Stop words are stored trimmed and lowercased, so only an exact match on that
				// form is skipped. Skipped terms do not count toward the limit.
				if(StopWordList.contains(Features[i][0]))
					continue;
				SubScoreAndLength[0] += CurrScore;
				FeatureMap.put(Features[i][0], CurrScore);
				TermCount++;
			}
		}
		
		SubScoreAndLength[0] *= Weight;
		// The length is the full term array, including terms skipped above.
		SubScoreAndLength[1] = Features.length;
		return SubScoreAndLength;
	}
	
	/**
	 * @param FeatureMap : 질의문서의 어휘와 점수 맵
	 * @param FeatureMapSize : 비교될 어휘리스트의 총 크기
	 * @param Features : 각 용어의 문자열[0], 용어빈도수 또는 용어가중치[1] 들에 대한 배열 구조
	 * @param Weight : 가중치
	 * @param MatchKeywordList : 매칭된 키워드가 추가되는 리스트
	 * @param UseLengthNormalization : 문서길이 정규화 여부(true이면 반영)
	 * @return 점수
	 */
	private float getTargetFieldScore(HashMap<String, Float> FeatureMap, int FeatureMapSize, String[][] Features, float Weight, ArrayList<String> MatchKeywordList, boolean UseLengthNormalization){
		if(Features == null)
			return 0.0f;
		
		float Score =0.0f;
		float termScore = 0.0f;
		int SourceTermLength = FeatureMapSize;
		
		// Both lengths are capped at Short.MAX_VALUE (32767).
		if(SourceTermLength > Short.MAX_VALUE)
			SourceTermLength = Short.MAX_VALUE;
		int TargetTermLength = Features.length;
		if(TargetTermLength > Short.MAX_VALUE)
			TargetTermLength = Short.MAX_VALUE;
		Float SourceTermWeight = null;
		
		for(int i=0; i<Features.length; i++){
			String term = Features[i][0];
			SourceTermWeight = FeatureMap.get(term);
			if(SourceTermWeight != null){
				// A match scores with the source's stored score, not the target's own frequency.
				termScore = (float)SourceTermWeight;
					
				if(UseLengthNormalization && (TargetTermLength > SourceTermLength)){ // 소스의 용어수가 타켓에 비해 작으면 길이정규화적용.
					// Example: with 100 source terms and 400 target terms, each match is scaled by
					// sqrt(100/400) = 0.5.
					termScore *= (float)Math.sqrt(((double)SourceTermLength / (double)TargetTermLength)); //길이가중치
				}
				
				// A term that appears twice in the target is added and scored twice.
				MatchKeywordList.add(term);	
				Score += termScore;
			}
		}//for( Features )
		
		Score *= Weight; //대상문서 필드의 가중치를 반영
		
		return Score;
	}
	
	public void addStopWord(String StopWordTerm){
		StopWordList.add(StopWordTerm.trim().toLowerCase());
	}
	
	/**
	 * Comparison 등가성 비교(Universal Comparison)
	 * @param source : 질의문서
	 * @param Dest : 비교대상문서
	 * @param bUseChunkString : 분절복합명사 사용 여부(true이면 사용)
	 * @param bUseTermWeight : 유사도 계산시 용어힘 반영을 위한 가중치 적용 여부
	 * @param MaxCompreTermNum : 어휘비교에 사용할 최대수(-1 : 무제한)
	 * @param UseLengthNormalization : 문서길이 정규화 여부
	 * @return 점수(백분율, 소수점 한자리)
	 */
	public float Comparison(CandidateDoc source, CandidateDoc Dest, boolean bUseChunkString, boolean bUseTermWeight, int MaxCompreTermNum, boolean UseLengthNormalization){
		float score = 0.0f;
		// Only fields of the source are compared. A field missing from Dest has weight 0 and null
		// terms, so it scores 0.
		String[] NameList  = source.getFieldNameList();
		float SourceTotalScore = 0.0f;
		float TargetTotalScore = 0.0f;
		float[] scores = (float[])null;
		
		HashMap<String, Short> CentralDocLength = new HashMap<String, Short>(); //질의문서의 길이를 저장할 캐쉬
		
		for(int i=0; i<NameList.length; i++){
			String fieldName = NameList[i];
			// A fresh map per field means terms only match within the same field name.
			HashMap<String, Float> SourceFeatureMap = new HashMap<String, Float>(); //필드마다 새로 생성된다.
			ArrayList<String> MatchingKeywordList = new ArrayList<String>(); //매칭된 키워드 리스트 설정
			
			scores = getSourceFieldScore(source.getFeature(fieldName, bUseChunkString), bUseChunkString, source.getWeight(fieldName), bUseTermWeight, SourceFeatureMap, MaxCompreTermNum);
			
			CentralDocLength.put(fieldName, (short)scores[1]);
			
			float targetScore = getTargetFieldScore(SourceFeatureMap, (int)scores[1], Dest.getFeature(fieldName, bUseChunkString), Dest.getWeight(fieldName), MatchingKeywordList, UseLengthNormalization);
		
			source.setMatchingKeyword(MatchingKeywordList, fieldName); //최종적으로 필드마다 매칭된 키워드를 설정한다.
			// Both documents receive the same list object.
			Dest.setMatchingKeyword(MatchingKeywordList, fieldName);
			
			SourceTotalScore += scores[0];
			TargetTotalScore += targetScore;
		}//for(Name list)
		
		// The result is the target total as a percentage of the source total, with one decimal.
		// Example: 3.456 / 5 = 0.6912, then ×1000 = 691.2, rounded to 691, then /10 = 69.1. If
		// both totals are 0, the ratio is NaN and Math.round gives 0.
		score = (float)((Math.round((TargetTotalScore / SourceTotalScore)*1000)) / 10.0);
		
		return score;
	}

}

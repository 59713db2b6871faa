/*
 * Scores term overlap between feature lists. getSourceFieldScore fills a caller-supplied
 * term-to-weight map and sums the weights, and getTargetFieldScore then adds the mapped weight of
 * each target term found in that map, recording every match. Stop words are stored trimmed and
 * lower-cased.
 */
package com.syrovia.dor.api.util.pairwise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PairWiseComparison {
	private HashSet<String> StopWordList = new HashSet<String>();
	
	/**
	 * Returns {weighted sum, Features.length}. Example: terms a:2, b_c:3, d:1 with chunks off,
	 * term weights on, Weight 0.5 and cap -1. Here b_c is skipped, the sum is 3, and the result is
	 * {1.5, 3}.
	 */
	private float[] getSourceFieldScore(String[][] Features , boolean bUseChunkString, float Weight, boolean bUseTermWeight, HashMap<String, Float> FeatureMap, int MaxCompreTermNum){
		float[] SubScoreAndLength = new float[2];
		int TermCount = 0;
		
		// A cap of -1 means no cap; any other value is clamped to the list length.
		if(MaxCompreTermNum == -1) MaxCompreTermNum = Features.length;
	    else MaxCompreTermNum = (MaxCompreTermNum < Features.length)? MaxCompreTermNum : Features.length;
		
		for(int i = 0; i < Features.length ; ++i ) {
			if(Features[i][0] == null) continue;
			if(MaxCompreTermNum <= TermCount) break;
			
			float CurrScore = 1f;
			if(bUseTermWeight) CurrScore = Float.parseFloat(Features[i][1]);
			if(!bUseChunkString && Features[i][0].indexOf("_") != -1) continue;
			if(!StopWordList.contains(Features[i][0])) {
				SubScoreAndLength[0] += CurrScore;
				FeatureMap.put(Features[i][0],CurrScore);
				TermCount++;
			}
		}
		
		SubScoreAndLength[0] *= Weight;
		SubScoreAndLength[1] = Features.length;
		return (SubScoreAndLength);
		
	}
	
	/**
	 * Null Features scores 0. Both lengths are capped at Short.MAX_VALUE before normalization.
	 */
	private float getTargetFieldScore(HashMap<String, Float> FeatureMap,int FeatureMapSize, String[][] Features, float Weight, ArrayList<String> MatchKeywordList, boolean UseLengthNormalization){
		
		if(Features == null) return 0f;
		float Score = 0;
		float ts = 0;
		
		int SourceTermLength = FeatureMapSize;
		if(SourceTermLength > Short.MAX_VALUE) SourceTermLength = Short.MAX_VALUE;
		
		int TargetTermLength = Features.length;
		if(TargetTermLength > Short.MAX_VALUE) TargetTermLength = Short.MAX_VALUE;
		
		Float SourceTermWeight = null;

		for(int i = 0; i < Features.length; ++i ) {
			String fe = Features[i][0];
			SourceTermWeight = FeatureMap.get(fe);
			
			if(SourceTermWeight != null) {
				ts = SourceTermWeight.floatValue();
				// When the target is longer, each match is scaled by sqrt(source/target). For
				// example, 4 source terms against 16 target terms halve every matched weight.
				if( UseLengthNormalization && TargetTermLength > SourceTermLength )  ts *= (float)Math.sqrt((double)SourceTermLength / (double)TargetTermLength);
				MatchKeywordList.add(fe);
				Score += ts;
			}
		}
		
		Score *= Weight;
		return Score;
	}
	
	public void addStopWord(String StopWordTerm) {
		StopWordList.add(StopWordTerm.trim().toLowerCase());
	}
	
	public float Comparison(CandidateDoc source, CandidateDoc Dest, boolean bUseChunkString){
		
		// not implemented; always returns 0
		
		return 0;
	}
}

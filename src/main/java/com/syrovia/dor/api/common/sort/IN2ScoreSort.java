/*
 * Describes a sort by score, whose source is just the text true or false for the direction.
 */
package com.syrovia.dor.api.common.sort;

public class IN2ScoreSort extends IN2Sort {
	
	public IN2ScoreSort(boolean asc){
		init(null, Boolean.toString(asc));
	}

	@Override
	protected String getFunctionName() {
		return "SCORE_SORT";
	}

	public static boolean ParseSource(String Source) {
		return Boolean.parseBoolean(Source);
	}
}

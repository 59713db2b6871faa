/*
 * Request named "similarity" that carries one similarity name as a string.
 */
package com.syrovia.dor.Work.RemoteSearch;

public class SetSimilarityInput extends AbsRemoteDataSet{
	public String similarity;
	
	public SetSimilarityInput(String similarity) {
		this.similarity = similarity;
		FunctionName = "similarity";
	}	
}

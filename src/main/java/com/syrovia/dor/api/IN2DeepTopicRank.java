/*
 * Runs topic-rank queries against an index and returns the ranked keywords, a topic cluster or
 * per-term scores. The constructor and newQuery build a fresh DeepTopicRankDataSetInput and
 * register it with the DORRunable base. setDirectCommand pairs a DeepTopicRankHandler with an
 * empty output set, and reloadWorkDataSet re-reads both sets from the base into typed fields. Each
 * query method fills the input, runs Excute, and then returns null on failure or reads its part of
 * the output.
 */
package com.syrovia.dor.api;

import com.syrovia.dor.Work.DeepTopicRank.DeepTopicRankDataSetInput;
import com.syrovia.dor.Work.DeepTopicRank.DeepTopicRankDataSetOutput;
import com.syrovia.dor.Work.DeepTopicRank.DeepTopicRankHandler;
import com.syrovia.dor.api.common.DORRunable;

import java.util.AbstractMap;
import java.util.List;

public class IN2DeepTopicRank extends DORRunable{
	/**
	 * Typed view of the base class's request set; init and reloadWorkDataSet both replace it.
	 */
	private DeepTopicRankDataSetInput requestData = null;
	/**
	 * Stays null until reloadWorkDataSet assigns it, so the result getters below rely on it having
	 * run.
	 */
	private DeepTopicRankDataSetOutput responseData = null;
	
 	public IN2DeepTopicRank()
	{
		newQuery();
	}
	  
 	/**
 	 * Registering a new input set throws away every parameter of the previous query.
 	 */
 	protected void init() {
 		this.requestData = new DeepTopicRankDataSetInput();
 		this.setRequestDataSet(requestData);
 	}
 	
 	public void newQuery(){
 		init();
 	}

	@Override
	public void setDirectCommand() {
		this.setDirectCommand(new DeepTopicRankHandler(), new DeepTopicRankDataSetOutput());

	}

	@Override
	protected void reloadWorkDataSet() {
		this.requestData = (DeepTopicRankDataSetInput)this.getRequestDataSet();
		this.responseData = (DeepTopicRankDataSetOutput)this.getResponseDataSet();
		
	}

	/**
	 * Same as the six-argument form with minScore 0.0f.
	 */
	public List<AbstractMap.SimpleEntry<String, Float>> getTopicRank(String IndexName, String TermField, String TermValue, String ScoreField, int Max)
	{
		return this.getTopicRank(IndexName, TermField, TermValue, ScoreField, Max, 0.0f);
	}
	
	public List<AbstractMap.SimpleEntry<String, Float>> getTopicRank(String IndexName, String TermField, String TermValue, String ScoreField, int Max, float minScore)
	{
		requestData.setQuery(IndexName, TermField, TermValue, ScoreField, Max, minScore);
		boolean Result = this.Excute();
		// A failed run gives null rather than an empty list, so callers must check for null.
		if(Result == false) return null;
		
		return responseData.getKeyWordList();
	}

	/**
	 * Same as the seven-argument form with minScore 0.0f; the result is the output set's JSON
	 * string.
	 */
	public String getTopicCluster(String IndexName, String TermField, String TermValue, String ScoreField, int Max, int clusterSize)
	{
		return this.getTopicCluster(IndexName, TermField, TermValue, ScoreField, Max, 0.0f, clusterSize);
	}
	
	public String getTopicCluster(String IndexName, String TermField, String TermValue, String ScoreField, int Max, float minScore, int clusterSize)
	{
		requestData.setQuery(IndexName, TermField, TermValue, ScoreField, Max, minScore, clusterSize);
		boolean Result = this.Excute();
		if(Result == false) return null;
		
		return responseData.getJsonStr();
	}
	
	public float[] getTermScore(String IndexName, String TermField, String TermValue, String ScoreField)
	{
		// Defaults UseNormal to true.
		return this.getTermScore(IndexName, TermField, TermValue, ScoreField, true); 
	}
	
	public float[] getTermScore(String IndexName, String TermField, String TermValue, String ScoreField, boolean UseNormal)
	{
		requestData.setTermScore(IndexName, TermField, TermValue, ScoreField, UseNormal);
		boolean Result = this.Excute();
		if(Result == false) return null;
		
		return responseData.getTermScore();
	}
}

/*
 * Carries the parameters of one DeepTopicRank request and records which of three searches was
 * asked for. Each setter fills the fields that search needs and sets SearchCase to 0, 1 or 2,
 * which the handler reads to pick a branch. A setter does not clear the fields it does not set, so
 * those keep the values from an earlier call.
 */
package com.syrovia.dor.Work.DeepTopicRank;

import com.syrovia.WorkDefine.WorkDataSet;

public class DeepTopicRankDataSetInput extends WorkDataSet{
	private String IndexName;
	private String TermField;
	private String TermValue;
	private String ScoreField;
	private int Max ;
	private int clusterSize;
	private float minScore;
	/**
	 * Read only by the single-term score search (case 2), and set only through setTermScore.
	 */
	boolean UseNormal;
	private int SearchCase;
	
	public DeepTopicRankDataSetInput()
	{
		super.FunctionName = "DeepTopicRank";
	}
	/**
	 * Ranked keyword query (SearchCase 0); clusterSize and UseNormal are left unchanged.
	 */
	public void setQuery(String IndexName, String TermField, String TermValue, String ScoreField, int Max, float minScore)
	{
		this.SearchCase = 0;
		this.IndexName = IndexName;
		this.TermField = TermField;
		this.TermValue = TermValue;
		this.ScoreField = ScoreField;
		this.Max = Max;
		this.minScore = minScore;
	}
	/**
	 * Same query as above, but as SearchCase 1, so the handler also groups the keywords and
	 * renders at most clusterSize groups.
	 */
	public void setQuery(String IndexName, String TermField, String TermValue, String ScoreField, int Max, float minScore, int clusterSize)
	{
		this.SearchCase = 1;
		this.IndexName = IndexName;
		this.TermField = TermField;
		this.TermValue = TermValue;
		this.ScoreField = ScoreField;
		this.Max = Max;
		this.minScore = minScore;
		this.clusterSize = clusterSize;
	}
	/**
	 * Score vector of a single term (SearchCase 2); Max, minScore and clusterSize keep their
	 * previous values.
	 */
	public void setTermScore(String IndexName, String TermField, String TermValue, String ScoreField, boolean UseNormal)
	{
		this.SearchCase = 2;
		this.IndexName = IndexName;
		this.TermField = TermField;
		this.TermValue = TermValue;
		this.ScoreField = ScoreField;
		this.UseNormal = UseNormal;
	}
	public String getIndexName()
	{
		return IndexName;
	}
	public String getTermField()
	{
		return TermField;
	}
	public String getTermValue()
	{
		return TermValue;
	}
	public String getScoreField()
	{
		return ScoreField;
	}
	public float getminScore()
	{
		return minScore;
	}
	public int getClusterSize()
	{
		return clusterSize;
	}
	public int getMax()
	{
		return Max;
	}
	public boolean getUseNormal()
	{
		return UseNormal;
	}

	public int SearchCase()
	{
		return this.SearchCase;
	}

	@Override
	public void close() {
		
	}
	
	/**
	 * Joins every field with ';' in a fixed order, including fields the current case ignores, so
	 * two requests of the same case can still print differently.
	 */
	public String toString(){
		StringBuilder buf = new StringBuilder();
		buf.append(IndexName);
		buf.append(';');
		buf.append(TermField);
		buf.append(';');
		buf.append(TermValue);
		buf.append(';');
		buf.append(ScoreField);
		buf.append(';');
		buf.append(minScore);
		buf.append(';');
		buf.append(clusterSize);
		buf.append(';');
		buf.append(Max);
		buf.append(';');
		buf.append(this.UseNormal);
		buf.append(';');
		buf.append(SearchCase);
		return buf.toString();
	}
}

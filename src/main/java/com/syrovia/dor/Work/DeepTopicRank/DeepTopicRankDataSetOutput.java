/*
 * Holds the result of one DeepTopicRank call. Depending on the request case, the handler fills the
 * keyword list, the term score array or the JSON cluster tree, and the other two keep their
 * initial values.
 */
package com.syrovia.dor.Work.DeepTopicRank;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class DeepTopicRankDataSetOutput extends WorkDataSet{

	public DeepTopicRankDataSetOutput()
	{
		super.FunctionName = "DeepTopicRank";
	}
	private List<AbstractMap.SimpleEntry<String, Float>> ResultKeyWordList = new ArrayList<AbstractMap.SimpleEntry<String, Float>>();
	private float[] TermScore = null;
	private String JsonStr;

	public float[] getTermScore()
	{
		return this.TermScore;
	}
	
	public List<AbstractMap.SimpleEntry<String, Float>> getKeyWordList()
	{
		return this.ResultKeyWordList;
	}
	public void setTermScore(float[] score)
	{
		this.TermScore = score;
	}
	/**
	 * Appends rather than replaces, so a second call adds its keywords after the first list.
	 */
	public void setKeyWordList(List<AbstractMap.SimpleEntry<String, Float>> keywords)
	{
		this.ResultKeyWordList.addAll(keywords);
	}
	public void setJsonStr(String JsonStr)
	{
		this.JsonStr = JsonStr;
	}
	public String getJsonStr()
	{
		return this.JsonStr;
	}
	/**
	 * Clears only the keyword list; the score array and the JSON string are kept.
	 */
	@Override
	public void close() {
		ResultKeyWordList.clear();
	}

}

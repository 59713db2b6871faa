/*
 * Parameter holder for the searches that TMSSearchHandler runs: plain getters and setters over
 * fields with defaults, with no checks on the values. The constructor sets FunctionName to an
 * empty string, so while it stays empty the handler's test for "OwlimNewSearch" fails and the
 * NewCluster path is taken. close does nothing.
 */
package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;

public final class TMSSearchDataSetInput extends SearchDataSetInputObject
{
	/**
	 * Without setter calls, maxLevel is 1 and language is "KOR", and the three String fields below
	 * start as empty strings, not null.
	 */
	private int maxLevel=1;
	private String language="KOR";
	private String KeyField = "";
	private String ContentField = "";
	private String ToggleName = "";

	/**
	 * These three counts default to 100, 10 and 15, and any int, including zero or a negative one,
	 * is accepted by their setters.
	 */
	private int SearchCount = 100;
	private int ResultCount = 10;
	private int MaxDocByClust = 15;

	public TMSSearchDataSetInput()
	{
		FunctionName = "";
	}
	
	public void setMaxLevel(int maxLevel){
		this.maxLevel = maxLevel;
	}
	
	public int getMaxLevel(){
		return maxLevel;
	}

	public void setToggleName(String ToggleName){
		this.ToggleName = ToggleName;
	}
	
	public String getToggleName(){
		return ToggleName;
	}
	
	public void setLanguage(String language){
		this.language = language;
	}
	
	public String getLanguage(){
		return language;
	}

	public void setKeyField(String KeyField){
		this.KeyField = KeyField;
	}

	public String getKeyField(){
		return KeyField;
	}

	public void setContentField(String ContentField){
		this.ContentField = ContentField;
	}

	public String getContentField(){
		return ContentField;
	}

	public void setSearchCount(int SearchCount){
		this.SearchCount = SearchCount;
	}

	public int getSearchCount(){
		return SearchCount;
	}

	public void setResultCount(int ResultCount){
		this.ResultCount = ResultCount;
	}

	public int getResultCount(){
		return ResultCount;
	}

	/**
	 * The parameter is named ClustCount, but its value is stored in MaxDocByClust unchanged.
	 */
	public void setMaxDocByClust(int ClustCount){
		this.MaxDocByClust = ClustCount;
	}

	public int getMaxDocByClust(){
		return MaxDocByClust;
	}

	public void close(){
	}
};

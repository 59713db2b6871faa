/*
 * Carries the parameters of a clustering or topic request. TMSSearchDataGeneratorXml fills it in
 * server_parse and writes it out in client_build, and TMSSearchWorker passes it to the searchers.
 * Fields start with defaults: language "KOR", MaxDocByClust 15, counts 0 and empty strings. A
 * default stays in place whenever the request XML leaves out the matching optional element.
 */
package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;

public final class TMSSearchDataSetInput extends SearchDataSetInputObject{
	private int			maxLevel			= 0;
	private String				language 		= "KOR";
	private String				KeyField 		= "";
	private String				ContentField 	= "";
	private String				ToggleName		= "";
	private int					SearchCount		= 0;
	private int					ResultCount		= 0;
	private int					MaxDocByClust	= 15;
	
	public TMSSearchDataSetInput() {
		super();
		// Starts empty rather than null, because TMSSearchWorker and TMSSearchDataGeneratorXml
		// call equals on the function name, and that needs a non-null value.
		this.FunctionName	= "";
	}
	
	public void setMaxLevel(int maxLevel) {
		this.maxLevel	= maxLevel;
	}
	
	public int getMaxLevel() {
		return this.maxLevel;
	}
	
	public void setToggleName(String ToggleName) {
		this.ToggleName = ToggleName;
	}
	
	public String getToggleName() {
		return this.ToggleName;
	}
	
	public void setLanguage(String language) {
		this.language	= language;
	}
	
	public String getLanguage() {
		return this.language;
	}
	
	public void setKeyField(String KeyField) {
		this.KeyField	= KeyField;
	}
	
	public String getKeyField() {
		return this.KeyField;
	}
	
	public void setContentField(String ContentField) {
		this.ContentField = ContentField;
	}
	
	public String getContentField() {
		return this.ContentField;
	}
	
	public void setSearchCount(int SearchCount) {
		this.SearchCount = SearchCount;
	}
	
	public int getSearchCount() {
		return this.SearchCount;
	}
	
	public void setResultCount(int ResultCount)
	{
		this.ResultCount	=	ResultCount;
	}
	
	public int getResultCount() {
		return this.ResultCount;
	}
	
	public void setMaxDocByClust(int ClustCount)
	{
		this.MaxDocByClust	=	ClustCount;
	}
	
	public int getMaxDocByClust() {
		return this.MaxDocByClust;
	}

	/**
	 * Holds no resources, so there is nothing to release.
	 */
	public void close() {
	}
}

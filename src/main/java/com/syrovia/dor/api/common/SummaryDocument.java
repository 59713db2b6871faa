/*
 * Holds one summary result: a keyword list string, an abstract string and an array of extracts.
 * The setters store references as given, and the getters return them unchanged.
 */
package com.syrovia.dor.api.common;

public class SummaryDocument {

	private String keywordList =null;
	private String Abstract=null;
	private String[] Extract =null;
	public SummaryDocument( ) {
	}
	public void setKeyWordList( String keywordList) {
		this.keywordList = keywordList;
	}
	public void setAbstract( String Abstract) {
		this.Abstract = Abstract;
	}
	public void setExtract( String[] Extract) {
		this.Extract = Extract;
	}
	public String getKeyWordList( ) {
		return keywordList;
	}
	public String getAbstract( ) {
		return Abstract;
	}
	public String[] getExtract( ) {
		return Extract;

	}

}

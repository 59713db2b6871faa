/*
 * Carries the parameters of a summary request. These are the index, the document key field and
 * value, the summary fields with their weights and language, a feature field, and the keyword and
 * extract counts. setDocument fills the request, and the getters feed client_build.
 */
package com.syrovia.dor.Work.Summary;

import com.syrovia.WorkDefine.WorkDataSet;

public class SummaryDataSetInput extends WorkDataSet {

	public SummaryDataSetInput(){
		FunctionName 	= "SummaryDocumnet";
	}
	
	/**
	 * Until setDocument runs, the strings are empty, lang is KOR, the counts are zero and both
	 * arrays are null; client_build reads the arrays' lengths, so they must be set first.
	 */
	private String IndexName				     = "";
	private String keyField				         = "";
	private String keyValue					     = "";
	private String[] summaryField                = null;
	private String lang						     = "KOR";
	private double[] weight	                     = null;
	private String feField					     = "";
	private int keywordcount					 = 0;
	private int extcount						 = 0;
	
	public String getIndexName() {
		return IndexName;
	}
	
	public String getKeyField() {
		return keyField;
	}
	
	public String getKeyValue() {
		return keyValue;
	}
	
	public String[] getSummaryField() {
		return summaryField;
	}
	
	public String getLang() {
		return lang;
	}

	public double[] getWeight() {
		return weight;
	}

	public String getFeField() {
		return feField;
	}
	
	public int getKeyWordCount() {
		return keywordcount;
	}
		
	public int getExtCount() {
		return extcount;
	}
	
	
	/**
	 * Overwrites every field at once. The arrays are stored by reference, so later changes by the
	 * caller show through.
	 */
	public void setDocument(String IndexName, String keyField, 
			String keyValue, String[] SummaryField, String Lang, double[] FieldWeight, String FeatureFieldName, int KeyWordCount, int ExtractCount) {
		this.IndexName			= IndexName;
		this.keyField			= keyField;
		this.keyValue			= keyValue;
		this.summaryField		= SummaryField;
		this.lang				= Lang;
		this.weight				= FieldWeight;
		this.feField			= FeatureFieldName;
		this.keywordcount		= KeyWordCount;
		this.extcount			= ExtractCount;
	}
	
	/**
	 * Nothing is released here, unlike the output set, which drops its summary.
	 */
	@Override
	public void close() {}

		
}

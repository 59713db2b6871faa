/*
 * Declares shared option names for the engine: source formats, analysis modes, numeric field
 * types, sort kinds and feature kinds. The class adds no behaviour to Runable and is abstract.
 * Subclasses such as SearchObject inherit these constants and can use them without a class prefix.
 */
package com.syrovia.dor.api.common;

import com.syrovia.WorkDefine.Runable;

public abstract class DORRunable extends Runable{
	/**
	 * Names of the formats a source document can arrive in.
	 */
	public static final String SOURCE_TYPE_TEXT = "TEXT";
	public static final String SOURCE_TYPE_HTML = "HTML";
	public static final String SOURCE_TYPE_DORXML = "DORXML";



	/**
	 * Analysis mode names, passed on as plain strings.
	 */
	public static final String ANALYSIS_NONE = "NONE";
	public static final String ANALYSIS_KEYWORD = "KEYWORD";
	public static final String ANALYSIS_TOKENS = "TOKENS";
	public static final String ANALYSIS_BIGRAM = "BIGRAM";
	public static final String ANALYSIS_UNIGRAM = "UNIGRAM";
	public static final String ANALYSIS_KMA_BIGRAM = "KMA_BIGRAM";
	public static final String ANALYSIS_KMA = "KMA";
	public static final String ANALYSIS_KMA_TOPIC = "KMA_TOPIC";
	public static final String ANALYSIS_KMA_HYBRID = "KMA_HYBRID";
	public static final String ANALYSIS_JMA_BIGRAM = "JMA_BIGRAM";
	public static final String ANALYSIS_JMA = "JMA";
	public static final String ANALYSIS_EMA_BIGRAM = "EMA_BIGRAM";
	public static final String ANALYSIS_EMA = "EMA";
	/**
	 * Upper-case numeric type names; STRING belongs to the same set.
	 */
	public static final String FIX_TYPE_SHORT = "SHORT";
	public static final String FIX_TYPE_INT = "INT";
	public static final String FIX_TYPE_LONG = "LONG";
	public static final String TYPE_STRING = "STRING";
	
	/**
	 * Lower-case primitive type names. These are spelled differently from the FIX_TYPE values, so
	 * the two sets can't be swapped as strings.
	 */
	public static final String GENERIC_TYPE_SHORT = "short";
	public static final String GENERIC_TYPE_INTEGER = "int";
	public static final String GENERIC_TYPE_LONG= "long";
	public static final String GENERIC_TYPE_FLOAT= "float";
	public static final String GENERIC_TYPE_DOUBLE= "double";

	/**
	 * Sort kinds. SORT_GEO's value is "GEO_DISTANCE", not its constant name.
	 */
	public static final String SORT_SCORE = "SCORE";
	public static final String SORT_DOC = "DOC";
	public static final String SORT_HUGE_STRING = "HUGE_STRING";
	public static final String SORT_GEO = "GEO_DISTANCE";
	
	/**
	 * Feature kinds. FEATURE_DEFAULT's value "FEATURE" is the same string TMSInfo.SourceInfo uses
	 * as its default FeMethod.
	 */
	public static final String FEATURE_INDEX = "INDEX";
	public static final String FEATURE_DEFAULT = "FEATURE";
	public static final String FEATURE_TOKEN = "TOKEN";
	public static final String FEATURE_WEIGHTED = "WEIGHTED";
	public static final String FEATURE_TRINDEX = "TRINDEX";
	

}

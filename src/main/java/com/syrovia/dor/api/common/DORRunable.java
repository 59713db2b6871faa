/*
 * Shared base for the DOR API clients. It extends Runable and defines the string constants that
 * callers pass as source types, tokenizer names, generic numeric type names, sort kinds and
 * feature modes. It adds no behavior of its own, so subclasses supply init, reloadWorkDataSet and
 * setDirectCommand.
 */
package com.syrovia.dor.api.common;

import com.syrovia.WorkDefine.Runable;

public abstract class DORRunable extends Runable {
	
	/**
	 * Source document formats: plain text, HTML or the DORXML form.
	 */
	public static final String SOURCE_TYPE_TEXT = "TEXT";
	public static final String SOURCE_TYPE_HTML = "HTML";
	public static final String SOURCE_TYPE_DORXML = "DORXML";

	/**
	 * Tokenizer names come in three groups: term-level tokenizers, language-neutral n-gram
	 * tokenizers, and language-specific tokenizers for Korean, Japanese, English and Chinese.
	 */
	public static final String TOKENIZER_TERM		= "TERM";
	public static final String TOKENIZER_TERMS		= "TERMS";
	public static final String TOKENIZER_TOKENS		= "TOKENS";

	public static final String TOKENIZER_BIGRAM		= "BIGRAM";
	public static final String TOKENIZER_UNIGRAM	= "UNIGRAM";
	public static final String TOKENIZER_TRIGRAM	= "TRIGRAM";

	public static final String TOKENIZER_KOR_BIGRAM	= "KOR_BIGRAM";
	public static final String TOKENIZER_KOR		= "KOR";
	public static final String TOKENIZER_KOR_TOPIC  = "KOR_TOPIC";



	public static final String TOKENIZER_JPN_BIGRAM = "JPN_BIGRAM";
	public static final String TOKENIZER_JPN		= "JPN";
	public static final String TOKENIZER_ENG_BIGRAM = "ENG_BIGRAM";
	public static final String TOKENIZER_ENG		= "ENG";
	public static final String TOKENIZER_CHI_BIGRAM = "CHI_BIGRAM";
	public static final String TOKENIZER_CHI		= "CHI";

	/**
	 * These values are the lowercase Java primitive type names, written as plain strings.
	 */
	public static final String GENERIC_TYPE_INTEGER = "int";
	public static final String GENERIC_TYPE_LONG = "long";
	public static final String GENERIC_TYPE_FLOAT = "float";
	public static final String GENERIC_TYPE_DOUBLE = "double";

	/**
	 * Sort kinds: by string value, by score, by document order, by long string values, or by
	 * geographic distance.
	 */
	public static final String SORT_STRING 			= "STRING";
	public static final String SORT_SCORE 			= "SCORE";
	public static final String SORT_DOC 			= "DOC";
	public static final String SORT_HUGE_STRING 	= "HUGE_STRING";
	public static final String SORT_GEO 			= "GEO_DISTANCE";

	

	
	/**
	 * Feature modes; each trailing comment names the processing that the mode selects.
	 */
	public static final String FEATURE_INDEX = "INDEX";// SortBy Index Process
	public static final String FEATURE_DEFAULT = "FEATURE";// SortBy Full Process
	public static final String FEATURE_TOKEN = "TOKEN";// SortBy Only Tokenize
	public static final String FEATURE_WEIGHTED = "WEIGHTED";// SortBy Weighted Score
	public static final String FEATURE_TRINDEX = "TRINDEX";// SortBy Related Index Process
}

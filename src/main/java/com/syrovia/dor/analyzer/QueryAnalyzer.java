/*
 * A Lucene analyzer for query text. initReader reads the whole input, trims it and runs it through
 * AnalyzerManager.queryString with the fixed mode. createComponents then splits the resulting
 * string on whitespace into tokens.
 */
package com.syrovia.dor.analyzer;

import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;

public class QueryAnalyzer extends Analyzer
{
	private final long AnalyzeMode;
	
	public QueryAnalyzer(long AnalyzeMode)
	{
		this.AnalyzeMode = AnalyzeMode;
	}

	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader)
	{
		return new TokenStreamComponents( new WhitespaceTokenizer(reader) );
	}

	@Override
	protected Reader initReader(String fieldName, Reader reader)
	{
		char[] buf = new char[1024];
		StringBuilder sb = new StringBuilder();
	    try {
	    	int len;
	    	// Reads the whole input first, since queryString analyzes a complete string.
	    	while ((len = reader.read(buf)) != -1)
	    		sb.append(buf, 0, len);
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
		String tokens = sb.toString().trim();
		tokens = AnalyzerManager.queryString(tokens, AnalyzeMode);
		return new StringReader(tokens);
	}
}

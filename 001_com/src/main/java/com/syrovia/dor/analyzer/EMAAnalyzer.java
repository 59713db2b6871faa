package com.syrovia.dor.analyzer;

import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

/**
 * Runs the whole input through the EMA query analysis and splits the output on whitespace.
 */
public class EMAAnalyzer extends Analyzer
{
	public TokenStream tokenStream(String fieldName, Reader reader) 
	{
		try
		{
			TokenStream result = null;
			
			// Reads the whole Reader into memory, appending only the len chars each read returns.
			char [] buf = new char[1024];
			StringBuffer sb = new StringBuffer();
			int len = 0;
			while(true)
			{
				len = reader.read(buf);
				if(len == -1) 
					break;
				sb.append(buf, 0, len);
			}
			
			String tokens = sb.toString().trim();
			tokens = AnalyzerManager.queryString(tokens, "EMA");
		
			result = new WhitespaceTokenizer(Version.LUCENE_36, new StringReader(tokens));
			return result;
		}
		catch(Exception e)
		{
			// Any failure returns null instead of a stream, so callers must handle null.
			e.printStackTrace();
			return null;
		}
	}
}

package com.syrovia.dor.analyzer;

import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

/**
 * Reads the whole input, analyzes it with reserved code 51 (UNIGRAM) and splits the result on
 * whitespace.
 */
public class UnigramAnalyzer extends Analyzer 
{
	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader)
	{
		return new TokenStreamComponents(new WhitespaceTokenizer(reader));
	}

	@Override
	protected Reader initReader(String fieldName, Reader reader) 
	{
		try
		{
			// A read may return fewer than 1024 chars, so only len chars are appended each time.
			char [] buf = new char[1024];
			StringBuffer sb = new StringBuffer();
			
			// query String을 가져온다.
			int len = 0;
			while(true)
			{
				len = reader.read(buf);
				// 1. reader에서 더이상 읽어들일것이 없다면 -1을 반환한다.
				// 2. reader에서 buf로 len의 길이만큼 읽어들였다면 해당 길이를 반환한다.
				if(len == -1) 
					break;
				sb.append(buf, 0, len);
			}
			String tokens = sb.toString().trim();
						
			tokens = AnalyzerManager.analyzeStringForSingleRequest(tokens, 8L);			
			return new StringReader(tokens);
		}
		catch(Exception e)
		{
			// Any failure returns null instead of a stream, so callers must handle null.
			e.printStackTrace();
			return null;
		}
	}
}

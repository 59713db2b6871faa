package com.syrovia.dor.analyzer;

import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

import com.syrovia.tms3.util.TYPE;

/**
 * Runs the whole input through the KMA query analysis and splits the output on whitespace.
 */
public class KMAAnalyzer extends Analyzer
{
	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader)
	{
		return new TokenStreamComponents(new WhitespaceTokenizer(reader));
	}

	protected Reader initReader(String fieldName, 
			Reader reader) 
	{
		try
		{		
			// Reads the whole Reader into memory, appending only the len chars each read returns.
			char [] buf = new char[1024];
			StringBuffer sb = new StringBuffer();			
			
			int len = 0;			
			while(true)
			{				
				len = reader.read(buf);				
				if(len == -1) 
					break;
				else
					sb.append(buf,0,len);
			}
			String qs = sb.toString().trim();			
			String tokens = AnalyzerManager.queryString(qs, TYPE.KOR | TYPE.MORPH);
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

/*
 * Holds keywords loaded from a UTF-8 file, one per line, and hands them out either at random or in
 * round-robin order to request threads that share the same instance.
 */
package com.syrovia.dor.profiler.searcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

class QuerySet {
	ArrayList<String> arrayKeyword = null;

	int keywordIndex = 0;

	Random m_randSeed = null;

	void load(String fileName, boolean bRandom, String trimLeft, String trimRight) throws Exception
	{
		int head, tail;
		if(bRandom)
		{
			m_randSeed = new Random();
		}

		arrayKeyword = new ArrayList<String>();

		BufferedReader brKeywordFile = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"));

		String strLine = null;
		while((strLine=brKeywordFile.readLine())!=null)
		{
			if(strLine.length() <= 0) continue;

			// Keeps the text after the first trimLeft occurrence, up to the first trimRight after
			// it; a missing marker leaves that side uncut. For example, left "q=" and right "&"
			// turn "q=abc&x" into "abc".
			if(trimLeft == null) head = 0;
			else
			{
				head = strLine.indexOf(trimLeft);
				if(head < 0) head = 0;
				else head += trimLeft.length();
			}

			if(trimRight == null) strLine = strLine.substring(head);
			else
			{
				tail = strLine.indexOf(trimRight, head);
				if(tail <= 0) strLine = strLine.substring(head);
				else strLine = strLine.substring(head, tail);
			}

			strLine = strLine.trim();

			if(strLine.length() > 0) arrayKeyword.add(strLine);
		}

		brKeywordFile.close();
	}

	String getKeyword()
	{
		if(arrayKeyword == null) return "";

		// Synchronized because several threads share one set; the round-robin index wraps to 0
		// after the last keyword.
		synchronized (arrayKeyword) {
			if(m_randSeed != null && arrayKeyword.size() > 0)
				return arrayKeyword.get(m_randSeed.nextInt(arrayKeyword.size()));

			if(arrayKeyword.size() <= 0) return "";
			if(arrayKeyword.size() <= keywordIndex) keywordIndex = 0;
			return arrayKeyword.get(keywordIndex++);
		}
	}
}

/*
 * Splits a string into words on spaces, tabs and newlines and emits each word at the next
 * position. When a Hanja dictionary path is configured, the alternatives HanjaToHangul returns for
 * a word follow it at the same position. A cursor into the characters and the pending alternative
 * array carry state between incrementToken calls.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.HanjaToHangul;

import java.io.IOException;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

class KORTokenStream extends TokenStream {
	private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
	
	private final char[] csTerms;
	private int termStart = 0;
	
	private char[][] synonyms;
	private int synonymIndex;

	public KORTokenStream(String rawStream) {
		csTerms = rawStream.toCharArray();
	}

	@Override
	public final boolean incrementToken() throws IOException {
		clearAttributes();
		
		// 이전 단어에서 연관단어가 남아있는 경우
		if(synonyms != null && synonymIndex < synonyms.length) {
			termAtt.copyBuffer(synonyms[synonymIndex], 0, synonyms[synonymIndex].length);
			posIncrAtt.setPositionIncrement(0);	// 같은 position으로 (연관단어)
			synonymIndex++;
			return true;
		}
		
		while(termStart < csTerms.length && (csTerms[termStart] == ' ' || csTerms[termStart] == '\t' || csTerms[termStart] == '\n')) termStart++;
		if(!(termStart < csTerms.length)) return false;

		// termEnd starts past termStart, whose character is already known not to be a separator;
		// other whitespace such as CR stays inside a word.
		int termEnd = termStart+1;
		while(termEnd < csTerms.length && (csTerms[termEnd] != ' ' && csTerms[termEnd] != '\t' && csTerms[termEnd] != '\n')) termEnd++;
		
		termAtt.copyBuffer(csTerms, termStart, termEnd-termStart);
		posIncrAtt.setPositionIncrement(1);		
		
		// 한자어사전이 있는 경우에만 사용
		if(IN2DORProperties.m_HanjaToHangulDicPath != null) {
		try {
			// termStart부터 termEnd까지가 하나의 단어라고 가정한 것임
			synonymIndex = 0;
			synonyms = HanjaToHangul.toHangul(csTerms, termStart, termEnd-termStart);
		} catch(Throwable e) {
			// On failure no alternatives are queued for this word.
			synonyms = null;
			e.printStackTrace();
		}
		}
		
		termStart = termEnd;
		return true;
	}
}

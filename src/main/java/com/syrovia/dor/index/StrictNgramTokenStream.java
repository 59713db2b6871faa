/*
 * Splits space-separated n-gram data into Lucene terms. A token that starts with the SP marker has
 * the marker stripped and gets position increment 2, leaving a gap; other tokens get increment 1.
 * When a Hanja-to-Hangul dictionary path is configured, each term's converted forms are emitted
 * right after it at the same position.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.HanjaToHangul;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public class StrictNgramTokenStream extends TokenStream {

	private final CharTermAttribute termAtt =
	    addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute posAtt = 
	    addAttribute(PositionIncrementAttribute.class);
	
	private static final char SP = '\u00A4';
	
	private final StringTokenizer tokenizer;
	private char[][] synonyms;
	private int synonymIndex;
	
	public StrictNgramTokenStream(String NgramData){
		this.tokenizer = new StringTokenizer(NgramData, " ");
	}

	@Override
	public final boolean incrementToken() throws IOException {
		// Pending conversions are drained before the tokenizer advances, each with increment 0 so
		// it stacks on the previous term.
		if(synonyms != null && synonymIndex < synonyms.length){
			termAtt.copyBuffer(synonyms[synonymIndex], 0, synonyms[synonymIndex].length);
			posAtt.setPositionIncrement(0);
			synonymIndex++;
			return true;
		}
		
		if(tokenizer.hasMoreTokens()){
			char[] buf = tokenizer.nextToken().toCharArray();
			
			// StringTokenizer never returns empty tokens, so buf[0] exists. For example, "ab ¤cd"
			// yields ab with increment 1, then cd with increment 2.
			int offset = (buf[0] == SP)? 1 : 0;
			
			termAtt.copyBuffer(buf, offset, buf.length - offset);
			posAtt.setPositionIncrement(offset + 1);
			
			if(IN2DORProperties.m_HanjaToHangulDicPath != null){
				try {
					synonymIndex = 0;
					// Conversion reads the term after the marker is stripped; on any failure
					// synonyms is cleared and the term itself is still returned.
					synonyms = HanjaToHangul.toHangul(
								termAtt.buffer(), 0, termAtt.length());
				} catch (Throwable e) {
					synonyms = null;
					e.printStackTrace();
				}
			}
			
			return true;
		}else
			return false;
	}

}

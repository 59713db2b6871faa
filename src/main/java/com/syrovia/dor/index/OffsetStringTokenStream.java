/*
 * Replays an OffsetString as a Lucene token stream. The first term of each entry is emitted at a
 * new position, and its remaining terms are emitted as synonyms at that same position. The
 * constructor calls flip on the caller's object before reading it.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.api.common.OffsetString;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public class OffsetStringTokenStream extends TokenStream {
	
	private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute posAtt = addAttribute(PositionIncrementAttribute.class);
	private final Stack<char[]> synonymStack;
	private final OffsetString termList;	
	public OffsetStringTokenStream(OffsetString termList){
		termList.flip();
		this.termList = termList;		
		synonymStack = new Stack<char[]>();
	}

	
	public final boolean incrementToken() throws IOException {
		if(synonymStack.size() > 0) {
			char[] token = synonymStack.pop();
			termAtt.copyBuffer(token, 0, token.length);
			posAtt.setPositionIncrement(0);
			return true;
		}
		
		int PositionIncrement = 1;
		char[] token;
		while(termList.hasNext()) {
			List<String> subTerms = termList.getNextTerms();
			token = subTerms.get(0).toCharArray();
			// An empty first term emits nothing but makes the next token's increment 2, which
			// leaves a gap. Synonyms come off a stack, so ["car", "auto", "van"] gives car, then
			// van and auto with increment 0.
			if(token.length == 0) {
				PositionIncrement = 2;
				continue;
			}
			termAtt.copyBuffer(token, 0, token.length);
			posAtt.setPositionIncrement(PositionIncrement);
			for(int i = 1;i < subTerms.size();i++)
				synonymStack.push(subTerms.get(i).toCharArray());
			return true;
		}
		return false;
	}
}

/*
 * Replays a prepared list of strings as a Lucene token stream, emitting each string as one term in
 * list order and then signalling the end.
 */
package com.syrovia.dor.index;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class SpaceTermTokenStream extends TokenStream {

	private final CharTermAttribute termAtt =
	    addAttribute(CharTermAttribute.class);
	
	private final List<String> terms;
	private final int max;
	private int offset = 0;
	
	public SpaceTermTokenStream(List<String> terms){
		this.terms = terms;
		// The size is captured once here, so strings appended to the list after construction are
		// never emitted.
		this.max = terms.size();
	}

	@Override
	public final boolean incrementToken() throws IOException {
		if(offset < max){
			char[] buf = terms.get(offset).toCharArray();
			termAtt.copyBuffer(buf, 0, buf.length);
			offset++;
			return true;
		}else
			return false;
	}

}

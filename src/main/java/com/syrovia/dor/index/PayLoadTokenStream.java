/*
 * Emits each [term, weight] row of the array as one token, in order. The weight is encoded into
 * four bytes by StrUtil.encodeFloat and attached as the token's payload.
 */
package com.syrovia.dor.index;

import com.syrovia.util.StrUtil;

import java.io.IOException;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.util.BytesRef;

public class PayLoadTokenStream extends TokenStream{
	private final String[][] TermWithWeight;
	private final int mx;
	private int offset = 0;
	private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private final PayloadAttribute payAtt = addAttribute(PayloadAttribute.class);
	
	public PayLoadTokenStream(String[][] TermWithWeight) {
		this.TermWithWeight = TermWithWeight;
		this.mx = TermWithWeight.length;
	}

	@Override
	public final boolean incrementToken() throws IOException {
		if(offset <  mx){
			char[] buf = TermWithWeight[offset][0].toCharArray();
			termAtt.copyBuffer(buf, 0, buf.length);
			
			// Only indexes 0 and 1 of each row are read. A weight that does not parse throws
			// NumberFormatException out of incrementToken.
			float weight = Float.parseFloat(TermWithWeight[offset][1]);
			byte[] pv = new byte[4];
			payAtt.setPayload(new BytesRef(StrUtil.encodeFloat(weight, pv, 0)));
			offset++;
			return true;
		} else {
			return false;
		}
	}
}

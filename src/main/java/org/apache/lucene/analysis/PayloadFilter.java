/*
 * Splits each term on a separator and attaches a payload built from the parts. With separator "|",
 * "apple|2.5" becomes "apple" with a one-byte payload from SmallFloat.floatToByte315(2.5). "a|b|c"
 * becomes "a" with bytes built by StrUtil from "b" and "c". Any other number of parts keeps only
 * the first part and clears the payload.
 */
package org.apache.lucene.analysis;

import com.syrovia.util.StrUtil;

import java.io.IOException;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.SmallFloat;

public class PayloadFilter extends TokenFilter
{
	private String PayloadSp = null;
	private CharTermAttribute termAttr = input.addAttribute( CharTermAttribute.class );
	private PayloadAttribute payloadAttr = input.addAttribute( PayloadAttribute.class );

	public PayloadFilter( TokenStream in, String sp )
	{
		super( in );
		PayloadSp = sp;
	}

	@Override
	public boolean incrementToken() throws IOException
	{
		if( !input.incrementToken() ) return false;

		String term = new String( termAttr.buffer(), 0, termAttr.length() );
		// The backslash makes the first separator character literal in the regex; split also drops
		// trailing empty parts, so "apple|" yields one part and no payload.
		String sp[] = term.split( "\\" + PayloadSp );
		// A term made only of separator characters splits into an empty array, so it becomes an
		// empty term.
		if( sp.length == 0 ) sp = new String[]{ "" };
		termAttr.copyBuffer( sp[0].toCharArray(), 0, sp[0].length() );

		if( sp.length == 2 )
		{
			byte[] pdata = new byte[1];
			// A non-numeric weight throws NumberFormatException out of incrementToken.
			pdata[0] = SmallFloat.floatToByte315( Float.parseFloat( sp[1] ) );
			payloadAttr.setPayload( new BytesRef( pdata ) );
		}
		else if( sp.length == 3 )
		{
			byte[] pdata = new byte[StrUtil.getLengthModifyData( sp[1], sp[2] )];
			pdata = StrUtil.ModifyData( sp[1], sp[2], pdata );
			payloadAttr.setPayload( new BytesRef( pdata ) );
		}
		else
		{
			// Cleared so that a payload from the previous token does not carry over.
			payloadAttr.setPayload( null );
		}
		return true;
	}
}

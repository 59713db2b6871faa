/*
 * Passes tokens through unchanged, except a token made of exactly one Const.SP character, which
 * becomes a single NUL character at position increment 1 with its other attributes reset.
 */
package org.apache.lucene.analysis;

import com.syrovia.util.Const;

import java.io.IOException;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public class StrictSpaceFilter extends TokenFilter
{
	private final CharTermAttribute termAtt = addAttribute( CharTermAttribute.class );
	private final PositionIncrementAttribute posIncrAtt = addAttribute( PositionIncrementAttribute.class );

	protected StrictSpaceFilter( TokenStream input )
	{
		super( input );
	}

	@Override
	public boolean incrementToken() throws IOException
	{
		if( !input.incrementToken() ) return false;

		char[] buf = termAtt.buffer();

		if( termAtt.length() == 1 && buf[0] == Const.SP )
		{
			// Resets every attribute, offsets included, before writing the replacement term.
			clearAttributes();

			termAtt.copyBuffer( new char[1], 0, 1 );
			posIncrAtt.setPositionIncrement( 1 );
		}
		return true;
	}
}

/*
 * Handles terms that may start with the SP character and may carry a weight after the last ':'. A
 * leading SP is dropped and gives a position increment of 1; otherwise the increment is 0. Text
 * after the colon is encoded into a one-byte payload, and ASCII letters are lowercased when
 * toLowerEnglish is set. For example, with toLowerEnglish set, SP followed by "Seoul:0.8" becomes
 * "seoul" at increment 1 with payload floatToByte315(0.8).
 */
package org.apache.lucene.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.SmallFloat;

public class WeightedOffsetFilter extends TokenFilter
{
	private final CharTermAttribute termAtt = addAttribute( CharTermAttribute.class );
	private final PositionIncrementAttribute posIncrAtt = addAttribute( PositionIncrementAttribute.class );
	private final PayloadAttribute payloadAttr = this.input.addAttribute( PayloadAttribute.class );
	private static final char SP = 164;
	private final boolean toLowerEnglish;
	private static final char toLower = ' ';

	protected WeightedOffsetFilter( TokenStream input, boolean toLowerEnglish )
	{
		super( input );
		this.toLowerEnglish = toLowerEnglish;
	}

	@Override
	public boolean incrementToken() throws IOException
	{
		if( input.incrementToken() )
		{
			// The term is rewritten in place inside termAtt's own buffer, and the increment is set
			// after the rewrite.
			int PositionIncrement = createOneTerm( termAtt.buffer(), termAtt.length() );
			posIncrAtt.setPositionIncrement( PositionIncrement );
			return true;
		}

		return false;
	}

	private int createOneTerm( char[] token, int length )
	{
		int end;
		int PositionIncrement = 0;
		// This resets the term length, payload and increment but leaves the buffer's characters,
		// which copy then reads; the length was captured beforehand.
		clearAttributes();

		if( token[0] == SP )
		{
			// Also serves as copy's start index, so a leading SP is skipped.
			PositionIncrement = 1;
		}

		// The scan stops at index 1, so a ':' at index 0 is not taken as a weight separator; end
		// == 0 means no weight.
		for( end = length - 1; end > 0; end-- )
		{
			if( token[end] == ':' ) break;
		}

		if( end == 0 )
		{
			copy( token, PositionIncrement, length );
		}
		else
		{
			copy( token, PositionIncrement, end );

			try
			{
				// The weight is the text after the colon; for example, length 10 with ':' at 6
				// parses chars 7 to 9. If parsing fails, the term stays trimmed, the payload stays
				// cleared, and the token is still emitted.
				float weight = Float.parseFloat( new String( token, end + 1, length - end - 1 ) );
				byte[] pdata = new byte[1];
				pdata[0] = SmallFloat.floatToByte315( weight );

				payloadAttr.setPayload( new BytesRef( pdata ) );
			}
			catch( Exception e )
			{
				System.out.println( "Error in " + new String( token ) );
			}
		}

		return PositionIncrement;
	}

	/**
	 * Moves chars [sp, cp) to the start of the same buffer; the write index j never passes the
	 * read index i. Adding toLower (' ', 32) lowercases ASCII, e.g. 'A' (65) becomes 'a' (97).
	 */
	private void copy( char[] c, int sp, int cp )
	{
		int j = 0;
		for( int i = sp; i < cp; i++, j++ )
			if( ( toLowerEnglish ) && ( c[i] >= 'A' ) && ( c[i] <= 'Z' ) )
				c[j] = (char) ( c[i] + toLower );
			else c[j] = c[i];
		termAtt.setLength( cp - sp );
	}
}

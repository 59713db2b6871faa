/*
 * After each input token, emits the alternatives returned by HanJaUtil.getSynonyms at the same
 * position. Alternatives are held on a stack and fully drained before the next input token is
 * read, so they come out in reverse of the returned order. For example, input "A B" where A yields
 * x then y gives A, y, x, with increment 0 for y and x, then B.
 */
package org.apache.lucene.analysis;

import com.syrovia.util.HanJaUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public class SynonymFilter extends TokenFilter
{
	private final CharTermAttribute termAtt = addAttribute( CharTermAttribute.class );
	private final PositionIncrementAttribute posIncrAtt = addAttribute( PositionIncrementAttribute.class );

	private Stack<char[]> synonymStack = new Stack<char[]>();
	private HashMap<Integer, String> HanjaToHangul;

	public SynonymFilter( TokenStream in, HashMap<Integer, String> HanjaToHangul )
	{
		super( in );
		this.HanjaToHangul = HanjaToHangul;
	}

	@Override
	public boolean incrementToken() throws IOException
	{
		if( synonymStack.size() > 0 )
		{
			char[] token = synonymStack.pop();
			clearAttributes();
			termAtt.copyBuffer( token, 0, token.length );
			// An increment of 0 places the synonym on the same position as the original token.
			posIncrAtt.setPositionIncrement( 0 );
			return true;
		}

		if( !input.incrementToken() ) return false;

		// Copied out because the term buffer is overwritten when the next token is read.
		char[] currTerm = new char[termAtt.length()];
		System.arraycopy( termAtt.buffer(), 0, currTerm, 0, termAtt.length() );

		addAliasesToStack( currTerm );

		return true;
	}

	private void addAliasesToStack( char[] token ) throws IOException
	{
		char[][] synonyms = HanJaUtil.getSynonyms( HanjaToHangul, token );

		// A null result means no alternatives, so the original token passes on alone.
		if( synonyms == null ) return;
		for( int i = 0; i < synonyms.length; i++ )
		{
			synonymStack.push( synonyms[i] );
		}
	}
}

/*
 * A Lucene analyzer that splits text on whitespace and then picks one extra filter per field. A
 * field in the payload map gets PayloadFilter when its entry starts with '|', WeightedOffsetFilter
 * when it starts with '[', and no filter otherwise. Any other field gets SynonymFilter if a Hanja
 * map is set, else StrictSpaceFilter if strict whitespace is on, else plain tokens. The setters
 * change state that is read each time a token chain is built, so they should be called before
 * analysis starts. reusableTokenStream makes the same choice but reuses cached components when the
 * reuse strategy holds them.
 */
package org.apache.lucene.analysis;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

public class IN2WhitespaceAnalyzer extends Analyzer
{
	private final Version matchVersion;

	public IN2WhitespaceAnalyzer( Version matchVersion )
	{
		this.matchVersion = matchVersion;
	}

	@Override
	protected TokenStreamComponents createComponents( String fieldName, Reader reader )
	{
		WhitespaceTokenizer tokenStream = new WhitespaceTokenizer( matchVersion, reader );
		// A payload entry takes precedence over the Hanja and strict settings; an empty-string
		// entry makes charAt(0) throw.
		String sp = MaybeHasPayload.get( fieldName );
		if( sp != null )
		{
			if( sp.charAt( 0 ) == '|' )
			{
				return new TokenStreamComponents( tokenStream, new PayloadFilter( tokenStream, sp ) );
			}
			else if( sp.charAt( 0 ) == '[' )
			{
				return new TokenStreamComponents( tokenStream, new WeightedOffsetFilter( tokenStream, toLowerEnglish ) );
			}
			return new TokenStreamComponents( tokenStream );
		}
		else if( ConvertHanJa != null )
		{
			return new TokenStreamComponents( tokenStream, new SynonymFilter( tokenStream, ConvertHanJa ) );
		}
		else if( StrictWhiteSpace )
		{
			return new TokenStreamComponents( tokenStream, new StrictSpaceFilter( tokenStream ) );
		}
		return new TokenStreamComponents( tokenStream );
	}

	/**
	 * Keys are field names and values begin with the separator passed to PayloadFilter; entries
	 * only accumulate, because setPayloadData merges and never removes.
	 */
	private Hashtable<String, String> MaybeHasPayload = new Hashtable<String, String>();
	private HashMap<Integer, String> ConvertHanJa = null;
	private boolean StrictWhiteSpace = false;
	/**
	 * Read only when building WeightedOffsetFilter; lowercasing is on by default.
	 */
	private boolean toLowerEnglish = true;

	public void setPayloadData( Hashtable<String, String> PayloadInfo )
	{
		// A null map is ignored; an existing entry with the same field name is overwritten.
		if( PayloadInfo != null ) MaybeHasPayload.putAll( PayloadInfo );
	}

	public void setToLowerEnglish( boolean toLowerEnglish )
	{
		this.toLowerEnglish = toLowerEnglish;
	}

	public void setHanjaToHangulData( HashMap<Integer, String> HanjaToHangul )
	{
		this.ConvertHanJa = HanjaToHangul;
	}

	public void setStrictWhiteSpace( boolean UseStrictWhiteSpace )
	{
		this.StrictWhiteSpace = UseStrictWhiteSpace;
	}

	public TokenStream reusableTokenStream( String fieldName, Reader reader ) throws IOException
	{
		// A null result means nothing is cached for this field yet, so a new chain is built below.
		Tokenizer tokenizer = ( getReuseStrategy().getReusableComponents( this, fieldName ) == null ) ? null : getReuseStrategy().getReusableComponents( this, fieldName ).getTokenizer();
		if( tokenizer == null )
		{
			WhitespaceTokenizer tokenStream = new WhitespaceTokenizer( matchVersion, reader );
			String sp = MaybeHasPayload.get( fieldName );
			if( sp != null )
			{
				if( sp.charAt( 0 ) == '|' )
				{
					return new PayloadFilter( tokenStream, sp );
				}
				else if( sp.charAt( 0 ) == '[' )
				{
					return new WeightedOffsetFilter( tokenStream, toLowerEnglish );
				}
				return tokenStream;
			}
			else if( ConvertHanJa != null )
			{
				return new SynonymFilter( tokenStream, ConvertHanJa );
			}
			else if( StrictWhiteSpace )
			{
				return new StrictSpaceFilter( tokenStream );
			}
			return tokenStream;
		}
		else
		{
			// Cached components get the new reader, and their whole chain, including any filter,
			// is returned.
			tokenizer.setReader( reader );
			return getReuseStrategy().getReusableComponents( this, fieldName ).getTokenStream();
		}
	}
}

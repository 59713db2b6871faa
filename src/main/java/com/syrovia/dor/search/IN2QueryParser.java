/*
 * Extends Lucene's classic QueryParser in two ways: quoted phrases with a nonzero slop and several
 * whitespace-separated words become span queries, and with topic search on, every term query
 * becomes a payload term query that averages payloads. Everything else goes to the base parser,
 * which auto-generates phrase queries for text that analyzes to several tokens.
 */
package com.syrovia.dor.search;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.AveragePayloadFunction;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;

final class IN2QueryParser extends QueryParser {

	private boolean isTopicSearch = false;

	public IN2QueryParser(String field, Analyzer analyzer) {
		super(field, analyzer);
		this.setAutoGeneratePhraseQueries(true);
	}

	public IN2QueryParser(String field, Analyzer analyzer, boolean isTopicSearch) {
		super(field, analyzer);
		this.isTopicSearch = isTopicSearch;
		this.setAutoGeneratePhraseQueries(true);
	}
	
	/**
	 * Spans are tried first; null, for zero slop or a single word, falls back to the default
	 * phrase handling.
	 */
	@Override
	protected Query getFieldQuery(String field, String queryText, int slop) throws ParseException {
		try {
			Query q = getSpanNearQuery(field, queryText, slop);
			if (q != null) {
				return q;
			}
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		}
		return super.getFieldQuery(field, queryText, slop);
	}

	@Override
	protected Query newTermQuery(Term term) {
		if (isTopicSearch) {
			return new PayloadTermQuery(term, new AveragePayloadFunction());
		} else {
			return super.newTermQuery(term);
		}
	}

	/**
	 * Example: "red car"~3 analyzes each word separately, and a word with several tokens becomes
	 * an ordered slop-0 span; the words are then joined within slop 3 in any order. Words without
	 * tokens are skipped, and null is returned if none remain.
	 */
	private Query getSpanNearQuery(String field, String queryText, int slop) throws IOException {
		if (slop == 0)
			return null;
		String words[] = queryText.split("\\s+");
		if (words.length <= 1) {
			return null;
		}
		
		List<SpanTermQuery> oList = new ArrayList<SpanTermQuery>();
		
		List<SpanQuery> wordSpanQuery = new ArrayList<SpanQuery>();
		for (int i = 0; i < words.length; i++) {
			TokenStream source = super.getAnalyzer().tokenStream(field, new StringReader(words[i]));
			source.reset();
			CharTermAttribute termAttr = source.addAttribute(CharTermAttribute.class);
			oList.clear();
			// An IOException while reading keeps the tokens already read, and the stream is closed
			// either way.
			try {
				while (source.incrementToken()) {
					String term = new String(termAttr.buffer(), 0, termAttr.length());
					oList.add(new SpanTermQuery(new Term(field, term)));
				}
			} catch (IOException e) {
                // keep the tokens read so far
            } finally {
                try {
                    source.close();
                } catch (IOException ignored) {}
            }

			// A word that analyzes to no tokens is skipped.
			if (oList.size() <= 0) {
				continue;
			} else {
				wordSpanQuery.add(new SpanNearQuery(oList.toArray(new SpanQuery[oList.size()]), 0, true));
			}
		}
		
		if (wordSpanQuery.isEmpty()) {
			return null;
		}
		return new SpanNearQuery(wordSpanQuery.toArray(new SpanQuery[wordSpanQuery.size()]), slop, false);
	}
}

/*
 * Turns a query string for one field into a Lucene Query, choosing the parser and analyzer from
 * the analyzer code nAnalyzer, and records the words to highlight in aq. Codes that are not
 * positive (or a null field), and codes 1, 2 and 4, are handled first with whitespace parsing or
 * one exact term. When the code carries a language and the 0x20 or 0x400 bit, aq.parse first sorts
 * the query by kind. Wildcard, fuzzy and near queries drop that bit and go on to the
 * single-analyzer choice at the end. Phrase queries move to the bigram field, and other queries
 * are built on the morph and bigram fields or with a dedicated analyzer.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.analyzer.QueryAnalyzer;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.tms3.util.TYPE;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;

public class NeoQueryParser {
	public static Query getQuery(String queryString,String fieldname, long nAnalyzer,AnalyzeForQuery aq )throws Exception{
		QueryParser queryParser = null;
		// One default operator is read from the properties and set on every parser built below.
		QueryParser.Operator defaultQueryOperator = IN2DORProperties.m_bUseDefaultOperatorAND?QueryParser.Operator.AND:QueryParser.Operator.OR;
		try{
			//Special Query
			if( fieldname==null||nAnalyzer<=0){
				aq.addHighLightTag(queryString);
				queryParser = new IN2QueryParser(fieldname,new WhitespaceAnalyzer());
				// Keeps wildcard and prefix terms in their typed case, since the whitespace
				// analyzer does no lowercasing either.
				queryParser.setLowercaseExpandedTerms(false);
				queryParser.setDefaultOperator(defaultQueryOperator);
				return queryParser.parse(queryString);				
			}else if( nAnalyzer == 1L ){
				aq.addHighLightTag(queryString);
				// The whole string becomes a single unanalyzed term, so "New York" matches only an
				// indexed term that is exactly "New York".
				return new TermQuery(new Term(fieldname, queryString));
			}else if( nAnalyzer == 2L){
				aq.addHighLightTag(queryString);
				queryParser = new IN2QueryParser(fieldname,new WhitespaceAnalyzer());
				queryParser.setLowercaseExpandedTerms(false);
				queryParser.setDefaultOperator(defaultQueryOperator);
				return queryParser.parse(queryString);
			}else if( nAnalyzer == 4L){
				aq.addHighLightTag(queryString);
				// Same as code 2, except that it uses the stock QueryParser instead of
				// IN2QueryParser.
				queryParser = new QueryParser(fieldname,new WhitespaceAnalyzer());
				queryParser.setLowercaseExpandedTerms(false);
				queryParser.setDefaultOperator(defaultQueryOperator);
				return queryParser.parse(queryString);
			}
			//TwoWay Query(Topic + Bigram)
			long Lang = TYPE.getLang(nAnalyzer);
			if( Lang>0 && ((nAnalyzer&0x20L)>0||(nAnalyzer&0x400L)>0) ){
				aq.parse(queryString);
				if(aq.m_bWhildcardQuery||aq.m_bFuzzyQuery||aq.m_bNearQuery){
					if((nAnalyzer&0x20L)>0){
						// The bit is known to be set, so XOR clears it, and the query falls
						// through to the single-analyzer choice on the _MORPH field.
						nAnalyzer = nAnalyzer ^ 0x20L;
						fieldname = fieldname+"_MORPH";
					}else if((nAnalyzer&0x400L)>0){
						nAnalyzer = nAnalyzer^0x400L;
					}else{
						return null;
					}
				}else if(aq.m_bPhraseQuery){
					fieldname = fieldname+"_BIGRAM";
					// Setting code 32 makes the selection further down use QueryAnalyzer(32L) on
					// the bigram field.
					nAnalyzer = 32L;
				}else{
					boolean bAddBigram = false;
					if(Lang > 0  && (nAnalyzer&0x20L) > 0){
						bAddBigram = true;
						queryParser = new IN2QueryParser(fieldname+"_MORPH", new QueryAnalyzer(Lang|0x80L));
					}else if(Lang > 0  && (nAnalyzer&0x400L)>0){
						queryParser = new IN2QueryParser(fieldname, new QueryAnalyzer(4294967424L), true);
					}
					
					if(queryParser!=null){
						queryParser.setDefaultOperator(defaultQueryOperator);
						Query query1;
						query1 = queryParser.parse(queryString);
						// A LinkedHashSet drops duplicate terms and keeps the order they were
						// first found in, so each highlight word is added once.
						LinkedHashSet<Term> terms = new LinkedHashSet<Term>();
						// Range queries contribute no highlight words; their bounds are never
						// collected.
						if(!(query1 instanceof TermRangeQuery)){
							query1.extractTerms(terms);
							Iterator<Term> it = terms.iterator();
							while(it.hasNext()){
								Term term = it.next();
								aq.addHighLightTag(term.text());
							}
						}
						
						if(bAddBigram){
							//TwoWay Query(Search Morph/Bigram Field)
							BooleanQuery bQuery = new BooleanQuery();
							// The morph clause's boost is scaled by m_fMorphBoost (boost 1.0 with
							// property 2.0 gives 2.0). The bigram clause keeps its own boost. Both
							// are SHOULD, so a match in either field is enough.
							query1.setBoost(query1.getBoost()*IN2DORProperties.m_fMorphBoost);
							bQuery.add(query1, BooleanClause.Occur.SHOULD);
							
							queryParser = new IN2QueryParser(fieldname+"_BIGRAM", new QueryAnalyzer(32L));
							queryParser.setDefaultOperator(defaultQueryOperator);
							query1 = queryParser.parse(queryString);
							bQuery.add(query1, BooleanClause.Occur.SHOULD);
							return bQuery;
						}else{
							// Here the topic boost replaces the parsed boost outright instead of
							// multiplying it.
							query1.setBoost(IN2DORProperties.m_fTopicBoost);
							return query1;
						}
					}else{
						queryParser = new IN2QueryParser(fieldname+"_BIGRAM", new QueryAnalyzer(32L));
						queryParser.setDefaultOperator(defaultQueryOperator);
						return queryParser.parse(queryString);
					}
				}
			}

			// Fixed analyzer codes add the raw query as a highlight word. Any other code needs a
			// language or it is rejected.
			if( nAnalyzer == 8L ){
				queryParser = new IN2QueryParser(fieldname,new QueryAnalyzer(8L));
				aq.addHighLightTag(queryString);
			}else if( nAnalyzer == 32L ){
				queryParser = new IN2QueryParser(fieldname,new QueryAnalyzer(32L));
				aq.addHighLightTag(queryString);
			}else if(nAnalyzer == 262144L){
				queryParser = new IN2QueryParser(fieldname, new QueryAnalyzer(262144L));
				aq.addHighLightTag(queryString);
			}else{
				if(Lang > 0){
					queryParser = new IN2QueryParser(fieldname, new QueryAnalyzer(Lang|0x80L));
				}else{
					throw new Exception("Unknown Analyzer : " + nAnalyzer);
				}
			}
			queryParser.setDefaultOperator(defaultQueryOperator);
			Query resultQuery = queryParser.parse(queryString);
			// Only language analyzers take their highlight words from the parsed terms, because
			// the fixed codes above already added the raw string.
			if(Lang > 0){
				LinkedHashSet<Term> terms = new LinkedHashSet<Term>();
				resultQuery.extractTerms(terms);
				Iterator<Term> it = terms.iterator();
				while(it.hasNext()){
					Term term = it.next();
					aq.addHighLightTag(term.text());
				}
			}
			return resultQuery;
		} catch (ParseException pe) {
			// Parse errors are rethrown as plain Exceptions that carry the query text and the
			// parser message on a second line.
			throw new Exception("Invalid Query : "+queryString +"\n"+ pe.getMessage());
		}catch(Exception e){
			throw e;
		}
		
	}
}

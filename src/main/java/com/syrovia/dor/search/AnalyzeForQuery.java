/*
 * Uses the classic Lucene query parser only to collect what a query string asks for, not to build
 * queries: every query factory it defines returns null. While parsing, field, phrase, prefix and
 * fuzzy terms are lowercased into a caller-supplied highlighting set. Flags record whether phrase,
 * near, wildcard-or-prefix or fuzzy syntax appeared. The set must be handed in through
 * setHighLightObject before parsing; without it terms are dropped and only the flags change.
 */
package com.syrovia.dor.search;

import java.util.Set;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

final class AnalyzeForQuery extends QueryParser {
    
    /**
     * Flags start false and are only ever set to true, so they describe every parse done with this
     * instance, not just the last.
     */
    boolean         m_bPhraseQuery   = false; 
    boolean         m_bWhildcardQuery = false; 
    boolean         m_bFuzzyQuery     = false;
    boolean         m_bNearQuery     = false;
    
    
    private         Set<String> m_hsHighlighting    = null;            

    public AnalyzeForQuery(String field, Analyzer analyzer) {
        super(field, analyzer);
    }

    public Query getFieldQuery(String field, String queryText, boolean quoted)
    {
        addHighLightTag(queryText);
        return null;
    }
    
    public void setHighLightObject(Set<String> QueryWords) {
        m_hsHighlighting = QueryWords;
    }
    
    /**
     * StringTokenizer with no delimiter argument splits on whitespace, so each word is recorded on
     * its own.
     */
    private final void addHighLightTagTokens(String termStr)
    {
        StringTokenizer st = new StringTokenizer(termStr);
        
        while (st.hasMoreTokens()) {
            addHighLightTag(st.nextToken());
        }
        st = null;
    }
    
    public final void addHighLightTag(String termStr)
    {
        // Lowercasing here lets the set collapse case variants, so "Apple" and "apple" become one
        // entry.
        if (m_hsHighlighting != null)
            m_hsHighlighting.add(termStr.toLowerCase());
    }
    
    protected final Query getPrefixQuery(String field, String termStr) {
        
        m_bWhildcardQuery = true;
        addHighLightTag(termStr);
        
        return null;
    }
    
    protected final Query getWildcardQuery(String field, String termStr) 
    {
        // 현재 와일드 카드 질의 문자열은 하이라이팅 대상에서 제외한다..
        m_bWhildcardQuery = true;
        return null;
    }
    
    protected final Query getFuzzyQuery(String field, String termStr) 
    {
        m_bFuzzyQuery = true;
        addHighLightTag(termStr);
        
        return null;
    }
    
    protected final Query getFieldQuery(String field, Analyzer analyzer, String queryText)
    {
        addHighLightTag(queryText);
        
        return null;
    }
    
    /**
     * A slop of 0 marks a phrase; any other slop marks a near query and also records each word, so
     * "red apple" with slop 2 adds "red apple", "red" and "apple".
     */
    protected final Query getFieldQuery(String field, Analyzer analyzer, String queryText, int slop)
    {
        addHighLightTag(queryText);
        
        if(slop==0)
            m_bPhraseQuery = true;
        else
        {
            m_bNearQuery = true;
            
            addHighLightTagTokens(queryText);
        }
        
        return null; 
    }
    
    protected Query getFuzzyQuery(String field, String termStr, float minSimilarity) throws org.apache.lucene.queryparser.classic.ParseException
    {
        addHighLightTag(termStr);
        return null;
    }
    
    protected Query getFieldQuery(String field, String queryText) throws ParseException
    {
        addHighLightTag(queryText);
        return null;
    }

    
    protected Query getFieldQuery(String field, String queryText, int slop) throws ParseException
    {
        addHighLightTag(queryText);
        
        if(slop==0)
            m_bPhraseQuery = true;
        else
        {
            m_bNearQuery = true;
            addHighLightTagTokens(queryText);
        }
        
        return null;
    }

    
}

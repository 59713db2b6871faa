/*
 * Extends Lucene's classic QueryParser so that each field text is run through
 * AnalyzerManager.queryString, whose output is split at SP into a primary half and an alternative
 * half; these become lower-weighted SHOULD alternatives of one another. Inside a half, BSP joins
 * sub-tokens into one span-near, and in phrases '/' separates positions. With a synonym
 * dictionary, synonyms are parsed again with expansion off and added as SHOULD clauses at boost
 * 0.5. An optional querySet gathers texts and tokens for highlighting; set it and the slop before
 * parsing.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.analyzer.AnalyzerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.MaxPayloadFunction;
import org.apache.lucene.search.payloads.PayloadFunction;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanOrQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;

public class IN2HybridQueryParser extends QueryParser {

   
    /**
     * SP splits the analyzer output into primary and alternative halves; BSP splits one token into
     * sub-tokens.
     */
    private static final String SP = new String(new char[]{'\u00A4'});
    private static final String BSP = new String(new char[]{'\u00A7'});
    private final boolean ToLowerEnglish;
    /**
     * Maps a term or phrase text to its synonyms; when null, every synonym expansion is skipped.
     */
    private final HashMap<String, TreeSet<String> > SynonymsDic;
    /**
     * When set, this parser adds into the caller's set: raw texts and every token not starting
     * with '_'.
     */
    private Set<String> querySet = null;
    /**
     * Slop of the ordered span-near used for BSP sub-tokens in the term path; 0 requires them to
     * be adjacent.
     */
    private int StrictSlop = 0;
    private static final char toLower = 'a' - 'A';
     
    public IN2HybridQueryParser(String f, boolean ToLowerEnglish, HashMap<String, TreeSet<String> > SynonymsDic) {
        // No analyzer is given to the parent; the overridden getFieldQuery methods analyze text
        // through AnalyzerManager instead.
        super(f, null);
        this.ToLowerEnglish = ToLowerEnglish;
        this.SynonymsDic = SynonymsDic;
    }
      
    public void setHighlistSet(Set<String> querySet){
    	this.querySet = querySet;
    }
    
    public void setStrictSlop(int Slop){
    	StrictSlop = Slop;
    }
    
    /**
     * Text without a space goes to the single-term path. Otherwise a span phrase is built, and if
     * the whole phrase text has dictionary synonyms it is ORed with them: "new york" with synonym
     * "nyc" gives (phrase) OR (nyc^0.5).
     */
    @Override
    protected Query getFieldQuery(String field, String queryText, int slop) throws ParseException {
      	if(queryText.indexOf(' ') == -1){
      		return getFieldQuery(field, queryText, true);
      	}else{
      		Query orgQuery = getFieldQuery(field, queryText, slop, true);
      		TreeSet<String> synonyms = null;
      		if(SynonymsDic != null && (synonyms = SynonymsDic.get(queryText)) != null){
   		    	BooleanQuery bquery = new BooleanQuery();
   		    	if(orgQuery != null){
   		    		bquery.add(orgQuery, BooleanClause.Occur.SHOULD);
   		    	}
   		    	BooleanQuery innerQuery = new BooleanQuery();
   		    	for(String words : synonyms){
   		      		// Synonyms are parsed with expansion off, so expansion goes only one level
   		      		// deep.
   		      		Query ttq = getFieldQuery(field, words, 0, false);
   		      		if(ttq != null){
      					ttq.setBoost(0.5f);
      					innerQuery.add(ttq, BooleanClause.Occur.SHOULD);
   		      		}
   		      	}
   		    	bquery.add(innerQuery, BooleanClause.Occur.SHOULD);
   		  		return bquery;
      		}
      		return orgQuery;
      	}
    }
    
    /**
     * Splits both halves by '/' into aligned positions, turns each position into a term or an OR
     * of its two forms, and joins the positions in an unordered span-near with slop 0. With
     * primary "x/y" and alternative "x/z", position one is just x (the forms are equal) and
     * position two is y OR z^0.5. Returns null on empty analysis, when no position yields a query,
     * or on any exception, whose stack trace is printed.
     */
    private Query getFieldQuery(String field, String queryText, int slop, boolean UseSynonyms) {
      	SpanNearQuery CompleteQuery = null;
  		try{  			
  			if(querySet != null){
  				querySet.add(queryText);
  			}
  			// analyzer token type mask
  			String hybridStr = AnalyzerManager.queryString(queryText, 4294975488L);
  			hybridStr = ModifySorce(hybridStr);
  			if(hybridStr.length() == 0){
  				return null;
  			}
  			String[] sp = hybridStr.split(SP, 2);
  			
  			String[] msp = sp[0].split("/");
  			// The limit caps the alternative half at msp.length pieces, so any extra pieces stay
  			// joined in its last element.
  			String[] bsp = sp[1].split("/", msp.length);
  			ArrayList<SpanQuery> tsq = new ArrayList<SpanQuery>(msp.length);
  			for(int j=0; j<msp.length; j++){
  				SpanQuery q = ExtendSpanQuery(field, msp[j], 1f, bsp[j], 0.5f, UseSynonyms);
  				if(q != null){
  					tsq.add(q);
  				}
   			}
  			if(tsq.size() > 0) {
  				CompleteQuery = new SpanNearQuery(tsq.toArray(new SpanQuery[tsq.size()]), 0, false);
  			}
  			
		}catch(Exception e){
			e.printStackTrace();
  			return null;
		}	       
  		return CompleteQuery;      	
    }
    
    /**
     * Returns the primary term's query, or a SpanOrQuery of primary and alternative when the
     * alternative is non-empty and different; if the primary yields nothing, the alternative alone
     * is returned.
     */
    private SpanQuery ExtendSpanQuery(String field, String term1, float weight1, String term2, float weight2, boolean useSynonyms){
    	SpanQuery query = null;
    	SpanQuery tq = null;
    	boolean bq = false;
    	if(term1 != null) {
        	tq = SynonymsExtendSpanQuery(field, term1, weight1, useSynonyms);
      		query = tq;
      	}
      	
      	if(term2 != null && term2.length() > 0 && !term1.equals(term2)){
      		SpanOrQuery bquery = new SpanOrQuery();
      		if(tq != null){
      			bquery.addClause(tq);
      			bq = true;
      		}
      		tq = SynonymsExtendSpanQuery(field, term2, weight2, useSynonyms);
  			if(bq){
  				if(tq != null){
  					bquery.addClause(tq);
  				}
  				query = bquery;
  			}else{
  				query = tq;
  			}
  		}
    	
    	return query;
    }
    
    /**
     * A BSP-joined term becomes an unordered span-near whose boost is the weight split evenly
     * (weight 1 over three sub-tokens gives 1/3 each); a plain term gets the full weight.
     * Synonyms, when enabled, are ORed in as a nested span OR at boost 0.5.
     */
    private SpanQuery SynonymsExtendSpanQuery(String field, String term, float weight, boolean useSynonyms) {
      	SpanQuery query = null;
      	SpanTermQuery tq = null;
      	term = term.trim();
      	if(term.length() > 0){
      		String[] sp = term.split(BSP);
  			if(sp.length != 1){
  				SpanTermQuery[] sqlist = new SpanTermQuery[sp.length];
  				for(int i=0; i<sp.length; i++){
  					if(querySet != null  && sp[i].charAt(0) != '_'){ querySet.add(sp[i]); }
  					sqlist[i] = new SpanTermQuery(new Term(field, sp[i]));
  				}
  				SpanNearQuery nq = new SpanNearQuery(sqlist, 0, false);
  				nq.setBoost(weight/sp.length);
  				query = nq;
  			}else{
  				if(querySet != null  && sp[0].charAt(0) != '_'){ querySet.add(sp[0]); }
  				tq = new SpanTermQuery(new Term(field, sp[0]));
  				tq.setBoost(weight);
  				query = tq;
  			}
      	}
      	if(useSynonyms){
      		TreeSet<String> synonyms = null;
      		if(SynonymsDic != null && (synonyms = SynonymsDic.get(term)) != null){
  		      	SpanOrQuery bquery = new SpanOrQuery();
      			bquery.addClause(query);
      			SpanOrQuery innerQuery = new SpanOrQuery();
      			for(String words : synonyms){
      				Query ttq = getFieldQuery(field, words, 0, false);
      		      	if(ttq != null){
      		      		ttq.setBoost(0.5f);
      		      		// The cast holds because the phrase path only returns a SpanNearQuery or
      		      		// null.
      		      		innerQuery.addClause((SpanQuery)ttq);
      		      	}
      			}
      			bquery.addClause(innerQuery);
      			query = bquery;
      		}
      	}
  		return query; 
    }
    
    /**
     * Combines the expanded query for the analysed halves with synonyms looked up on the raw,
     * unanalysed text.
     */
    @Override
    protected Query getFieldQuery(String field, String queryText, boolean quoted) throws ParseException {
      Query orgQuery = getFieldQuery(field, queryText, quoted, true);
      Query SynonymsQuery = MakeSynonymsNormalQuery(field, queryText);
      if(SynonymsQuery != null){
		    	BooleanQuery bquery = new BooleanQuery();
		    	bquery.add(orgQuery, BooleanClause.Occur.SHOULD);
		    	bquery.add(SynonymsQuery, BooleanClause.Occur.SHOULD);
		  		orgQuery = bquery;
      }
      return orgQuery;
    }
 
    
    /**
     * The primary half is weighted 1 and the alternative 0.75. Single tokens become payload term
     * queries scored through MaxPayloadFunction, which keeps the largest payload score found.
     */
    private Query getFieldQuery(String field, String queryText, boolean quoted, boolean useSynonyms) throws ParseException {
        PayloadFunction pf = new MaxPayloadFunction();
    	Query query = null;
    	
    	if(querySet != null){
    		querySet.add(queryText);
    	}
    	
    	// analyzer token type mask
    	String hybridStr = AnalyzerManager.queryString(queryText, 4294975488L);
		hybridStr = ModifySorce(hybridStr);
		if(hybridStr.length() == 0){
			return null;
		}
    	String[] sp = hybridStr.split(SP, 2);
      	
      	Query tq = null;
      	boolean bq = false;
      	if(sp[0] != null){
      		tq = SynonymsExtendNormalQuery(field, sp[0], 1f, pf, useSynonyms);
      		query = tq;
      	}
      	
      	// If the primary half yields no query, the alternative alone becomes the result.
      	if(sp[0] != null && sp[1].length() > 0 && !sp[0].equals(sp[1])) {
      		BooleanQuery bquery = new BooleanQuery();
      		if(tq != null){
      			bquery.add(tq, BooleanClause.Occur.SHOULD);
      			bq = true;
      		}
      		tq = SynonymsExtendNormalQuery(field, sp[1], 0.75f, pf, useSynonyms);
  			if(bq && tq != null){
  				bquery.add(tq, BooleanClause.Occur.SHOULD);
  				query = bquery;
  			}else{
  				query = tq;
  			}
      	}
        return query;
    }
    
    
    /**
     * Sub-tokens form an ordered span-near with StrictSlop, and empty pieces are skipped. The
     * boost still divides by the full piece count: weight 0.75 over a term with an empty middle
     * piece (three pieces) gives 0.25.
     */
    private Query SynonymsExtendNormalQuery(String field, String term, float weight, PayloadFunction pf, boolean useSynonyms) throws ParseException {
    	Query query = null;
    	PayloadTermQuery tq = null;
    	term = term.trim();
        if(term.length() > 0){
        	String[] sp = term.split(BSP);
  			if(sp.length != 1){
  				ArrayList<SpanTermQuery> sqlist = new ArrayList<SpanTermQuery>();
  				for(int i=0; i<sp.length; i++){
  					if(sp[i].length() != 0){
	  					if(querySet != null  && sp[i].charAt(0) != '_'){ querySet.add(sp[i]); }
	  					sqlist.add(new SpanTermQuery(new Term(field, sp[i])));
  					}
  				}
  				SpanNearQuery nq = new SpanNearQuery(sqlist.toArray((new SpanTermQuery[sqlist.size()])), StrictSlop, true);
  				nq.setBoost(weight/sp.length);
  				query = nq;
  			}else{
  				if(querySet != null  && sp[0].charAt(0) != '_'){ querySet.add(sp[0]); }
  				tq = new PayloadTermQuery(new Term(field, sp[0]), pf);
  				tq.setBoost(weight);
  				query = tq;
  			}
        }

        if(useSynonyms){
        	Query SynonymsQuery = MakeSynonymsNormalQuery(field, term);
		    if(SynonymsQuery != null){
		    	BooleanQuery bquery = new BooleanQuery();
		    	bquery.add(query, BooleanClause.Occur.SHOULD);
		    	bquery.add(SynonymsQuery, BooleanClause.Occur.SHOULD);
		  		query = bquery;
		    }
        }
	  	
        return query;
        
    }
    
    
    /**
     * Each synonym containing a space is built as a span phrase and any other as a plain term,
     * both without further expansion and boosted 0.5; returns null when the term has no dictionary
     * entry.
     */
    private Query MakeSynonymsNormalQuery(String field, String term) throws ParseException {
    	BooleanQuery bquery = null;
    	TreeSet<String> synonyms = null;
  		if(SynonymsDic != null && (synonyms = SynonymsDic.get(term)) != null){
  			bquery = new BooleanQuery();
      		for(String words : synonyms){
      			boolean quoted = (words.indexOf(' ') != -1);
      			Query ttq;
      			if(quoted){
      				ttq = getFieldQuery(field, words, 0, false);
      			}else{
		    		ttq = getFieldQuery(field, words, quoted, false);
      			}
		      	if(ttq != null){
		      		ttq.setBoost(0.5f);
		      		bquery.add(ttq, BooleanClause.Occur.SHOULD);
		      	}
      		}
  		}
  		return bquery;
    }
    
    /**
     * Trims, then if ToLowerEnglish shifts only ASCII A–Z down by toLower: 'Q' (81) + 32 gives 'q'
     * (113), while accented and other letters are left as they are.
     */
    private String ModifySorce(String source){
    	StringBuilder buf = new StringBuilder(source.trim());
		
		if(ToLowerEnglish){
		    for(int i=0; i<buf.length(); i++){
		    	char ch = buf.charAt(i);
		    	if((ch >= 'A') && (ch <= 'Z')){
		    		buf.setCharAt(i, (char)(ch + toLower));
		    	}
		    }	
		}
		return buf.toString();
    }
  
}

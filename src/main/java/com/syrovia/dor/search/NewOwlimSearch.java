/*
 * Runs an index search, turns the top hits into key/content documents, and builds a graph of
 * related topic clusters for the query as XML. clustering drives the path: it runs the search,
 * calls getDocument to collect the hit texts, then calls MakeResult to derive candidate topic
 * terms. MakeResult counts document frequencies and co-occurrences with batched sub-queries, then
 * ranks and clusters the topics. makeNewOwlimSearch renders the clusters as nodes and edges. The
 * searcher opened in clustering is shared by the helpers and closed only in its finally block.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetOutput;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.tms3.clustering.ClusteringEngine;
import com.syrovia.tms3.common.Cluster;
import com.syrovia.tms3.common.DocVector;
import com.syrovia.tms3.common.Feature;
import com.syrovia.tms3.common.TMSDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

public class NewOwlimSearch extends SearchHandler {
	/**
	 * Graph with only a root node, used as the result whenever no XML was built, for example on an
	 * empty query word set or an exception.
	 */
	private final static String DefaultXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
												+ "<Graph>"
												+ "<Node id=\"1\" name=\"false\" score=\"0\" nodeSize=\"30\" nodeIcon=\"rootNodeBlue\" category=\"root\" />"
												+ "</Graph>";

    /**
     * The cast below requires SearchInfo to be a TMSSearchDataSetInput. Once the try block is
     * entered, ResultInfo always receives a result string, even when an exception propagates.
     */
    public void clustering(SearchDataSetInputObject SearchInfo, TMSSearchDataSetOutput ResultInfo) throws Exception {
    	
    	Searchable Searcher = null;
    	TMSSearchDataSetInput TmsInfo = (TMSSearchDataSetInput) SearchInfo;
    	String returnString = null;
        try {
        	
        	// Insertion-ordered set that is passed to getQueryObject and afterwards supplies the
        	// words for the root label and for MakeResult.
        	LinkedHashSet<String> querySet = new LinkedHashSet<String>();
	    	String RawString[] = new String[3];
			RawString[0] = SearchInfo.getRawQueryString();
	    	RawString[1] = SearchInfo.getRawFieldWeightString();
			RawString[2] = SearchInfo.getRawFilterString();
	    	
			Query query = getQueryObject(RawString[0], RawString[1], querySet);
	    	Filter filter = getFilter(RawString[2]);
	    	
        	// Thrown before any searcher is opened, so the finally block only installs DefaultXml.
        	if(query == null) {
        		throw new Exception("질의어가 없음");
        	}
        	
            LogUtil.Searcher.info("{}{}:{}", new Object[]{pid, SearchInfo.getFunctionName(), query.toString() });

            // Search
            StringBuffer ViewQuery = new StringBuffer();
    		// Root label: the toggle name if one is set, otherwise the query words joined by
    		// single spaces in insertion order, e.g. {apple, pie} gives "apple pie".
    		if(TmsInfo.getToggleName() == null || TmsInfo.getToggleName().equals("")) {
    			for( Iterator<String> it=querySet.iterator() ; it.hasNext() ; ) {
    				if(ViewQuery.length() != 0) ViewQuery.append(' ');
    				ViewQuery.append(it.next());
    			}
    		} else {
    			ViewQuery.append(TmsInfo.getToggleName());
    		}    
        	
    		Searcher = Searchable.createSearcher(SearchInfo.getIndexList());
    		TopDocs tdoc = null;
    		
    		float MinScore = SearchInfo.getMinScore();
   	    	boolean bUseDuplication = SearchInfo.getDuplicateDocExcept();
   	    	NormalSearchObject qObj = new NormalSearchObject(query, filter, null, RawString, MinScore, bUseDuplication);
    		
    		tdoc = Searcher.search(qObj, TmsInfo.getSearchCount());
    		
    		// Caps the documents to load at the requested search count, e.g. 5000 hits with a
    		// count of 300 gives 300.
    		long maxCount = tdoc.totalHits;
            if((long)TmsInfo.getSearchCount() < maxCount) maxCount = (long)TmsInfo.getSearchCount();
    		
            LogUtil.Searcher.info("{}{} : Hit={} query={}", new Object[]{pid, SearchInfo.getIndexList(), tdoc.totalHits, query.toString()});
            
            Set<String> loadfld = new HashSet<String>();            
            loadfld.add(TmsInfo.getKeyField());
            loadfld.add(TmsInfo.getContentField());
            Vector<TMSDocument> documents = new Vector<TMSDocument>();
            // Fills documents in place; hits without content text are left out.
            getDocument(Searcher, (int)maxCount, tdoc, TmsInfo.getKeyField(), TmsInfo.getContentField(), documents);
            
            returnString = MakeResult(Searcher, ViewQuery.toString(), querySet, query, TmsInfo.getLanguage(), TmsInfo.getMaxLevel(), TmsInfo.getResultCount(), TmsInfo.getContentField(), documents, filter);
        } catch (OutOfMemoryError oome) {
        	throw oome;
        } catch (IndexFileNotFoundException ne) {
        	throw ne;
        } catch (IndexNotFoundException ine) {
        	throw new IndexFileNotFoundException("No Index Found!!3 - "+SearchInfo.getIndexList());
        } catch (IllegalArgumentException ie) {
        	throw new IndexFileNotFoundException(ie.getMessage()+" "+SearchInfo.getIndexList());
        } catch (ParseException pe) {
        	// Keeps only the first line of a multi-line parse message; a message that starts with
        	// a newline (i == 0) is kept whole.
        	String eM = pe.getMessage();
        	int i = eM.indexOf('\n');
        	if(i > 0) eM = eM.substring(0, i);
        	throw new ParseException(eM);
		} catch (Exception e) {
		    throw e;
		}  finally {
	    	// The searcher is closed before the result is set, and the result is set even while an
	    	// exception is propagating.
	    	if (Searcher != null) {
	    		Searcher.close();
	    	}
	    	if(returnString == null) {
	    		returnString = DefaultXml;
	    	}
	    	ResultInfo.setResultString(returnString);
	    }
    }
    
    /**
     * Fetches the key and content fields for hits from position 0 up to maxCount and appends one
     * TMSDocument per hit that has non-empty content.
     */
    private void getDocument(Searchable searcher, int maxCount, TopDocs topdoc, String keyField, String Content, Vector<TMSDocument> tmsdocuments)	throws Exception {	
    	
	    List<String> ReturnFieldList = new ArrayList<String>();
		ReturnFieldList.add(keyField);
		ReturnFieldList.add(Content);
		List<Map<String, String>> documents = ReturnFieldDelegate(topdoc.scoreDocs, topdoc.getMaxScore(), 0, maxCount, ReturnFieldList, searcher);
			
	    for(int index = 0 ; index < documents.size() ; index++) {
	    	Map<String, String> document = documents.get(index);	
	    	
			TMSDocument doc= new TMSDocument();
			String value = document.get(keyField);
			// A missing key falls back to the hit's position in the list, so the URIs of kept
			// documents may skip numbers.
			doc.uri = (value != null) ? value : Integer.toString(index);
				
			value = document.get(Content);
			if (value != null && value.length() > 0) {
				doc.analysis = value;
				tmsdocuments.add(doc);
			} 
	    }
    }
    
	/**
	 * 여기에 서브질의를 만들어 쓴다.
	 * @throws Exception 
	 */
	private long[] getcoodDf(Searchable searcher, String SearchField, Term[] terms, Query mainQuery, Filter filter, int mx) throws Exception {
		// Returns one count per term: the number of documents matching both mainQuery and that
		// term, computed in a single batch call. mx must be at least terms.length; the array
		// allocated here is replaced by the batch result.
		long[] coodCount = new long[mx];
		Query[] querys = new Query[mx];
		
		for (int j = 0; j < terms.length; j++) {
        	BooleanQuery bQuery = new BooleanQuery();
        	bQuery.add(mainQuery, BooleanClause.Occur.MUST);
        	Query tquery = new TermQuery(terms[j]);			        	
        	bQuery.add(tquery, BooleanClause.Occur.MUST);	
        	querys[j] = bQuery;
        }
        coodCount = searcher.getSearchCount(querys, filter);

		return coodCount;
	} 
	
    private String MakeResult(Searchable Searcher, String ViewQuery, HashSet<String> queryWords, Query MainQuery, String Language, int LevelOrDepth, int ResultCount, String Content, Vector<TMSDocument> documents, Filter filter) throws Exception {
    	
    	String rString = null;
    	
		// Without query words the result stays null, and clustering then falls back to DefaultXml.
		if(queryWords == null || queryWords.size() == 0) {
			return rString;
		}
		ClusteringEngine clustEngine = new ClusteringEngine();
		
		StringBuffer qstr = new StringBuffer();
		for (Iterator<String> it = queryWords.iterator(); it.hasNext();) {
			if (qstr.length() != 0) {
				qstr.append(" ");
			}
			qstr.append(it.next());
		}
		Feature[] topicsDF = null;
		Feature[] related = null;
		
		Feature[] tDF = clustEngine.getTRCandidates(qstr.toString(), documents);
		DocVector codF = new DocVector();
		DocVector candDF = new DocVector();
		
		int fMax = 0;
		
		// Limits how many leading candidates are checked: 150 gives 150, 600 gives 300, 1500 gives
		// 1000, 2500 gives 1000, and 4000 gives 1500. Only the first fMax candidates in
		// getTRCandidates order are used.
		if(tDF.length < 200 ) fMax = tDF.length;
		if(tDF.length >= 200 && tDF.length < 1000 ) fMax = tDF.length / 2;
		if(tDF.length >= 1000 && tDF.length < 2000) fMax = 2 * tDF.length / 3;
		if(tDF.length >= 2000 && tDF.length <= 3000) fMax = 1000;
		if(tDF.length > 3000) fMax = 1500;		
		
		
		Term[] terms = new Term[fMax];
		long[] docFreqCount = new long[fMax];
		long[] docCodCount = new long[fMax];
		
        for (int j = 0; j < terms.length; j++) {
            // Terms are lowercased and searched in the content field.
            terms[j] = new Term(Content, tDF[j]._string.toLowerCase());            
        }   			
        // Index-wide document frequency for each term; the next call counts the same terms only
        // within documents that match the main query.
        docFreqCount = Searcher.getDocFreq(terms);
        docCodCount = getcoodDf(Searcher, Content, terms, MainQuery, filter, fMax);
							
		int nonZeroDfCount = 0;
		for (int i = 0; i < fMax; i++) {
			if (docFreqCount[i] != 0) {
				nonZeroDfCount++;
			}
		}

		// The ranked topic count is the smaller of ResultCount and the number of candidates that
		// occur in the index.
		int mx = (nonZeroDfCount > ResultCount) ? ResultCount : nonZeroDfCount;

		topicsDF = new Feature[fMax];
		related = null;
		// Candidates with zero index frequency are dropped. Weights are keyed by string, so a
		// repeated candidate string overwrites the earlier weight.
		for (int i = 0; i < fMax; i++) {	
			
				if (docFreqCount[i] != 0) { 
					topicsDF[i] = new Feature(tDF[i]._string, (double) docFreqCount[i]);
					codF.setWeight(tDF[i]._string, docCodCount[i]);
					candDF.setWeight(tDF[i]._string, docFreqCount[i]);
				}
			
		}		
		
		
		// getTopicsRanked chooses up to mx topics from the index-wide and in-query frequencies.
		related = clustEngine.getTopicsRanked(candDF, codF, mx);		

		// Rebuilds the topic list in ranked order, weighted by index-wide frequency, and resets mx
		// to the number actually ranked.
		topicsDF = new Feature[related.length];
		mx = related.length;
		for (int i = 0; i < related.length; i++) {
			topicsDF[i] = new Feature(related[i]._string, (double) candDF.getWeight(related[i]._string));
		}

		/** Topic 과 Coocurence DF */
		HashMap<String, DocVector> coocurrencesDF = new HashMap<String, DocVector>();
		
		double[][] diagnal = new double[mx][mx];
		int pw = 0;
		// pw is the number of unordered topic pairs, mx*(mx-1)/2; for example, mx = 5 gives
		// 4+3+2+1 = 10.
		for (int i = mx - 1; i >= 1; i--) {
			pw += i;
		}
		
		long[] dfCounts = new long[pw];

		long time1 = System.currentTimeMillis();
		
        Query[] querys = new Query[pw];
        pw = 0;
        Query firstQuery = null;
        // One AND query per pair i < j, built in the order (0,1), (0,2) … (1,2) …, and counted in
        // one batch call.
        for (int i = 0; i < mx; i++) {				
			firstQuery = new TermQuery(new Term(Content, topicsDF[i]._string.toLowerCase()));
			for (int j = 0; j < mx; j++) {
				if (i < j) {
		        	BooleanQuery bQuery = new BooleanQuery();
		        	bQuery.add(firstQuery, BooleanClause.Occur.MUST);
		        	Query tquery = new TermQuery(new Term(Content, topicsDF[j]._string.toLowerCase()));			        	
		        	bQuery.add(tquery, BooleanClause.Occur.MUST);	
		        	querys[pw++] = bQuery;
				}
			}
        }
        dfCounts = Searcher.getSearchCount(querys, filter);
        
        pw = 0;
        // Builds a symmetric co-occurrence matrix. The upper triangle consumes dfCounts in exactly
        // the order the pair queries were built, so these loops must match that loop. The lower
        // triangle mirrors entries filled in earlier rows, and the diagonal holds each topic's own
        // frequency.
        for (int i = 0; i < mx; i++) {
            DocVector tDoc = new DocVector();
            for (int j = 0; j < mx; j++) {
            	double df = 0;
                if (i > j) {
                    df = diagnal[j][i];
                } else if (i == j) {
                    df = topicsDF[i]._d;
                } else {					
                    diagnal[i][j] = dfCounts[pw++];
                    df = diagnal[i][j];
                    
                }
                tDoc.setWeight(topicsDF[j]._string, df);
            }

            coocurrencesDF.put(topicsDF[i]._string, tDoc);
       }
		// Timing of the pair-count batch is written to standard output.
		System.out.println("Second SubQuery Time = ["+dfCounts.length+"]"+(System.currentTimeMillis() - time1));
		
		Vector<Cluster> resultC = clustEngine.getClusters(topicsDF, related, coocurrencesDF);
 
		rString = makeNewOwlimSearch(resultC, ViewQuery, LevelOrDepth);
		return rString;		
    }
    /**
     * Node 1 is the root. For each of the first LevelOrDepth clusters, its keywords are sorted by
     * weight. The first keyword becomes a branch node linked to the root, and the rest are linked
     * to that first node. For example, clusters with 3 and 2 keywords give the edges 1→2, 2→3,
     * 2→4, 1→5 and 5→6.
     */
    private String makeNewOwlimSearch(Vector<Cluster> result, String ViewQuery, int LevelOrDepth) {
    	StringBuilder NodeString = new StringBuilder();
    	StringBuilder EdgeString = new StringBuilder();
    	int NodeNum = 1;
    	
    	NodeString.append(new StringBuilder()
    								.append("<Node id=\"").append(NodeNum++)
    								.append("\" name=\"").append(escapeXmlAttribute(ViewQuery))
    								.append("\" score=\"").append("0")
    								.append("\" nodeSize=\"30")
    								.append("\" nodeIcon=\"").append("rootNodeBlue")
    								.append("\" category=\"").append("root")
    								.append("\" />\n").toString());
    	
		for (int i = 0; i < result.size() && i < LevelOrDepth; i++) {
			Cluster cl = result.get(i);
			
			int pnum = 0;
			DocVector dv = cl.keywords;
			
			Feature[] sub = dv.sortByWeight();
			
			for (int j = 0; j < sub.length; j++) {	
				Feature topic = sub[j];
				// Underscores become spaces before escaping, so keyword names display as separate
				// words.
				String tName = topic._string.replaceAll("_", " ");
				tName = escapeXmlAttribute(tName);
				
				if(j==0) {
					pnum = NodeNum;
	    	    	NodeString.append(new StringBuilder()
										.append("<Node id=\"").append(NodeNum)
										.append("\" name=\"").append(tName)
										.append("\" score=\"").append("2")
										.append("\" category=\"branch")
										.append("\" dup=\"false\" color=\"#1667E0\"/>\n").toString());
	    	    	EdgeString.append(new StringBuilder()
										.append("<Edge fromID=\"").append("1")
										.append("\" toID=\"").append(NodeNum++)
										.append("\" />\n").toString());
				} else {
	    	    	NodeString.append(new StringBuilder()
										.append("<Node id=\"").append(NodeNum)
										.append("\" name=\"").append(tName)
										.append("\" score=\"").append("3")
										.append("\" category=\"branch")
										.append("\" dup=\"false\" />\n").toString());
	    	    	EdgeString.append(new StringBuilder()
										.append("<Edge fromID=\"").append(pnum)
										.append("\" toID=\"").append(NodeNum++)
										.append("\" />\n").toString());
				}	    	    

			}
		}
    	
		// All nodes are written before any edges.
		StringBuilder rBuf = new StringBuilder();
		rBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		rBuf.append("<Graph>\n");
		rBuf.append(NodeString); rBuf.append(EdgeString);
		rBuf.append("</Graph>\n");
		
		return rBuf.toString();
    }

    /**
     * Replaces the five XML special characters with entities, e.g. a<b becomes a&lt;b; a null
     * input returns null.
     */
    private static String escapeXmlAttribute(String value) {
    	if (value == null) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(value.length());
    	for (int i = 0; i < value.length(); i++) {
    		char c = value.charAt(i);
    		switch (c) {
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&apos;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
}

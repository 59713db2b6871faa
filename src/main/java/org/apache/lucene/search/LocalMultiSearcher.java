/*
 * Wraps a list of per-index searchers and answers each query by calling every searcher in list
 * order and combining the answers. Counts and frequency arrays are summed, statistics and facet
 * results are merged pairwise, and top hits are funneled through one bounded queue. Each
 * hit-producing search first clears docidMap, then renumbers every hit with a running merged id
 * and records which searcher and local id it came from. getDocValue reads that map, so it resolves
 * only ids from the most recent search, simsearch or searchWithSort call.
 */
package org.apache.lucene.search;

import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.util.statistics.IN2Statistics;
import com.syrovia.dor.util.LogUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.Term;

/**
 * Searches a set of local indexes and merges their results.
 */
public class LocalMultiSearcher extends Searchable {
	/**
	 * Holds only the searchers whose index opened; a searcher's position in this list is the
	 * searcher index stored in docidMap.
	 */
	protected List<Searchable> Searcher;
	/**
	 * Sum of maxDoc over the searchers actually added.
	 */
	protected long maxDoc = 0;
	// merged doc id -> (searcher index, doc id within that searcher)
	protected final Map<Integer, AbstractMap.SimpleEntry<Integer, Integer>> docidMap = new HashMap<Integer, AbstractMap.SimpleEntry<Integer, Integer>>();

	/**
	 * Copies the names into an array and delegates to the varargs constructor.
	 */
	public LocalMultiSearcher(List<String> indexNames) {
		this(indexNames.toArray(new String[indexNames.size()]));
	}
	
	/** Creates a searcher over the named indexes; missing indexes are skipped. */
	public LocalMultiSearcher(String... indexNames) {
		Searcher = new ArrayList<Searchable>();
		
		for (int i=0; i< indexNames.length; i++){
			try {
				LocalSearcher searcher = new LocalSearcher(indexNames[i]);
				// maxDoc is read before the searcher is added, so an unknown index is left out of
				// both the list and the total; any other failure closes those opened and throws.
				long mx = searcher.maxDoc();
				Searcher.add(searcher);
				maxDoc += mx;
			} catch (IndexNotFoundException ine) {
				LogUtil.Searcher.warn("Index Not Found ...{}", indexNames[i]);
			} catch (Exception e) {
				e.printStackTrace();
				close();
				throw new IllegalStateException("Cannot open index " + indexNames[i], e);
			}
		}
	}

	@Override
	public long maxDoc() {
		return maxDoc;
	}

	@Override
	public IN2Statistics search(String statisticClassName,String field, SortField.Type type, SimpleNormalSearchObject qObj) throws Exception {
		// The first non-null result becomes the accumulator and later ones are merged into it;
		// returns null when the list is empty or every searcher returns null.
		IN2Statistics totalResult = null;
		boolean first = true;
		
		for (Searchable searcher : Searcher) {
			IN2Statistics result = searcher.search(statisticClassName, field, type, qObj);
			if(result == null)
				continue;
			if(first){			
				totalResult = result;
				first = false;
				continue;
			}
			totalResult.MergeData(result);
		}
		
		return totalResult;
	}
	
	@Override
	public long[] getDocFreq(Term[] term) throws Exception {
		// The first non-null array itself becomes the running total, and later arrays are added
		// element by element over its length, e.g. [2,5] then [1,0] gives [3,5].
		long[] totalResult = null;
		boolean first = true;
		
		for (Searchable searcher : Searcher) {
			long[] freqs = searcher.getDocFreq(term);
			if (freqs == null)
				continue;
			
			if (first == true) {
				totalResult = freqs;
				first=false;
				continue;
			}

			for (int i = 0; i < totalResult.length; i++) {
				totalResult[i] += freqs[i];
			}		
		}
		
		return totalResult;
	}

	@Override
	public long getSearchCount(SimpleNormalSearchObject qObj) throws Exception {
		long totalResult = 0;
		long currCount = 0;
		for (Searchable searcher : Searcher) {
			// A count of -1 is skipped rather than summed, so an empty list or all -1 results
			// yield 0.
			if((currCount = searcher.getSearchCount(qObj)) == -1 )
				continue;
			totalResult += currCount;
		}
		
		return totalResult;
	}

	@Override
	public long[] getSearchCount(Query[] query, Filter filter) throws Exception {
		// Same accumulation as getDocFreq: the first non-null array is the total, null if none.
		long[] totalCount = null;
		long[] currCount = null;
		boolean first = true;
		
		for (Searchable searcher : Searcher) {
			if((currCount = searcher.getSearchCount(query, filter)) == null )
				continue;
			
			if(first)
			{
				totalCount  = currCount;
				first=false;
				continue;
			}
			
			for (int i = 0; i < totalCount.length; i++) {
				totalCount[i] += currCount[i];
			}
		}
		
		return totalCount;
	}

	@Override
	public TopDocs search(SimpleNormalSearchObject qObj, int n) throws Exception {
		// Keeps at most n hits across all searchers.
		HitQueue hq = new HitQueue(n, false);
		final Lock lock = new ReentrantLock();
		long totalHits = 0L;
		float maxScore = Float.NEGATIVE_INFINITY;
		int idx = 0, newidx=0;
		docidMap.clear();
		
		for (Searchable searcher : Searcher) {
			TopDocs topDocs = searcher.search(qObj, n);
			// A searcher with no hits still advances idx, keeping idx equal to the list position
			// that getDocValue uses.
			if (topDocs.totalHits == 0) { idx++; continue; }
			
			ScoreDoc[] scoreDocs = topDocs.scoreDocs;
			totalHits += topDocs.totalHits;
			maxScore = Math.max(maxScore, topDocs.getMaxScore());
			
			lock.lock();
			try {
				for (int j = 0; j < scoreDocs.length; j++) { // merge scoreDocs into hq
					ScoreDoc scoreDoc = scoreDocs[j];
					// newidx runs across all searchers, so merged ids are unique: if two searchers
					// return 3 and 2 hits, the ids are 0..2 mapped to (0, local) and 3..4 mapped
					// to (1, local).
					docidMap.put(newidx, new AbstractMap.SimpleEntry<Integer, Integer>(idx, scoreDoc.doc));
					
					scoreDoc.doc = newidx++;
					// insertWithOverflow hands back the same hit when it did not enter the full
					// queue; a searcher's hits come in descending score order, so the rest of that
					// searcher's hits would not enter either.
					if (scoreDoc == hq.insertWithOverflow(scoreDoc)) { break; } 
				}
			} finally { 
				lock.unlock();
			}
			idx++;
		}

		// pop yields the lowest score first, so filling from the end leaves the array best-first.
		ScoreDoc[] scoreDocs = new ScoreDoc[hq.size()];
		for (int i = hq.size() - 1; i >= 0; i--) {
			scoreDocs[i] = hq.pop();
		}

		// Hit totals are summed as a long and narrowed to int here.
		return new TopDocs((int) totalHits, scoreDocs, maxScore);
	}

	
	@Override
	public TopDocs simsearch(SimpleSimSearchObject qObj, int n) throws Exception {
		// Same merge as search, with each searcher's simsearch as the source.
		HitQueue hq = new HitQueue(n, false);
		final Lock lock = new ReentrantLock();
		docidMap.clear();
		long totalHits = 0L;
		float maxScore = Float.NEGATIVE_INFINITY;
		int idx = 0, newidx=0;
		for (Searchable searcher : Searcher) {
			TopDocs topDocs = searcher.simsearch(qObj, n);
			if (topDocs.totalHits == 0) { idx++; continue; }

			ScoreDoc[] scoreDocs = topDocs.scoreDocs;
			totalHits += topDocs.totalHits;
			maxScore = Math.max(maxScore, topDocs.getMaxScore());
			
			lock.lock();
			try {
				for (int j = 0; j < scoreDocs.length; j++) {
					ScoreDoc scoreDoc = scoreDocs[j];
					docidMap.put(newidx, new AbstractMap.SimpleEntry<Integer, Integer>(idx, scoreDoc.doc));
					
					scoreDoc.doc = newidx++;
					if (scoreDoc == hq.insertWithOverflow(scoreDoc)) { break; }
				}
			} finally { 
				lock.unlock(); 
			}
			idx++;
		}

		ScoreDoc[] scoreDocs = new ScoreDoc[hq.size()];
		for (int i = hq.size() - 1; i >= 0; i--) {
			scoreDocs[i] = hq.pop();
		}

		return new TopDocs((int) totalHits, scoreDocs, maxScore);
	}

	// fieldDocSort
	@Override
	public TopFieldDocs searchWithSort(SimpleNormalSearchObject qObj, int n) throws Exception {
		// Every hit of every searcher is renumbered and mapped before merging, so TopDocs.merge
		// sees unique ids across searchers.
		int slot = 0, idx = 0, newidx = 0;
		docidMap.clear();
		TopFieldDocs[] totalDocs = new TopFieldDocs[Searcher.size()];
		for (Searchable searcher : Searcher) {
			TopFieldDocs topFieldDocs = searcher.searchWithSort(qObj, n);
			for(ScoreDoc scoredoc : topFieldDocs.scoreDocs){
				docidMap.put(newidx, new AbstractMap.SimpleEntry<Integer, Integer>(idx, scoredoc.doc));
				scoredoc.doc = newidx++;
			}
				
			totalDocs[slot++] = topFieldDocs;
			idx++;
		}

		// qObj must be a NormalSearchObject, whose sort orders the merge of the per-searcher
		// sorted lists.
		NormalSearchObject q = (NormalSearchObject) qObj;
		return (TopFieldDocs) TopDocs.merge(q.sort, n, totalDocs);
	}

	@Override
	public IN2FacetResult FacetSearch(SimpleNormalFacetObject qObject, int n) throws Exception {
		// With no searchers there is nothing to merge, so the result is null.
		if(this.Searcher.size() == 0){
			return null;
		}

		Searchable searcher = this.Searcher.get(0);
		// The first searcher's result seeds the merge; each later result is folded into it in list
		// order.
		IN2FacetResult left = searcher.FacetSearch(qObject, n);
		
		final Lock lock = new ReentrantLock();
		
		for (int i=1; i< this.Searcher.size(); i++) {
			searcher = this.Searcher.get(i);
			IN2FacetResult right = searcher.FacetSearch(qObject, n);
			
			lock.lock();
			try{
				left = IN2FacetResult.merge(left, right);
			} finally {
				lock.unlock();
			}
			
		}
		return left;
	}

	@Override
	public IN2FacetResult FacetSimSearch(SimpleSimFacetObject qObject, int n) throws Exception {
		if(this.Searcher.size() == 0){
			return null;
		}
		Searchable searcher = this.Searcher.get(0);
		// The first result seeds the merge as in FacetSearch.
		IN2FacetResult left = searcher.FacetSimSearch(qObject, n);
		
		final Lock lock = new ReentrantLock();
		
		for (int i=1; i< this.Searcher.size(); i++) {
			searcher = this.Searcher.get(i);
			IN2FacetResult right = searcher.FacetSimSearch(qObject, n);
			
			lock.lock();
			try{
				left = IN2FacetResult.merge(left, right);
			} finally {
				lock.unlock();
			}
		}
		return left;
	}

	@Override
	public Map<String, String> getDocValue(int docid, Set<String> field) throws Exception {
		// docid is a merged id from the latest hit-producing search; an unknown id returns an
		// empty map instead of failing.
		AbstractMap.SimpleEntry<Integer, Integer> docidInfo = docidMap.get(docid);
		if(docidInfo == null){ return new HashMap<String, String>(); }
		// The key picks the searcher by list position and the value is the doc id inside that
		// searcher.
		return this.Searcher.get(docidInfo.getKey()).getDocValue(docidInfo.getValue(), field);
	}

	@Override
	public void close() {
		// After clearing, getDocValue returns empty maps; a failure while closing one searcher is
		// ignored so the others still close.
		docidMap.clear();
		for (Searchable searcher : Searcher) {
			try {
				searcher.close();
			} catch (Exception ignore) {
			}
		}
	}
	
	@Override
	public String toString() {
		return "LocalMultiSearcher";
	}
}

/*
 * Fans each search, count, statistics and facet request out in parallel to several searchers
 * (remote servers listed at construction, plus one local index searcher unless in bridge mode) and
 * merges their answers into one result. The constructor fills the inherited Searcher list and sums
 * maxDoc, recording in SearchMode whether any remote (bit 2) or local (bit 1) searcher was added.
 * Each public method falls back to the inherited single-process implementation when no remote
 * searcher exists; otherwise it builds a fresh executor, submits one small Callable per searcher
 * and folds the results. Hit-returning searches renumber documents into one merged id space and
 * record in docidMap, for each merged id, which searcher and local doc id it came from.
 */
package org.apache.lucene.search;

import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.util.statistics.IN2Statistics;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.util.StrUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.Term;

/**
 * Mix of LocalSearcher and RemoteSearcher - Remote(IP,IP,IP..) & Local - Local
 * Remote - Remote Implements parallel search over a set of <code>Searchables</code>
 */

public class MixedMultiSearcher extends LocalMultiSearcher {
	/**
	 * Bit set built by the constructor: 2 is set once any remote searcher is added, 1 when the
	 * local searcher is added; every overridden method tests only bit 2.
	 */
	private int SearchMode;
	/**
	 * Thread count handed to ExecutionHelper.CreateExcutor for every per-call executor.
	 */
	private final int PoolSize;
	/**
	 * Runs one searcher's facet query and prints how long it took; the caller merges all of these
	 * with IN2FacetResult.merge.
	 */
	private static final class FacetSearchCallable implements Callable<IN2FacetResult> {
		private final Searchable searcher;
		private final SimpleNormalFacetObject qObj;
		private final int nDocs;

		public FacetSearchCallable(Searchable searcher, SimpleNormalFacetObject qObj, int nDocs) {
			this.searcher = searcher;
			this.qObj = qObj;
			this.nDocs = nDocs;
		}

		@Override
		public IN2FacetResult call() throws Exception {
			long time = System.currentTimeMillis();
			IN2FacetResult result = searcher.FacetSearch(qObj, nDocs);
			System.out.println(searcher.toString() + " Search Time = " + (System.currentTimeMillis() - time));
			return result;
		}
	}

	private static final class FacetSimSearchCallable implements Callable<IN2FacetResult> {
		private final Searchable searcher;
		private final SimpleSimFacetObject qObj;
		private final int nDocs;

		public FacetSimSearchCallable(Searchable searcher, SimpleSimFacetObject qObj, int nDocs) {
			this.searcher = searcher;
			this.qObj = qObj;
			this.nDocs = nDocs;
		}

		@Override
		public IN2FacetResult call() throws Exception {
			long time = System.currentTimeMillis();
			IN2FacetResult result = searcher.FacetSimSearch(qObj, nDocs);
			System.out.println(searcher.toString() + " Search Time = " + (System.currentTimeMillis() - time));
			return result;
		}
	}

	/**
	 * Asks one searcher for document frequencies of the whole term array, so each returned slot
	 * lines up with the same term index for every searcher.
	 */
	private static final class GetDocFreqCallable implements Callable<long[]> {
		private final Searchable searcher;
		private final Term[] term;

		public GetDocFreqCallable(Searchable searcher, Term[] term) {
			this.searcher = searcher;
			this.term = term;
		}

		@Override
		public long[] call() throws Exception {
			return searcher.getDocFreq(term);
		}
	}

	/**
	 * Runs a relevance search on one searcher and feeds its hits into a HitQueue shared by all
	 * searchers, giving each hit a merged id as it goes.
	 */
	private static final class SearcherCallableNoSort implements Callable<TopDocs> {

		private final Lock lock;
		private final Searchable searcher;
		private final int nDocs;
		private final HitQueue hq;
		private final SimpleNormalSearchObject qObj;
		private final int idx;
		private final AtomicInteger newidx;
		private final Map<Integer, AbstractMap.SimpleEntry<Integer, Integer>> docidMap;

		public SearcherCallableNoSort(Lock lock, Searchable searcher, SimpleNormalSearchObject qObj, int nDocs, HitQueue hq, int idx, AtomicInteger newidx,
				Map<Integer, AbstractMap.SimpleEntry<Integer, Integer>> docidMap) {
			this.lock = lock;
			this.searcher = searcher;
			this.nDocs = nDocs;
			this.hq = hq;
			this.qObj = qObj;
			this.idx = idx;
			this.newidx = newidx;
			this.docidMap = docidMap;
		}

		@Override
		public TopDocs call() throws Exception {
			long time = System.currentTimeMillis();
			final TopDocs docs = searcher.search(qObj, nDocs);
			ScoreDoc[] scoreDocs = docs.scoreDocs;
			// A null hit array means nothing is inserted or renumbered, yet the TopDocs is still
			// returned so its totalHits can be summed.
			if (scoreDocs == null)
				return docs;

			// The lock shared by all callables of one search keeps the HitQueue, the newidx
			// read-then-increment and the docidMap insert together, so a merged id always matches
			// the entry recorded for it.
			lock.lock();
			try {
				for (int j = 0; j < scoreDocs.length; j++) {
					ScoreDoc scoreDoc = scoreDocs[j];
					// Records merged id to (searcher position, local doc id); for example, if
					// searcher 0 adds docs 10 and 42 first, merged ids 0 and 1 map to (0,10) and
					// (0,42), and searcher 1's doc 7 then gets id 2.
					docidMap.put(newidx.get(), new AbstractMap.SimpleEntry<Integer, Integer>(idx, scoreDoc.doc));
					scoreDoc.doc = newidx.getAndIncrement();
					// insertWithOverflow returns the argument itself when it scores too low to
					// enter the full queue; because one searcher's hits come in descending score
					// order, none of its later hits can enter either, so the loop stops.
					if (scoreDoc == hq.insertWithOverflow(scoreDoc))
						break;
				}
			} finally {
				lock.unlock();
			}
			System.out.println(searcher.toString() + " Search Time = " + (System.currentTimeMillis() - time));
			return docs;
		}
	}

	/**
	 * Runs a sorted search on one searcher and rewrites every returned hit to a merged id;
	 * ordering across searchers is left to TopDocs.merge in searchWithSort.
	 */
	private static final class SearcherCallableSort implements Callable<TopFieldDocs> {

		private final Searchable searcher;
		private final SimpleNormalSearchObject qObj;
		private final int nDocs;
		private final int idx;
		private final AtomicInteger newidx;
		private final Map<Integer, AbstractMap.SimpleEntry<Integer, Integer>> docidMap;

		public SearcherCallableSort(Searchable searcher, SimpleNormalSearchObject qObj, int nDocs, int idx, AtomicInteger newidx,
				Map<Integer, AbstractMap.SimpleEntry<Integer, Integer>> docidMap) {
			this.searcher = searcher;
			this.qObj = qObj;
			this.nDocs = nDocs;
			this.idx = idx;
			this.newidx = newidx;
			this.docidMap = docidMap;
		}

		@Override
		public TopFieldDocs call() throws Exception {
			long time = System.currentTimeMillis();
			final TopFieldDocs topFieldDocs = searcher.searchWithSort(qObj, nDocs);
			// A searcher reporting zero hits leaves its scoreDocs untouched.
			if (topFieldDocs.totalHits > 0) {
				for (ScoreDoc scoredoc : topFieldDocs.scoreDocs) {
					// reserve the merged id first so parallel searchers never share one
					int newDoc = newidx.getAndIncrement();
					synchronized (docidMap) {
						docidMap.put(newDoc, new AbstractMap.SimpleEntry<Integer, Integer>(idx, scoredoc.doc));
					}
					scoredoc.doc = newDoc;
				}
			}
			System.out.println(searcher.toString() + " Search Time = " + (System.currentTimeMillis() - time));
			return topFieldDocs;
		}
	}

	/**
	 * Same flow as SearcherCallableNoSort but for similarity queries via simsearch, sharing the
	 * same lock, queue and id counter per call.
	 */
	private static final class SimSearcherCallableNoSort implements Callable<TopDocs> {

		private final Lock lock;
		private final Searchable searcher;
		private final int nDocs;
		private final HitQueue hq;
		private final SimpleSimSearchObject qObj;
		private final int idx;
		private final AtomicInteger newidx;
		private final Map<Integer, AbstractMap.SimpleEntry<Integer, Integer>> docidMap;

		public SimSearcherCallableNoSort(Lock lock, Searchable searcher, SimpleSimSearchObject qObj, int nDocs, HitQueue hq, int idx,
				AtomicInteger newidx, Map<Integer, AbstractMap.SimpleEntry<Integer, Integer>> docidMap) {
			this.lock = lock;
			this.searcher = searcher;
			this.nDocs = nDocs;
			this.hq = hq;
			this.qObj = qObj;
			this.idx = idx;
			this.newidx = newidx;
			this.docidMap = docidMap;
		}

		@Override
		public TopDocs call() throws Exception {
			long time = System.currentTimeMillis();
			final TopDocs docs = searcher.simsearch(qObj, nDocs);
			ScoreDoc[] scoreDocs = docs.scoreDocs;
			if (scoreDocs == null)
				return docs;

			lock.lock();
			try {
				for (int j = 0; j < scoreDocs.length; j++) {
					ScoreDoc scoreDoc = scoreDocs[j];
					docidMap.put(newidx.get(), new AbstractMap.SimpleEntry<Integer, Integer>(idx, scoreDoc.doc));
					scoreDoc.doc = newidx.getAndIncrement();
					if (scoreDoc == hq.insertWithOverflow(scoreDoc))
						break;
				}
			} finally {
				lock.unlock();
			}
			System.out.println(searcher.toString() + " Search Time = " + (System.currentTimeMillis() - time));
			return docs;
		}
	}

	/**
	 * Computes one searcher's statistics for the named class and field; searchers' results are
	 * combined through IN2Statistics.MergeData.
	 */
	private static final class StatisticsCallable implements Callable<IN2Statistics> {
		private final Searchable searcher;
		private final String StatisticClassName;
		private final String field;
		private final SortField.Type Type;
		private final SimpleNormalSearchObject qObj;

		public StatisticsCallable(Searchable searcher, String StatisticClassName, String field, SortField.Type Type, SimpleNormalSearchObject qObj) {
			this.searcher = searcher;
			this.StatisticClassName = StatisticClassName;
			this.field = field;
			this.Type = Type;
			this.qObj = qObj;
		}

		@Override
		public IN2Statistics call() throws Exception {

			long time = System.currentTimeMillis();
			IN2Statistics result = searcher.search(StatisticClassName, field, Type, qObj);
			System.out.println(searcher.toString() + " Search Time = " + (System.currentTimeMillis() - time));
			return result;
		}
	}

	/**
	 * Returns one searcher's hit count for the query; the caller treats -1 as no answer.
	 */
	private static final class getSearchCountCallable implements Callable<Long> {
		private final Searchable searcher;
		private final SimpleNormalSearchObject qObj;

		public getSearchCountCallable(Searchable searcher, SimpleNormalSearchObject qObj) {
			this.searcher = searcher;
			this.qObj = qObj;
		}

		@Override
		public Long call() throws Exception {
			long time = System.currentTimeMillis();
			long result = searcher.getSearchCount(qObj);
			System.out.println(searcher.toString() + " Search Time = " + (System.currentTimeMillis() - time));
			return result;
		}
	}

	/**
	 * Returns one searcher's per-query counts for the given query array and filter.
	 */
	private static final class getSearchCountQueryCallable implements Callable<long[]> {
		private final Searchable searcher;
		private final Query[] query;
		private final Filter filter;

		public getSearchCountQueryCallable(Searchable searcher, Query[] query, Filter filter) {
			this.searcher = searcher;
			this.query = query;
			this.filter = filter;
		}

		@Override
		public long[] call() throws Exception {
			return searcher.getSearchCount(query, filter);
		}
	}

	/**
	 * Remote searchers are added first and the local one last, so a searcher's position in
	 * Searcher (the idx stored in docidMap) follows that order.
	 */
	public MixedMultiSearcher(ServerInfo CallServer, List<ServerInfo> server, long uid, boolean isBridgeMode, int PoolSize, String... IndexName)
			throws Exception {

		super();
		this.PoolSize = PoolSize;
		Searcher = new ArrayList<Searchable>();
		for (Iterator<ServerInfo> iterator = server.iterator(); iterator.hasNext();) {
			ServerInfo info = iterator.next();
			// Skips the server whose IP equals the calling server, which would otherwise be
			// queried both remotely and as the local index.
			if (CallServer != null && CallServer.ServerIp.equals(info.ServerIp))
				continue;

			try {
				RemoteSearcher rs = new RemoteSearcher(info, uid, IndexName);
				long mx = rs.maxDoc();
				// A maxDoc of -1 drops the server without adding it, so it neither counts toward
				// maxDoc nor sets the remote bit.
				if (mx == -1)
					continue;
				Searcher.add(rs);
				this.maxDoc += mx;
				// Any connection or construction failure lands in the catch below and only skips
				// that server; construction still succeeds with the rest.
				SearchMode |= 2;
			} catch (Exception e) {
				LogUtil.Searcher.warn("ConnectException {}", info);
			}
		}

		// In bridge mode no local index is opened, so only remote servers are searched.
		if (!isBridgeMode) {
			try {
				Searchable lsearcher;
				// A single index name gets a LocalSearcher; several names are wrapped in one
				// LocalMultiSearcher, which then counts as one searcher in the list.
				if (IndexName.length == 1) {
					lsearcher = new LocalSearcher(IndexName[0]);
				} else {
					lsearcher = new LocalMultiSearcher(IndexName);
				}
				long mx = lsearcher.maxDoc();
				this.maxDoc += mx;
				SearchMode |= 1;
				Searcher.add(lsearcher);
			} catch (IndexNotFoundException ine) {
				LogUtil.Searcher.warn("Index Not Found ...{}", StrUtil.toStringArray(IndexName));
			} catch (Exception e) {
				LogUtil.Searcher.error(LogUtil.getTrace(e));
			}
		}
	}

	/**
	 * The first non-null statistics object becomes the accumulator and later ones are merged into
	 * it; if every searcher returns null the result is null.
	 */
	@Override
	public IN2Statistics search(String StatisticClassName, String field, SortField.Type Type, SimpleNormalSearchObject qObj) throws Exception {
		if ((this.SearchMode & 2) == 0)
			return super.search(StatisticClassName, field, Type, qObj);

		// A new executor is created per call and always shut down in the finally block, even when
		// a callable throws.
		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "Statistic");
		try {
			ExecutionHelper<IN2Statistics> runner = new ExecutionHelper<IN2Statistics>(executor);
			for (Searchable searcher : this.Searcher) {
				runner.submit(new StatisticsCallable(searcher, StatisticClassName, field, Type, qObj));
			}
			boolean first = true;
			IN2Statistics TotalResult = null;
			for (IN2Statistics result : runner) {
				if (result == null)
					continue;
				if (first) {
					TotalResult = result;
					first = false;
				} else {
					TotalResult.MergeData(result);
				}
			}
			return TotalResult;
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * The first non-null array is adopted and the others are added into it slot by slot; for
	 * example [2,0] and [1,4] give [3,4].
	 */
	@Override
	public long[] getDocFreq(Term[] term) throws Exception {
		if ((this.SearchMode & 2) == 0)
			return super.getDocFreq(term);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "getDocFreq");
		try {
			ExecutionHelper<long[]> runner = new ExecutionHelper<long[]>(executor);
			for (Searchable searcher : this.Searcher) {
				runner.submit(new GetDocFreqCallable(searcher, term));
			}
			boolean first = true;
			long[] TotalResult = null;
			for (long[] freqs : runner) {
				if (freqs == null)
					continue;
				if (first) {
					TotalResult = freqs;
					first = false;
				} else {
					for (int i = 0; i < TotalResult.length; i++) {
						TotalResult[i] += freqs[i];
					}
				}
			}
			return TotalResult;
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * Sums every searcher's count, skipping -1; for example counts 5, -1 and 3 give 8.
	 */
	@Override
	public long getSearchCount(SimpleNormalSearchObject qObj) throws Exception {
		if ((this.SearchMode & 2) == 0)
			return super.getSearchCount(qObj);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "getSearchCount");
		try {
			ExecutionHelper<Long> runner = new ExecutionHelper<Long>(executor);
			for (Searchable searcher : this.Searcher) {
				runner.submit(new getSearchCountCallable(searcher, qObj));
			}
			long TotalResult = 0;
			for (long currCount : runner) {
				if (currCount != -1)
					TotalResult += currCount;
			}
			return TotalResult;
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * Per-query counts are summed element-wise across searchers the same way as getDocFreq, and
	 * the result is null if no searcher answered.
	 */
	@Override
	public long[] getSearchCount(Query[] query, Filter filter) throws Exception {
		if ((this.SearchMode & 2) == 0)
			return super.getSearchCount(query, filter);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "getSearchCount");
		try {
			ExecutionHelper<long[]> runner = new ExecutionHelper<long[]>(executor);
			for (Searchable searcher : this.Searcher) {
				runner.submit(new getSearchCountQueryCallable(searcher, query, filter));
			}
			boolean first = true;
			long[] TotalCount = null;
			for (long[] currCount : runner) {
				if (currCount == null)
					continue;
				if (first) {
					TotalCount = currCount;
					first = false;
				} else {
					for (int i = 0; i < TotalCount.length; i++) {
						TotalCount[i] += currCount[i];
					}
				}
			}
			return TotalCount;
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * Each searcher returns up to n sorted hits already renumbered; TopDocs.merge then picks the
	 * overall top n using the request's sort.
	 */
	@Override
	public TopFieldDocs searchWithSort(SimpleNormalSearchObject qObj, int n) throws Exception {
		if ((this.SearchMode & 2) == 0)
			return super.searchWithSort(qObj, n);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "SearchWithSort");
		try {
			ExecutionHelper<TopFieldDocs> runner = new ExecutionHelper<TopFieldDocs>(executor);
			int idx = 0;
			// docidMap is cleared before any callable starts, so after the call it holds only the
			// merged ids of this search.
			docidMap.clear();
			final AtomicInteger newidx = new AtomicInteger();
			for (final Searchable searcher : this.Searcher) {

				runner.submit(new SearcherCallableSort(searcher, qObj, n, idx, newidx, docidMap));
				idx++;
			}
			int slot = 0;
			// One slot per searcher; the loop fills them in the order the runner yields results.
			TopFieldDocs[] totalDocs = new TopFieldDocs[this.Searcher.size()];
			for (TopFieldDocs topFieldDocs : runner) {
				totalDocs[slot++] = topFieldDocs;
			}
			// The sort is read from NormalSearchObject, so qObj has to be that subtype here or the
			// cast throws.
			NormalSearchObject q = (NormalSearchObject) qObj;
			return (TopFieldDocs) TopDocs.merge(q.sort, n, totalDocs);
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * Per-searcher hits go through one shared HitQueue of size n, while totalHits and maxScore are
	 * accumulated from each searcher's own TopDocs.
	 */
	@Override
	public TopDocs search(SimpleNormalSearchObject qObj, int n) throws Exception {
		if ((this.SearchMode & 2) == 0)
			return super.search(qObj, n);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "SearchWithNoSort");
		try {

			long totalHits = 0;
			// Starting at negative infinity means the result keeps that maxScore when no searcher
			// reports hits.
			float maxScore = Float.NEGATIVE_INFINITY;
			docidMap.clear();
			// A HitQueue of n slots not prefilled, so it holds at most the best n hits across all
			// searchers.
			HitQueue hq = new HitQueue(n, false);
			Lock lock = new ReentrantLock();
			ExecutionHelper<TopDocs> runner = new ExecutionHelper<TopDocs>(executor);
			int idx = 0;
			final AtomicInteger newidx = new AtomicInteger();
			for (final Searchable searcher : this.Searcher) {
				runner.submit(new SearcherCallableNoSort(lock, searcher, qObj, n, hq, idx, newidx, docidMap));
				idx++;
			}
			for (TopDocs topDocs : runner) {
				// Searchers with zero hits are skipped so their maxScore does not enter the
				// maximum.
				if (topDocs.totalHits != 0) {
					totalHits += topDocs.totalHits;
					maxScore = Math.max(maxScore, topDocs.getMaxScore());
				}
			}

			// pop yields the lowest score first, so filling from the end gives descending order;
			// with scores 0.9, 0.7, 0.5 it puts 0.5 in slot 2, 0.7 in slot 1 and 0.9 in slot 0.
			ScoreDoc[] scoreDocs = new ScoreDoc[hq.size()];
			for (int i = hq.size() - 1; i >= 0; i--)
				scoreDocs[i] = hq.pop();

			// The summed hit count is narrowed to int for the TopDocs constructor.
			return new TopDocs((int) totalHits, scoreDocs, maxScore);
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * Mirrors search(SimpleNormalSearchObject, int) for similarity queries, with the same shared
	 * queue, lock, merged ids and descending pop order.
	 */
	@Override
	public TopDocs simsearch(SimpleSimSearchObject qObj, int n) throws Exception {
		if ((this.SearchMode & 2) == 0)

			return super.simsearch(qObj, n);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "SimSearchWithNoSort");
		try {

			long totalHits = 0;
			float maxScore = Float.NEGATIVE_INFINITY;
			HitQueue hq = new HitQueue(n, false);
			Lock lock = new ReentrantLock();
			ExecutionHelper<TopDocs> runner = new ExecutionHelper<TopDocs>(executor);
			int idx = 0;
			docidMap.clear();
			final AtomicInteger newidx = new AtomicInteger();
			for (final Searchable searcher : this.Searcher) {

				runner.submit(new SimSearcherCallableNoSort(lock, searcher, qObj, n, hq, idx, newidx, docidMap));
				idx++;
			}
			for (TopDocs topDocs : runner) {
				if (topDocs.totalHits != 0) {
					totalHits += topDocs.totalHits;
					maxScore = Math.max(maxScore, topDocs.getMaxScore());
				}
			}

			ScoreDoc[] scoreDocs = new ScoreDoc[hq.size()];
			for (int i = hq.size() - 1; i >= 0; i--)
				scoreDocs[i] = hq.pop();

			return new TopDocs((int) totalHits, scoreDocs, maxScore);
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * With no searchers at all this returns null before the remote check, so the inherited facet
	 * search is not reached in that case.
	 */
	@Override
	public IN2FacetResult FacetSearch(SimpleNormalFacetObject qObject, int n) throws Exception {
		if (Searcher.size() == 0)
			return null;

		if ((this.SearchMode & 2) == 0)
			return super.FacetSearch(qObject, n);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "FacetSearch");
		try {
			ExecutionHelper<IN2FacetResult> runner = new ExecutionHelper<IN2FacetResult>(executor);
			for (final Searchable searcher : this.Searcher) {
				runner.submit(new FacetSearchCallable(searcher, qObject, n));
			}
			int idx = 0;
			// Sized to the searcher count; every callable result, null or not, takes a slot before
			// IN2FacetResult.merge combines them.
			IN2FacetResult[] result = new IN2FacetResult[this.Searcher.size()];
			for (IN2FacetResult facet : runner) {
				result[idx++] = facet;
			}
			return IN2FacetResult.merge(result);
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	/**
	 * Same fan-out and merge as FacetSearch but submitting FacetSimSearchCallable.
	 */
	@Override
	public IN2FacetResult FacetSimSearch(SimpleSimFacetObject qObject, int n) throws Exception {
		if (Searcher.size() == 0)
			return null;

		if ((this.SearchMode & 2) == 0)
			return super.FacetSimSearch(qObject, n);

		ExecutorService executor = ExecutionHelper.CreateExcutor(PoolSize, "FacetSearch");
		try {
			ExecutionHelper<IN2FacetResult> runner = new ExecutionHelper<IN2FacetResult>(executor);
			for (final Searchable searcher : this.Searcher) {
				runner.submit(new FacetSimSearchCallable(searcher, qObject, n));
			}
			int idx = 0;
			IN2FacetResult[] result = new IN2FacetResult[this.Searcher.size()];
			for (IN2FacetResult facet : runner) {
				result[idx++] = facet;
			}
			return IN2FacetResult.merge(result);
		} catch (Exception e) {
			throw e;
		} finally {
			ExecutionHelper.shutdownExecutorService(executor);
		}
	}

	@Override
	public String toString() {
		return "MixedMultiSearcher";
	}
}

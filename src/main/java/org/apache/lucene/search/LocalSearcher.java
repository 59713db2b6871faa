/*
 * Wraps one acquired searcher and taxonomy reader for a named index and runs hit counts, top-N and
 * sorted searches, statistics, facet counts and vector-based "deep topic" lookups against it. The
 * constructor acquires a shared search object, and close releases it and nulls sObj, after which
 * most methods return null, -1 or empty results. When a minimum score or duplicate check is
 * requested, searches pass through MakeCollector, which wraps the main collector in
 * score-threshold and duplicate filters. Each search stores its query so getDocValue can log an
 * explanation in debug mode.
 */
package org.apache.lucene.search;

import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.util.statistics.IN2Statistics;
import com.syrovia.dor.indexObject.IndexHandler;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.Facets;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.taxonomy.FastTaxonomyFacetCounts;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiDocValues;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.similarities.ConstSimilarity;
import org.apache.lucene.util.BytesRef;

public class LocalSearcher extends Searchable {

	/**
	 * Acquired in the constructor and released in close; null marks a closed searcher and is
	 * checked by nearly every public method.
	 */
	private IN2SearcherAndTaxonomy sObj;
	/**
	 * Taken from sObj; FacetSimSearch swaps it out temporarily because facet and MakeCollector
	 * read this field.
	 */
	private IndexSearcher Searcher;
	private DirectoryTaxonomyReader taxSearcher;
	/**
	 * The last query run by search, simsearch, searchWithSort or facet; getDocValue explains
	 * against it, so a search must come first.
	 */
	private Query query;
	private static boolean isDebug = false;

	/**
	 * Shared by all instances; labels in this set are dropped from taxonomy facet results in
	 * getChildren.
	 */
	private static Set<String> StopSet = null;

	public static void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	public static void setFacetStopWord(Set<String> StopWordSet) {
		StopSet = StopWordSet;
	}

	/**
	 * Throws IndexNotFoundException both when no path is registered for the name and when the
	 * manager returns no search object.
	 */
	public LocalSearcher(String IndexName) throws Exception {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				IndexName, false);
		if (IndexPathObject == null) {
			throw new IndexNotFoundException("IndexNotFound " + IndexName);
		}
		sObj = IndexObjectManager.getInstance().acquire(IndexPathObject);
		if (sObj == null) {
			throw new IndexNotFoundException("IndexNotFound " + IndexName);
		}
		Searcher = sObj.SearchObject.searcher;
		taxSearcher = sObj.SearchObject.taxonomyReader;
	}

	/**
	 * Finds the single document whose field exactly equals value and returns its scorefield binary
	 * doc value; returns null on zero or several matches, or when the index has no such doc-values
	 * field.
	 */
	private BytesRef getScoreData(String field, String value, String scorefield)
			throws IOException {
		BytesRef weight = null;
		TermQuery tQuery = new TermQuery(new Term(field, value));
		TopDocs td = Searcher.search(tQuery, 1);
		if (td.totalHits != 1)
			return weight;
		BinaryDocValues bd = MultiDocValues.getBinaryValues(
				Searcher.getIndexReader(), scorefield);
		if (bd == null)
			return weight;
		weight = bd.get(td.scoreDocs[0].doc);
		return weight;
	}

	/**
	 * Computes vec(keywords[1]) - vec(keywords[0]) + vec(keywords[3]), where keywords[2] is the
	 * "SIM" marker; if any of the three words has no vector the whole result is null. The vector
	 * length is taken from keywords[1]'s bytes.
	 */
	private float[] getAnalogyScore(String[] keywords, String field,
			String scorefield) throws IOException {
		float[] totalScore = null;
		BytesRef weight = this.getScoreData(field, keywords[1], scorefield);
		if (weight == null)
			return totalScore;

		// Four bytes per float: 16 bytes give size 4, and float i starts at byte offset i << 2 =
		// 4i.
		int size = weight.length >> 2;
		totalScore = new float[size];
		for (int i = 0; i < size; i++) {
			totalScore[i] += StrUtil.decodeFloat(weight.bytes, weight.offset + (i << 2));
		}
		
		weight = this.getScoreData(field, keywords[0], scorefield);
	
		if (weight == null)
			return null;
	
		for (int i = 0; i < size; i++) {
			totalScore[i] -= StrUtil.decodeFloat(weight.bytes, weight.offset + (i << 2));
		}
	
		weight = this.getScoreData(field, keywords[3], scorefield);
		if (weight == null)
			return null;
		for (int i = 0; i < size; i++) {
			totalScore[i] += StrUtil.decodeFloat(weight.bytes, weight.offset + (i << 2));
		}
		return totalScore;
	}

	/**
	 * Sums the vectors of every keyword that has one, silently skipping unknown words; the array
	 * is sized by the first vector found, and the result stays null if no word has a vector.
	 */
	private float[] getDistanceScore(String[] keywords, String field,
			String scorefield) throws IOException {
		float[] totalScore = null;
		for (int j = 0; j < keywords.length; j++) {
			BytesRef weight = this.getScoreData(field, keywords[j], scorefield);
			if (weight == null)
				continue;
			int size = weight.length >> 2;
			if (totalScore == null)
				totalScore = new float[size];
			for (int i = 0; i < size; i++) {
				totalScore[i] += StrUtil
						.decodeFloat(weight.bytes, weight.offset + (i << 2));
			}
		}
		return totalScore;
	}

	/**
	 * Input "a b SIM c" tokenizes to four tokens with "SIM" third and yields vec(b) - vec(a) +
	 * vec(c); any other input sums the vectors. With normal set, the vector is divided by its
	 * Euclidean length, so [3, 4] has length 5 and becomes [0.6, 0.8].
	 */
	public float[] getDeepTopicScore(String field, String keyword,
			String scorefield, boolean normal) throws IOException {
		float[] totalScore = null;
		String[] keywords = this.MakeDeepSearchKeyWord(keyword, null);
		if (keywords.length == 4 && keywords[2].equals("SIM"))
			totalScore = getAnalogyScore(keywords, field, scorefield);
		else
			totalScore = getDistanceScore(keywords, field, scorefield);
		if (normal && totalScore != null) {
			float len = 0;
			for (int i = 0; i < totalScore.length; i++) {
				len += totalScore[i] * totalScore[i];
			}
			len = (float) Math.sqrt(len);
			for (int i = 0; i < totalScore.length; i++)
				totalScore[i] /= len;
			return totalScore;
		}
		return totalScore;
	}

	/**
	 * Splits on space, tab, CR and LF into the given set, or into a new LinkedHashSet that keeps
	 * first-seen order and drops repeats, so "x y x" gives [x, y].
	 */
	private String[] MakeDeepSearchKeyWord(String keyword, Set<String> tokens) {
		if (tokens == null)
			tokens = new LinkedHashSet<String>();
		StringTokenizer tokenizer = new StringTokenizer(keyword, " \t\r\n");
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Ranks all documents by DeepSearchQuery against the normalized vector and returns up to max
	 * (field value, score) pairs. Documents whose field is missing or equals one of the input
	 * words are skipped. The result is empty when no vector exists or the search has at most one
	 * total hit.
	 */
	public List<AbstractMap.SimpleEntry<String, Float>> getDeepTopicRank(
			String field, String keyword, String scorefield, int max,
			float minScore) throws IOException {
		List<AbstractMap.SimpleEntry<String, Float>> Result = new ArrayList<AbstractMap.SimpleEntry<String, Float>>();
		float[] score = this.getDeepTopicScore(field, keyword, scorefield, true);
		if (score == null)
			return Result;
		DeepSearchQuery dQuery = new DeepSearchQuery(new MatchAllDocsQuery(),
				scorefield, score, false);
		TopDocs td = Searcher.search(dQuery, max);
		if (td.totalHits <= 1)
			return Result;
		ScoreDoc[] sd = td.scoreDocs;
		// Clamps max to the number of hits actually returned.
		max = (sd.length > max) ? max : sd.length;
		Set<String> tokens = new HashSet<>();
		MakeDeepSearchKeyWord(keyword, tokens);
		int dnum = 0;
		for (int i = 0; i < sd.length; i++) {
			String key = Searcher.doc(sd[i].doc).get(field);
			if (key != null && !tokens.contains(key)) {
				// scoreDocs come in descending score order, so the first qualifying hit below
				// minScore ends the list.
				if (sd[i].score < minScore)
					return Result;
				Result.add(new AbstractMap.SimpleEntry<String, Float>(key,
						sd[i].score));
				dnum++;
				if (dnum == max)
					return Result;
			}
		}
		return Result;
	}

	@Override
	public IN2Statistics search(String StatisticClassName, String field,
			SortField.Type Type, SimpleNormalSearchObject qObj) throws Exception {
		if (sObj == null)
			return null;

		IN2StatisticsCollector MainCollector = new IN2StatisticsCollector(
				StatisticClassName, field, Type);
		NormalSearchObject q = (NormalSearchObject) qObj;

		// MakeCollector returns null when neither option is set, so this guard is what keeps an
		// unwrapped collector in use.
		if (qObj.MinScore > 0 || qObj.CheckDuplicate) {
			Collector collector = MakeCollector(MainCollector, q.query,
					q.filter, qObj.MinScore, false, qObj.CheckDuplicate);
			Searcher.search(q.query, q.filter, collector);
		} else
			Searcher.search(q.query, q.filter, MainCollector);

		return MainCollector.getExcuter();
	}

	@Override
	public long[] getDocFreq(Term[] term) throws IOException {
		if (sObj == null)
			return null;

		long[] freqs = new long[term.length];
		for (int i = 0; i < freqs.length; i++) {
			freqs[i] = Searcher.reader.docFreq(term[i]);
		}
		return freqs;
	}

	@Override
	public long getSearchCount(SimpleNormalSearchObject qObj) throws Exception {
		if (sObj == null)
			return -1;

		TotalHitCountCollector MainCollector = new TotalHitCountCollector();
		NormalSearchObject q = (NormalSearchObject) qObj;
		if (qObj.MinScore > 0 || qObj.CheckDuplicate) {
			Collector collector = MakeCollector(MainCollector, q.query,
					q.filter, qObj.MinScore, false, qObj.CheckDuplicate);
			Searcher.search(q.query, q.filter, collector);
		} else
			Searcher.search(q.query, q.filter, MainCollector);

		return MainCollector.getTotalHits();
	}

	@Override
	public long[] getSearchCount(Query[] query, Filter filter) throws Exception {
		if (sObj == null)
			return null;

		long[] TotalCount = new long[query.length];
		for (int i = 0; i < query.length; i++) {
			TotalHitCountCollector MainCollector = new TotalHitCountCollector();
			Searcher.search(query[i], filter, MainCollector);
			TotalCount[i] = MainCollector.getTotalHits();
		}
		return TotalCount;
	}

	@Override
	public long maxDoc() {
		if (sObj == null)
			return -1;
		return Searcher.getIndexReader().maxDoc();
	}

	/**
	 * Sets the configured similarity on the shared searcher, which also affects later searches on
	 * it. The time limit applies only on the unwrapped path: TimeLimitingCollector measures
	 * against counter from the baseline taken here and aborts collection once ticksAllowed ticks
	 * pass.
	 */
	@Override
	public TopDocs search(SimpleNormalSearchObject qObj, int n)
			throws Exception {
		if (sObj == null)
			return new TopDocs(0, null, -1);

		TopDocs tdoc = null;

		TopScoreDocCollector MainCollector = TopScoreDocCollector.create(n,
				null, true);
		NormalSearchObject q = (NormalSearchObject) qObj;
		Searcher.setSimilarity(IndexHandler.getSearchSimilarity());
		if (qObj.MinScore > 0 || qObj.CheckDuplicate) {
			Collector collector = MakeCollector(MainCollector, q.query,
					q.filter, qObj.MinScore, false, qObj.CheckDuplicate);
			Searcher.search(q.query, q.filter, collector);
			tdoc = MainCollector.topDocs();
		} else {
			if (ticksAllowed > 0) {
				TimeLimitingCollector tCollector = new TimeLimitingCollector(
						MainCollector, counter, ticksAllowed);
				tCollector.setBaseline(counter.get());
				Searcher.search(q.query, q.filter, tCollector);
				tdoc = MainCollector.topDocs();
			} else
				tdoc = Searcher.search(q.query, q.filter, n);
		}

		query = q.query;
		return tdoc;
	}

	/**
	 * Searches through a fresh IndexSearcher over the same reader with ConstSimilarity, so the
	 * shared searcher's similarity is untouched. alreadyCalScore is passed as true, so MinScore is
	 * applied as an absolute score.
	 */
	@Override
	public TopDocs simsearch(SimpleSimSearchObject qObj, int n)
			throws Exception {
		if (sObj == null)
			return new TopDocs(0, null, -1);

		TopDocs tdoc = null;
		TopScoreDocCollector MainCollector = TopScoreDocCollector.create(n,
				null, true);
		SimSearchObject q = (SimSearchObject) qObj;
		System.out.println("MinScore = " + q.MinScore);
		IndexSearcher simSearcher = new IndexSearcher(Searcher.getIndexReader());
		simSearcher.setSimilarity(new ConstSimilarity());
		if (qObj.MinScore > 0 || qObj.CheckDuplicate) {
			Collector collector = MakeCollector(MainCollector, q.query,
					q.filter, qObj.MinScore, true, qObj.CheckDuplicate);
			simSearcher.search(q.query, q.filter, collector);
			tdoc = MainCollector.topDocs();
		} else {
			tdoc = simSearcher.search(q.query, q.filter, n);
		}
		query = q.query;
		return tdoc;
	}

	@Override
	public TopFieldDocs searchWithSort(SimpleNormalSearchObject qObj, int n)
			throws Exception {
		if (sObj == null)
			return new TopFieldDocs(0, null, null, -1);

		TopFieldDocs tdoc = null;
		NormalSearchObject q = (NormalSearchObject) qObj;
		// Writes the rewritten sort back into the caller's search object before building the
		// collector, which fills sort fields and tracks document and maximum scores.
		q.sort = q.sort.rewrite(Searcher);
		TopFieldCollector MainCollector = TopFieldCollector.create(q.sort, n,
				null, true, true, true, false);

		if (qObj.MinScore > 0 || qObj.CheckDuplicate) {
			Collector collector = MakeCollector(MainCollector, q.query,
					q.filter, qObj.MinScore, false, qObj.CheckDuplicate);
			Searcher.search(q.query, q.filter, collector);
			tdoc = (TopFieldDocs) MainCollector.topDocs();
		} else {
			tdoc = Searcher.search(q.query, q.filter, n, q.sort, true, true);
		}
		query = q.query;
		return tdoc;
	}

	@Override
	public IN2FacetResult FacetSearch(SimpleNormalFacetObject qObject, int n)
			throws Exception {
		NormalFacetObject q = (NormalFacetObject) qObject;

		return facet(q.FieldName, q.query, q.filter, q.MinScore, false,
				q.CheckDuplicate, n, q.PrefixLength, q.path);
	}

	@Override
	public IN2FacetResult FacetSimSearch(SimpleSimFacetObject qObject, int n)
			throws Exception {
		SimFacetObject q = (SimFacetObject) qObject;
		if (sObj == null)
			return null;
		// Restored in finally, so the shared searcher returns even if faceting throws.
		IndexSearcher shared = Searcher;
		Searcher = new IndexSearcher(shared.getIndexReader());
		Searcher.setSimilarity(new ConstSimilarity());
		try {
			return facet(q.FieldName, q.query, q.filter, q.MinScore, true,
					q.CheckDuplicate, n, q.PrefixLength, q.path);
		} finally {
			Searcher = shared;
		}
	}

	/**
	 * A dimension with the default config is counted by IN2FacetsCollector with TopN and
	 * PrefixLength and stored under root id 0. A configured dimension is counted through the
	 * taxonomy, and getChildren then numbers its labels from id 1.
	 */
	private IN2FacetResult facet(String FieldName, Query query, Filter filter,
			float MinScore, boolean alreadyCalScore, boolean CheckDuplicate,
			int TopN, int PrefixLength, String[] path) throws Exception {
		if (sObj == null)
			return null;
		int root_id = 0;
		IN2FacetResult result = new IN2FacetResult();

		this.query = query;

		if (sObj.taxConfig.getDimConfig(FieldName).equals(
				FacetsConfig.DEFAULT_DIM_CONFIG)) {// iNeedle Extended Facet
			IN2FacetsCollector MainCollector = new IN2FacetsCollector(
					FieldName, TopN, PrefixLength);
			if (MinScore > 0 || CheckDuplicate) {
				Collector CompleteCollector = MakeCollector(MainCollector,
						query, filter, MinScore, alreadyCalScore,
						CheckDuplicate);
				Searcher.search(query, filter, CompleteCollector);
			} else
				Searcher.search(query, filter, MainCollector);
			result.add(root_id, MainCollector.getResult());

		} else {// Default Facet
			FacetsCollector MainCollector = new FacetsCollector();
			if (MinScore > 0 || CheckDuplicate) {
				Collector CompleteCollector = MakeCollector(MainCollector,
						query, filter, MinScore, alreadyCalScore,
						CheckDuplicate);
				Searcher.search(query, filter, CompleteCollector);
			} else
				Searcher.search(query, filter, MainCollector);

			Facets facets = new FastTaxonomyFacetCounts(taxSearcher,
					sObj.taxConfig, MainCollector);
			getChildren(result, root_id, root_id + 1, facets, TopN, FieldName,
					path);
		}
		return result;
	}

	/**
	 * Caches numeric doc values per field name across calls; weak keys let entries vanish and be
	 * reloaded later, and close clears it.
	 */
	private Map<String, NumericDocValues> dvMap = new WeakHashMap<String, NumericDocValues>();

	/**
	 * Stored fields come first, and each one found is removed from the pending set. Remaining
	 * names fall back to numeric doc values, rendered as decimal strings, for example 42 becomes
	 * "42". Names with neither are absent from the result, and a repeated stored field keeps its
	 * last value.
	 */
	@Override
	public Map<String, String> getDocValue(int docid, Set<String> fields)
			throws IOException {
		Map<String, String> result = new HashMap<String, String>();

		if (sObj == null)
			return result;

		Set<String> AllField = new HashSet<String>(fields);
		Document doc = Searcher.doc(docid, AllField);

		if (isDebug) {
			LogUtil.Searcher.info("-----------------------------------------");
			LogUtil.Searcher.info(Searcher.explain(query, docid).toString());
			LogUtil.Searcher.info("-----------------------------------------");
		}
		List<IndexableField> fldlist = doc.getFields();
		for (IndexableField fld : fldlist) {
			String value = fld.stringValue();
			String fldName = fld.name();
			result.put(fldName, value);
			AllField.remove(fldName);
		}

		for (String remainFld : AllField) {
			NumericDocValues dv = dvMap.get(remainFld);
			if (dv == null) {
				dv = MultiDocValues.getNumericValues(Searcher.getIndexReader(),
						remainFld);
				if (dv != null)
					dvMap.put(remainFld, dv);
			}
			if (dv != null) {
				String value = Long.toString(dv.get(docid));
				result.put(remainFld, value);
			}
		}
		return result;
	}

	@Override
	public void close() {
		if (sObj != null) {
			IndexObjectManager.getInstance().release(sObj);
			sObj = null;
			dvMap.clear();
		}
	}

	// MinScore is a percentage of the query's max score unless scores are already absolute
	private Collector MakeCollector(Collector MainCollector, Query query,
			Filter filter, float MinScore, boolean alreadyCalScore,
			boolean CheckDuplicate) throws Exception {
		// Returns null when MinScore is not positive and CheckDuplicate is false. For a relative
		// threshold the max score costs an extra full search pass.
		Collector collector = null;
		if (MinScore > 0 && CheckDuplicate) {
			if (alreadyCalScore == false) {
				MaxScoreCollector mcollector = new MaxScoreCollector();
				Searcher.search(query, filter, mcollector);
				float MaxScore = mcollector.getMaxScore();
				// MinScore 50 with a max score of 8.0 gives an absolute threshold of 50 * 8.0 /
				// 100 = 4.0.
				MinScore = (float) ((((double) MinScore) * MaxScore) / 100.0);

			}
			BaseScoreCollector bcollector = new BaseScoreCollector(
					MainCollector, MinScore);
			// When both filters are set, the duplicate collector is outermost and wraps the
			// score-threshold collector, which wraps MainCollector.
			collector = new DuplicateDocCollector(
					bcollector, "_DUP_");
		} else {
			// Here at most one of the two options is set, so only one wrapper is built.
			if (MinScore > 0) {
				if (alreadyCalScore == false) {
					MaxScoreCollector mcollector = new MaxScoreCollector();
					Searcher.search(query, filter, mcollector);
					float MaxScore = mcollector.getMaxScore();
					MinScore = (float) ((((double) MinScore) * MaxScore) / 100.0);

				}
				collector = new BaseScoreCollector(
						MainCollector, MinScore);
			}
			if (CheckDuplicate) {
				collector = new DuplicateDocCollector(
						MainCollector, "_DUP_");
			}
		}

		return collector;
	}

	/**
	 * Fetches the top children of dim, or of dim/path, and gives every label a sequential id from
	 * startid, adding the list under parent id me. With a path it recurses depth-first into each
	 * kept child with the path extended by its label, and returns the next free id. Example:
	 * children A and B of root 0 get ids 1 and 2; A's children follow from 3, and B's come after
	 * A's whole subtree. A null path stops after one level.
	 */
	private int getChildren(IN2FacetResult CompleteResult, int me, int startid,
			Facets facets, int topN, String dim, String... path)
			throws IOException {
		FacetResult result = null;
		if (path == null)
			result = facets.getTopChildren(topN, dim);
		else
			result = facets.getTopChildren(topN, dim, path);
		if (result != null) {
			LabelAndValue[] lv = result.labelValues;

			List<IN2FacetResult.LabelAndCount> rvlist = new ArrayList<IN2FacetResult.LabelAndCount>();
			for (int i = 0; i < lv.length; i++) {
				IN2FacetResult.LabelAndCount rv = new IN2FacetResult.LabelAndCount();
				rv.label = lv[i].label;
				rv.count = lv[i].value.intValue();
				rv.id = startid++;

				// Stop-word labels are dropped after taking an id, so the ids of kept labels can
				// have gaps.
				if (!(StopSet != null && StopSet.contains(rv.label)))
					rvlist.add(rv);
			}
			CompleteResult.add(me, rvlist);
			if (path == null)
				return startid;

			String[] newpath = new String[path.length + 1];
			for (int i = 0; i < path.length; i++)
				newpath[i] = path[i];
			for (int i = 0; i < rvlist.size(); i++) {
				newpath[path.length] = rvlist.get(i).label;
				startid = getChildren(CompleteResult, rvlist.get(i).id,
						startid, facets, topN, dim, newpath);
			}
			return startid;
		} else
			return startid;
	}

	@Override
	public String toString() {
		return "LocalSearcher";
	}
}

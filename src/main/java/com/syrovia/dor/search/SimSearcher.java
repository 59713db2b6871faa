/*
 * Runs a similarity search in which the weighted features of each central field become boosted
 * term queries, scored against a per-document norm field and optionally narrowed by an ordinary
 * query and filter. search first fills in missing features into SearchInfo through
 * addCentralField. It does this either by loading a stored document named by a key
 * (getQueryFromCentralDoc) or by analyzing each field's source text (the void
 * getQueryFromCentralField). It then builds the query with the Query-returning
 * getQueryFromCentralField, which calls MakeQueryStringFromFeature per field, and passes the top
 * hits to makeIndexReturn. Each searcher opened here is closed in a finally block.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;
import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput.CentralDoc;
import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput.CentralField;
import com.syrovia.dor.Work.SimSearch.SimSearchDataSetOutput;
import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.api.common.IN2Result;
import com.syrovia.dor.api.common.query.IN2TermQuery;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.tms.TMSAnalyzer;
import com.syrovia.tms.analysis.FeatureExtractor;
import com.syrovia.tms3.util.TYPE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.function.IN2SimCustomScoreQuery;
import org.apache.lucene.queries.function.IN2SimFunctionQuery;
import org.apache.lucene.queries.function.valuesource.FloatFieldSource;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.SimSearchObject;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.payloads.MinPayloadFunction;
import org.apache.lucene.search.payloads.PayloadTermQuery;

public class SimSearcher extends NeoSearcher {

	@SuppressWarnings("unchecked")
	public void search(final SimSearchDataSetInput SearchInfo,
			SimSearchDataSetOutput ResultInfo) throws Exception {
		Searchable Searcher = null;
		ScoreDoc[] hits = null;
		long nTotalCount = 0;
		IN2Result in2result = new IN2Result();
		ResultInfo.setIN2Result(in2result);

		try {
			// returnMax and currentCount describe one page; the search below asks for their sum,
			// so it fetches every hit up to the end of that page.
			final int returnMax = SearchInfo.getIN2Return().getSearchCount();
			final int currentCount = SearchInfo.getIN2Return().getCurrCount();
			final boolean bUseDuplication = SearchInfo.getDuplicateDocExcept();

			Map<String, Float> SimFieldWeight = SearchInfo.getSimFieldWeight();

			CentralDoc cDoc = SearchInfo.getCentralDoc();
			List<CentralField> cField = SearchInfo.getCentralField();

			// A central document takes precedence, and the central-field list is used only when
			// none is given; either way features must be in SearchInfo before the query is built
			// below.
			if (cDoc != null) {
				getQueryFromCentralDoc(cDoc, SimFieldWeight, SearchInfo);
			} else {
				getQueryFromCentralField(cField, SimFieldWeight, SearchInfo);
			}

			String[] RawString = new String[4];
			RawString[0] = SearchInfo.getRawQueryString();
			RawString[1] = SearchInfo.getRawFieldWeightString();
			RawString[2] = SearchInfo.getRawFilterString();

			final Filter filter = getFilter(RawString[2]);
			// Reads the central-field list from SearchInfo again instead of reusing cField, so
			// features added by the step above are seen by the query builder.
			final Query CompleteQuery = getQueryFromCentralField(
					cDoc, SearchInfo.getCentralField(),
					SimFieldWeight, RawString);

			// The float accumulator keeps fractional weights: weights 1.0 and 2.5 give 3.5.
			float MaxScore = 0;
			for (Float score : SimFieldWeight.values()) {
				MaxScore += score;
			}

			// The requested minimum is a percentage of MaxScore: a MinScore of 50 with weights
			// summing to 3.5 becomes a threshold of 1.75.
			float MinScore = SearchInfo.getMinScore();
			MinScore = MinScore * MaxScore / 100;

			long SearchTime = System.currentTimeMillis();

			Searcher = Searchable
					.createSearcher(SearchInfo.getIndexList());

			SimSearchObject qObj = new SimSearchObject(CompleteQuery, filter,
					RawString, cDoc, SearchInfo.getCentralField(),
					SimFieldWeight, MinScore, bUseDuplication);
			TopDocs tdoc = null;
			tdoc = Searcher.simsearch(qObj, currentCount + returnMax);
			nTotalCount = tdoc.totalHits;
			hits = tdoc.scoreDocs;

			LogUtil.Searcher.info(CompleteQuery.toString());
			LogUtil.Searcher.info("{}Hits={} SearchTime={}", pid, nTotalCount,
					System.currentTimeMillis() - SearchTime);
			// With no hits or out-of-range paging values, nothing is copied, but the empty
			// in2result is still attached to ResultInfo.
			if (hits != null && hits.length > 0 && currentCount >= 0
					&& returnMax > 0) {
				final long total_count = Math.min(nTotalCount, currentCount
						+ returnMax);
				Set<String> queryWords = new HashSet<String>();
				makeIndexReturn(SearchInfo.getIN2Return(), in2result,
						Searcher, hits, queryWords, MaxScore, CompleteQuery);
				// With 25 total hits, currentCount 20 and returnMax 10, total_count is 25 and 5
				// positions are returned; if currentCount exceeds the total, max clamps the count
				// to 0.
				in2result.setReturnPositionCount(
						(int) Math.max(0, total_count - currentCount), nTotalCount);
			}
		} catch (OutOfMemoryError oome) {
			throw oome;
		} catch (IndexFileNotFoundException ne) {
			throw ne;
		} catch (IndexNotFoundException ine) {
			throw new IndexFileNotFoundException("No Index Found!!3 - "
					+ SearchInfo.getIndexList());
		} catch (IllegalArgumentException ie) {
			// Argument errors are reported as missing-index errors with the index list; this
			// includes NumberFormatException from parsing feature scores, since it is a subclass.
			throw new IndexFileNotFoundException(ie.getMessage() + " "
					+ SearchInfo.getIndexList());
		} catch (ParseException pe) {
			String eM = pe.getMessage();
			// Keeps only the first line of a parse error message; a newline at position 0 leaves
			// the message whole.
			int i = eM.indexOf('\n');
			if (i > 0)
				eM = eM.substring(0, i);
			throw new ParseException(eM);
		} catch (Exception e) {
			throw e;
		} finally {
			if (Searcher != null)
				Searcher.close();
		}
	}

	/**
	 * Combines one scored clause per central field into a query; the central document can be
	 * excluded, and the raw query strings can narrow the matches without affecting the score.
	 */
	public static Query getQueryFromCentralField(CentralDoc cDoc,
			List<CentralField> cField, Map<String, Float> SimFieldWeight,
			String[] RawString) throws Exception {
		BooleanQuery CompleteQuery = new BooleanQuery();
		BooleanQuery TermsQuery = new BooleanQuery();

		for (CentralField fld : cField) {
			String[][] Features = fld.getFeatures();
			// A field without features adds no clause and no norm.
			if (Features == null || Features.length == 0) {
				LogUtil.Searcher.warn("Feature Empty. Skip Field:{}",
						fld.getFieldName());
				continue;
			}

			String FieldName = fld.getFieldName();
			Float FieldWeight = SimFieldWeight.get(FieldName);
			// A field missing from the weight map counts with weight 1 here, although search sums
			// only the map's values into MaxScore.
			if (FieldWeight == null)
				FieldWeight = 1f;

			BooleanQuery FieldQuery = new BooleanQuery();
			float SubNorm = MakeQueryStringFromFeature(Features, FieldName,
					FieldQuery);
			// Turns the sum of squared boosts into the length of the query vector: scores 3 and 4
			// give 25, so SubNorm is 5.
			SubNorm = (float) Math.sqrt(SubNorm);

			// Each field needs a companion float field with the _NORM suffix; its per-document
			// value is passed with SubNorm and FieldWeight to the function query that adjusts the
			// term score.
			final FloatFieldSource vs = new FloatFieldSource(
					fld.getFieldName() + "_NORM");
			final IN2SimFunctionQuery sfQuery = new IN2SimFunctionQuery(vs,
					SubNorm, FieldWeight);
			IN2SimCustomScoreQuery SimCustomQuery = new IN2SimCustomScoreQuery(
					FieldQuery, sfQuery);
			// SHOULD lets a document match through any one field.
			TermsQuery.add(SimCustomQuery, Occur.SHOULD);
		}

		if (cDoc != null) {
			// Keeps the central document itself out of its own results by excluding its key term.
			if (cDoc.getOmitThisDoc()) {
				Query emptyQuery = new TermQuery(new Term(cDoc.getKeyField(),
						cDoc.getKeyValue()));
				TermsQuery.add(emptyQuery, Occur.MUST_NOT);
			}
		}

		Query OtherQuery = getQueryObject(RawString[0], RawString[1], null);

		if (OtherQuery != null) {
			BooleanQuery bQuery = new BooleanQuery();

			bQuery.add(TermsQuery, Occur.MUST);
			// Wrapped in a constant score with boost 0, the extra query is required for a match
			// but adds nothing to the similarity score.
			ConstantScoreQuery csquery = new ConstantScoreQuery(OtherQuery);
			csquery.setBoost(0.0f);
			bQuery.add(csquery, Occur.MUST);
			CompleteQuery = bQuery;

		} else {
			CompleteQuery = TermsQuery;
		}

		return CompleteQuery;
	}

	/**
	 * Fills in features for central fields that have none, from their source texts and options;
	 * fields that already carry features are left untouched, and an empty list returns at once.
	 */
	public static void getQueryFromCentralField(List<CentralField> cFieldList,
			Map<String, Float> SimFieldWeight, SimSearchDataSetInput SearchInfo)
			throws Exception {

		if (cFieldList.size() == 0)
			return;

		for (CentralField cField : cFieldList) {
			if (cField.getFeatures() == null) {
				String Lang = cField.getLang();
				final int MaxFeature = cField.getMaxFeatureSize();
				final String[] Source = cField.getSources();
				final String[] Options = cField.getOptions();
				final String[] rs = new String[Source.length];
				boolean[] useChunk = new boolean[Source.length];
				double[] sourceBoosts = new double[Source.length];
				// Source and Options are read as parallel arrays, so Options needs at least as
				// many entries as Source.
				for (int i = 0; i < Source.length; i++) {
					TMSAnalyzer.SourceInfo sinfo = TMSAnalyzer
							.MakeSourceInfo(Options[i]);
					String Method = sinfo.FeMethod;
					useChunk[i] = sinfo.useChunk;
					sourceBoosts[i] = sinfo.weight;
					if (Source[i] != null) {
						// TOKEN and WEIGHTED sources pass through as given text; other methods are
						// analyzed with a mode that ORs the language bits with the feature-method
						// type bits.
						if (Method.equals("TOKEN") || Method.equals("WEIGHTED")) {
							rs[i] = Source[i];
						} else {
							long AnalyzeMode = TYPE.getLangNum(Lang)
									| TYPE.getTypeFromFeatureMethod(Method);
							rs[i] = AnalyzerManager
									.analyzeStringForSingleRequest(Source[i],
											AnalyzeMode);
						}
					} else {
						// A null source stays null in rs while its boost and chunk flag are still
						// set from its option.
						rs[i] = null;
					}
				}

				// Merges the per-source results into at most MaxFeature features.
				final String[][] features = FeatureExtractor.MakeFeature(rs,
						sourceBoosts, useChunk, MaxFeature);
				SearchInfo.addCentralField(cField.getFieldName(), features);

			}

		}

	}

	/**
	 * Loads the central document by its key from its own index and turns the stored values of the
	 * weighted fields into central-field features.
	 */
	@SuppressWarnings("unchecked")
	public static void getQueryFromCentralDoc(CentralDoc cDoc,
			Map<String, Float> SimFieldWeight, SimSearchDataSetInput SearchInfo)
			throws Exception {

		Searchable Searcher = null;
		try {
			// The temporary input exists only to produce the raw query strings for this key term.
			final IN2TermQuery query = new IN2TermQuery(cDoc.getKeyField(),
					cDoc.getKeyValue());
			SimSearchDataSetInput tempInfo = new SimSearchDataSetInput();
			tempInfo.setIN2Query(query);

			String[] RawString = new String[4];
			RawString[0] = tempInfo.getRawQueryString();
			RawString[1] = tempInfo.getRawFieldWeightString();

			final Query DocQuery = SearchHandler.getQueryObject(RawString[0],
					RawString[1], null);

			Searcher = Searchable.createSearcher(cDoc.getIndexName());
			NormalSearchObject qObj = new NormalSearchObject(DocQuery, null,
					null, RawString, 0f, false);
			// One hit is enough; no hit raises an exception and the similarity search never runs.
			final TopDocs docs = Searcher.search(qObj, 1);
			if (docs.totalHits == 0) {
				throw new Exception("CentralDoc Not found "
						+ cDoc.getKeyField() + ":" + cDoc.getKeyValue());
			}

			ArrayList<String> loadfld = new ArrayList<String>();
			// Only fields that appear in the weight map are loaded and converted.
			for (final String fldName : SimFieldWeight.keySet()) {
				loadfld.add(fldName);
			}

			List<Map<String, String>> docList = ReturnFieldDelegate(
					docs.scoreDocs, docs.getMaxScore(), 0, 1, loadfld,
					Searcher);
			Map<String, String> doc = docList.get(0);

			for (final String fldName : SimFieldWeight.keySet()) {
				String fldValue = doc.get(fldName);
				// A weighted field with no stored value adds no central field.
				if (fldValue != null) {
					SearchInfo.addCentralField(fldName, TMSAnalyzer
							.convertKeywordFromQuery(fldValue));
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (Searcher != null)
				Searcher.close();
		}

	}

	/**
	 * Adds one boosted payload term query per feature to CompleteQuery and returns the sum of
	 * squared boosts; Features[i][0] is the term and Features[i][1] its score.
	 */
	private static float MakeQueryStringFromFeature(String[][] Features,
			String FieldName, BooleanQuery CompleteQuery) {
		float Norm = 0f;
		for (int i = 0; i < Features.length; i++) {
			// Entries without a term are skipped and add nothing to the norm.
			if (Features[i][0] == null)
				continue;
			// The term is lowercased, and MinPayloadFunction scores a match by the smallest
			// payload among the term's positions.
			PayloadTermQuery TermQuery = new PayloadTermQuery(new Term(
					FieldName, Features[i][0].toLowerCase()),
					new MinPayloadFunction());
			float CurrScore = Float.parseFloat(Features[i][1]);

			TermQuery.setBoost(CurrScore);
			CompleteQuery.add(TermQuery, Occur.SHOULD);
			Norm += CurrScore * CurrScore;
		}
		return Norm;
	}

}

/*
 * Produces a keyword list, an abstract and extracted passages for one stored document. search
 * finds the document by a key term in a single index and loads the summary source fields together
 * with the field that holds precomputed features. It turns those features into a keyword array and
 * passes both to Summarizing.SummaryDocument. The first row of the result becomes the abstract and
 * the remaining rows the extracts, stored with the keyword string in the output. A missing
 * document or an empty feature field raises an exception, and the searcher is closed in a finally
 * block.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.Work.Summary.SummaryDataSetInput;
import com.syrovia.dor.Work.Summary.SummaryDataSetOutput;
import com.syrovia.dor.api.common.query.IN2TermQuery;
import com.syrovia.dor.util.tms.TMSAnalyzer;
import com.syrovia.dor.util.tms.Summarizing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

public class SummarySearcher extends SearchHandler {

	@SuppressWarnings("unchecked")
	public void search(SummaryDataSetInput in, SummaryDataSetOutput out)
			throws Exception {
		Searchable Searcher = null;
		String[][] arrayKeyword = null;
		String[] sz_Sources = null;
		try {
			Searcher = Searchable.createSearcher(Arrays.asList(in
					.getIndexName()));

			// This term query is what runs; SearchInfo only supplies the raw query strings for the
			// search object.
			final TermQuery query = new TermQuery(new Term(in.getKeyField(), in
					.getKeyValue()));

			SearchDataSetInputObject SearchInfo = new SearchDataSetInputObject();
			SearchInfo.setIN2Query(new IN2TermQuery(in.getKeyField(), in
					.getKeyValue()));

			String[] RawString = new String[4];
			RawString[0] = SearchInfo.getRawQueryString();
			RawString[1] = SearchInfo.getRawFieldWeightString();

			NormalSearchObject qObj = new NormalSearchObject(query, null, null,
					RawString, 0f, false);
			// Only the first matching document is summarized.
			final TopDocs tdoc = Searcher.search(qObj, 1);
			
			if (tdoc == null || tdoc.totalHits == 0) {
				throw new Exception("No Document Found!! " + in.getIndexName()
						+ " " + in.getKeyField() + ":" + in.getKeyValue());
			}

			// Loads the summary fields plus the feature field in a single fetch.
			ArrayList<String> ReturnFieldList = new ArrayList<String>();
			for (int i = 0; i < in.getSummaryField().length; i++) {
				ReturnFieldList.add(in.getSummaryField()[i]);
			}
			ReturnFieldList.add(in.getFeField());

			List<Map<String, String>> docList = ReturnFieldDelegate(
					tdoc.scoreDocs, tdoc.getMaxScore(), 0, 1, ReturnFieldList,
					Searcher);
			Map<String, String> fldMap = docList.get(0);

			sz_Sources = new String[in.getSummaryField().length];
			for (int i = 0; i < sz_Sources.length; i++) {
				// A summary field absent from the document becomes a null source.
				sz_Sources[i] = fldMap.get(in.getSummaryField()[i]);
			}

			String tmsFeatures = fldMap.get(in.getFeField());
			if (tmsFeatures != null && tmsFeatures.length() > 0) {
				arrayKeyword = TMSAnalyzer.convertKeywordFromQuery(tmsFeatures);

				// Uses no more keywords than exist: asking for 10 when the field yields 4 uses 4.
				int UseKeywordCount = arrayKeyword.length >= in
						.getKeyWordCount() ? in.getKeyWordCount()
						: arrayKeyword.length;

				String[][] result = Summarizing.SummaryDocument(in.getLang(),
						arrayKeyword, UseKeywordCount, sz_Sources,
						in.getWeight(), 5, in.getExtCount());

				StringBuilder Keywords = new StringBuilder();
				// The same minimum limits the keyword string: with 3 requested out of 5 keywords,
				// the terms come out as "a, b, c".
				int mx = in.getKeyWordCount() >= arrayKeyword.length ? arrayKeyword.length
						: in.getKeyWordCount();

				for (int i = 0; i < mx; i++) {
					if (i != 0)
						Keywords.append(", ");
					Keywords.append(arrayKeyword[i][0]);
				}

				String Abstract = null;
				String[] Extract = null;

				// Row 0 is the abstract and rows 1 onward are the extracts; a null result leaves
				// both null.
				if (result != null) {
					Abstract = result[0][0];
					Extract = new String[result.length - 1];
					for (int i = 1; i < result.length; i++) {
						Extract[i - 1] = result[i][0];
					}
				}
				out.setSummary(Keywords.toString(), Abstract, Extract);
			} else {
				// An empty or missing feature field cannot be summarized and fails the request.
				throw new Exception("Can't read features in field:"
						+ in.getFeField());
			}
		} catch (OutOfMemoryError oome) {
			throw oome;
		} catch (IndexFileNotFoundException ne) {
			throw ne;
		} catch (IndexNotFoundException ine) {
			throw new IndexFileNotFoundException("No Index Found!!3 - "
					+ in.getIndexName());
		} catch (IllegalArgumentException ie) {
			throw new IndexFileNotFoundException(ie.getMessage() + " "
					+ in.getIndexName());
		} catch (ParseException pe) {
			String eM = pe.getMessage();
			// Keeps only the first line of the parse error message; a newline at position 0 leaves
			// it whole.
			int i = eM.indexOf('\n');
			if (i > 0)
				eM = eM.substring(0, i);
			throw new ParseException(eM);
		} catch (Exception e) {
			throw e;
		} finally {
			// Closes the searcher whether the summary succeeded or failed.
			if (Searcher != null)
				Searcher.close();
		}

	}

}

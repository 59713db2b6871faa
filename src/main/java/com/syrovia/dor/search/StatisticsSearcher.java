/*
 * Runs a statistics computation over the documents that match a query and filter, in place of
 * returning hits. search parses the raw query and filter strings with the SearchHandler helpers
 * and maps the field type to a Lucene sort type. It then has the searcher run the statistics
 * executor named by ClassName over one field, and the executor's serialized result is stored in
 * the output. Errors are rewrapped the same way as in the other searchers, and the searcher is
 * closed in a finally block.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsDataSetOutput;
import com.syrovia.dor.api.util.statistics.IN2Statistics;
import com.syrovia.dor.util.LogUtil;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.SortField;

public class StatisticsSearcher extends SearchHandler {

	public void search(final StatisticsDataSetInput SearchInfo,
			StatisticsDataSetOutput ResultInfo) throws Exception {
		Query query = null;
		Filter filter = null;
		Searchable Searcher = null;
		final String field = SearchInfo.getFieldName();
		final String ClassName = SearchInfo.getClassName();
		final String FieldType = SearchInfo.getFieldType();
		// The same object as SearchInfo, typed as the general search input.
		final SearchDataSetInputObject gSearchInfo = SearchInfo;
		try {
			String[] RawString = new String[4];
			RawString[0] = SearchInfo.getRawQueryString();
			RawString[1] = SearchInfo.getRawFieldWeightString();
			RawString[2] = SearchInfo.getRawFilterString();
			query = getQueryObject(RawString[0], RawString[1], null);
			filter = getFilter(RawString[2]);

			final float MinScore = SearchInfo.getMinScore();
			final boolean bUseDuplication = SearchInfo.getDuplicateDocExcept();
			long nTotalCount = 0;
			// A null query is rejected, so matching every document must be asked for with an
			// explicit match-all query.
			if (query == null) {
				throw new Exception(
						"Null Query  [Use IN2Query.MatchingAllDocQuery()]");
			}
			LogUtil.Searcher.info("{}{} : {}", pid, SearchInfo.getIndexList(),
					query.toString());

			// The searcher is opened before the type check, so an unknown type still reaches the
			// close in finally.
			Searcher = Searchable.createSearcher(gSearchInfo.getIndexList());

			long SearchTime = System.currentTimeMillis();

			IN2Statistics excuter = null;
			final SortField.Type Type = getSortType(FieldType);
			// An unrecognized type name yields null and fails before any search is run.
			if (Type == null) {
				throw new Exception("Unknowed Data Type " + FieldType);
			}
			NormalSearchObject qObj = new NormalSearchObject(query, filter,
					null, RawString, MinScore, bUseDuplication);
			// ClassName selects the statistics executor; a null result leaves ResultInfo without
			// result data.
			excuter = Searcher.search(ClassName, field, Type, qObj);

			if (excuter != null) {
				nTotalCount = excuter.getTotalHit();
				LogUtil.Searcher.info(
						"{}Use DuplicateCheck:{}, MinScore:{}",pid,
						SearchInfo.getDuplicateDocExcept(), MinScore);
				LogUtil.Searcher.info(
						"{}Search Result : Hit={} SearchTime={}", pid,nTotalCount,
						System.currentTimeMillis() - SearchTime);

				// MakeResult must run before Serialize so that the serialized data holds the
				// computed result.
				excuter.MakeResult();
				ResultInfo.setResultData(excuter.Serialize());
			}
		} catch (OutOfMemoryError oome) {
			throw oome;
		} catch (IndexFileNotFoundException ne) {
			throw ne;
		} catch (IndexNotFoundException ine) {
			throw new IndexFileNotFoundException("No Index Found!!3 - "
					+ SearchInfo.getIndexList());
		} catch (IllegalArgumentException ie) {
			// Argument errors are reported as missing-index errors that carry the index list.
			throw new IndexFileNotFoundException(ie.getMessage() + " "
					+ SearchInfo.getIndexList());
		} catch (ParseException pe) {
			String eM = pe.getMessage();
			// Keeps only the first line of the parse error message.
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

}

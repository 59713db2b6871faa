/*
 * Serves remote search calls against per-caller searchers kept in one static map keyed by the
 * request UID. A caller first sends "initserver", which opens a searcher on the named index for
 * the calling host, stores it under the UID and replies with its maxDoc; "closeserver" removes and
 * closes it. Most query handlers in between look up the searcher by UID, rebuild a Lucene query
 * and filter from the request's RawData strings, run the search and copy the results into IN2 wire
 * types. An unknown UID yields a null searcher, so the resulting exception lands in the handler's
 * catch and is reported through onFailure with the stack trace.
 */
package com.syrovia.dor.Work.RemoteSearch;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.util.statistics.IN2Statistics;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.search.SimSearcher;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;
import com.syrovia.util.StrUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.search.FieldDoc;
import org.apache.lucene.search.IN2FieldDoc;
import org.apache.lucene.search.IN2ScoreDoc;
import org.apache.lucene.search.IN2TopDocs;
import org.apache.lucene.search.IN2TopFieldDocs;
import org.apache.lucene.search.NormalFacetObject;
import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.SimFacetObject;
import org.apache.lucene.search.SimSearchObject;
import org.apache.lucene.search.SimpleNormalFacetObject;
import org.apache.lucene.search.SimpleSimFacetObject;
import org.apache.lucene.search.SimpleSimSearchObject;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.util.BytesRef;

public class RemoteSearchHandler {
	/**
	 * Shared by every handler class: an entry lives from a successful initserver until closeserver
	 * for the same UID, and a repeated initserver with that UID overwrites the entry.
	 */
	private static final ConcurrentHashMap<Long, Searchable> SearcherMap = new ConcurrentHashMap<Long, Searchable>();
	
	/**
	 * Encodes one sort value into bytes sized by its type: 4 for SCORE, DOC, INT and FLOAT, 8 for
	 * LONG and DOUBLE, 2 for SHORT and 1 for BYTE. STRING types get their exact byte slice. A null
	 * value gives null. The casts unbox, so a value of another boxed type throws
	 * ClassCastException. REWRITEABLE and other unlisted types throw UnsupportedEncodingException.
	 */
	public static byte[] ObjectToByte(SortField.Type type, Object obj) throws UnsupportedEncodingException {
		byte[] newobj = null;
		if (obj == null) return newobj;
		switch (type) {
		case SCORE:
			newobj = new byte[4];
			StrUtil.encodeFloat((float) obj, newobj, 0);
			break;
		case DOC:
			newobj = new byte[4];
			StrUtil.encodeInt((int) obj, newobj, 0);
			break;
		case STRING:
		case STRING_VAL:
			// For example, a BytesRef with offset 3 and length 5 over a 20-byte array yields a new
			// 5-byte array holding bytes 3 through 7.
			BytesRef bytesRef = (BytesRef) obj;
			newobj = new byte[bytesRef.length];
			// Only the live slice is copied, because the backing array can be longer than the
			// value and the value need not start at index 0.
			System.arraycopy(bytesRef.bytes, bytesRef.offset, newobj, 0, bytesRef.length);
			break;
		case INT:
			newobj = new byte[4];
			StrUtil.encodeInt((int) obj, newobj, 0);
			break;
		case FLOAT:
			newobj = new byte[4];
			StrUtil.encodeFloat((float) obj, newobj, 0);
			break;
		case LONG:
			newobj = new byte[8];
			StrUtil.encodeLong((long) obj, newobj, 0);
			break;
		case DOUBLE:
			newobj = new byte[8];
			StrUtil.encodeDouble((double) obj, newobj, 0);
			break;
		case SHORT:
			newobj = new byte[2];
			StrUtil.encodeShort((short) obj, newobj, 0);
		
			break;
		case CUSTOM:
			// Only Double values are encoded for CUSTOM; any other CUSTOM value falls through and
			// returns null.
			if (obj instanceof Double) {
				newobj = new byte[8];
				StrUtil.encodeDouble((double) obj, newobj, 0);
			}
			break;
		case BYTE:
			byte tb = (byte) obj;
			newobj = new byte[1];
			newobj[0] = tb;
			break;
		default:
			throw new UnsupportedEncodingException();
		}
		return newobj;
	}
	
	/**
	 * Reads back the layouts ObjectToByte writes, always starting at index 0 of in; null input
	 * gives null.
	 */
	public static Object BytesToObject(SortField.Type type, byte[] in) throws UnsupportedEncodingException {
		if (in == null) return null;
		switch (type) {
		case SCORE:
			return StrUtil.decodeFloat(in, 0);
		case DOC:
			return StrUtil.decodeInt(in, 0);
		case STRING:
		case STRING_VAL:
			return new BytesRef(in);
		case INT:
			return StrUtil.decodeInt(in, 0);
		case FLOAT:
			return StrUtil.decodeFloat(in, 0);
		case LONG:
			return StrUtil.decodeLong(in, 0);
		case DOUBLE:
			return StrUtil.decodeDouble(in, 0);
		case SHORT:
			return StrUtil.decodeShort(in, 0);
		case CUSTOM:
			// CUSTOM is read as a double, matching the only CUSTOM case ObjectToByte encodes.
			return StrUtil.decodeDouble(in, 0);
		case REWRITEABLE:
			// REWRITEABLE is also read as a double, although ObjectToByte throws for that type.
			return StrUtil.decodeDouble(in, 0);
			
		case BYTE:
			// Only the first byte is read, so an empty array throws
			// ArrayIndexOutOfBoundsException.
			return new Byte(in[0]);
		default:
			throw new UnsupportedEncodingException();
		}
	}
	
	/**
	 * Opens a searcher for the requested index, registers it under the request UID and replies
	 * with the index's maxDoc. A caller must make this call before any other handler can serve
	 * that UID.
	 */
	public static class initServerHandler extends AbstractHandler<initServerInput, Long> {

		@Override
		protected void doExecute(initServerInput request, AbstractResponser<Long> responser) {
			try
			{
				// The searcher is bound to the host name of the connection that made the call.
				String CallIp = responser.remoteAddress().getHostName();
				ServerInfo CallServer = new ServerInfo(CallIp, -1, 0);
				Searchable searcher = Searchable.createSearcher(CallServer, request.IndexName);
				long maxDoc = searcher.maxDoc();
				
				// The entry is stored only after createSearcher and maxDoc have both succeeded, so
				// a failure leaves no entry for the UID.
				SearcherMap.put(request.getUID(), searcher);
				responser.onResponse(maxDoc);
			}catch(IndexNotFoundException ine)
			{
				// a missing index is reported as -1 instead of a failure
				LogUtil.Searcher.warn("IndexNotFound ... {}", StrUtil.toStringArray(request.IndexName));
				responser.onResponse(-1L);
			}catch(Exception e) {
				e.printStackTrace();
				// Any other error is sent back as a failure with code -1 and the stack trace text.
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
		}

		/**
		 * The registered string is the RPC function name; the input classes set the same string in
		 * FunctionName, for example "search" in SearchInput.
		 */
		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("initserver", this);
		}

	}
	
	/**
	 * Removes the UID's searcher and closes it. An unknown or already removed UID skips the close
	 * and still gets the same empty success reply.
	 */
	public static class closeServerHandler extends AbstractHandler<closeServerInput, NullDataSet> {

		@Override
		protected void doExecute(closeServerInput request, AbstractResponser<NullDataSet> responser) {
			Searchable searcher = SearcherMap.remove(request.getUID());
			if(searcher != null) searcher.close();
			responser.onResponse(new NullDataSet());
		}

		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("closeserver", this);
		}

	}
	
	/**
	 * Runs a facet search. The query comes from RawData[0] and RawData[1] and the filter from
	 * RawData[2], so RawData needs at least three entries; the facet field, prefix length and path
	 * come from the request object.
	 */
	public static class facetsearchHandler extends AbstractHandler<FacetInput, IN2FacetResult>
	{

		@Override
		protected void doExecute(FacetInput request, AbstractResponser<IN2FacetResult> responser) {
			try
			{	
				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				SimpleNormalFacetObject qObj = request.qObj;
				String[] RawData = request.qObj.RawData;
				Query query = SearchHandler.getQueryObject(RawData[0], RawData[1], null);
				NormalFacetObject queryObj = new NormalFacetObject(query, SearchHandler.getFilter(RawData[2]), qObj.FieldName, qObj.PrefixLength, qObj.path, RawData, qObj.MinScore,qObj.CheckDuplicate);
				// request.n is passed as the limit on the facet result.
				IN2FacetResult result = searcher.FacetSearch(queryObj, request.n);
				responser.onResponse(result);
				LogUtil.Searcher.info("facet#{} SearchTime={}", request.getUID(), System.currentTimeMillis()-time);
				
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
			
		}

		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("facet", this);
		}
	}
	
	/**
	 * Similarity facet search: instead of parsing a query string, it builds the query from the
	 * central document, its field and the per-field weights, then filters with RawData[2].
	 */
	public static class facetsimsearchHandler extends AbstractHandler<SimFacetInput, IN2FacetResult>
	{

		@Override
		protected void doExecute(SimFacetInput request, AbstractResponser<IN2FacetResult> responser) {
			try
			{
				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				SimpleSimFacetObject qObj = request.qObj;
				String[] RawData = qObj.RawData;
				// The central document, field and weights go both into building the query and,
				// unchanged, into the facet object.
				Query CompleteQuery = SimSearcher.getQueryFromCentralField(qObj.cDoc, qObj.cField, qObj.SimFieldWeight, RawData);

				SimFacetObject queryObj = new SimFacetObject( CompleteQuery, SearchHandler.getFilter(RawData[2]), qObj.FieldName, qObj.PrefixLength, qObj.path, RawData, qObj.cDoc, qObj.cField, qObj.SimFieldWeight,qObj.MinScore, qObj.CheckDuplicate);
				IN2FacetResult result = searcher.FacetSimSearch(queryObj, request.n);
				responser.onResponse(result);
				LogUtil.Searcher.info("simfacet#{} SearchTime={}", request.getUID(), System.currentTimeMillis()-time);
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
			
		}

		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("simfacet", this);
		}
		
	}
	
	/**
	 * Similarity search that returns plain hits, building its query the same way as the similarity
	 * facet handler.
	 */
	public static class simsearchHandler extends AbstractHandler<SimSearchInput, IN2TopDocs>
	{
		@Override
		protected void doExecute(SimSearchInput request, AbstractResponser<IN2TopDocs> responser) {
			try
			{
				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				SimpleSimSearchObject qObj = request.qObj;
				String[] RawData = qObj.RawData;
				Query CompleteQuery = SimSearcher.getQueryFromCentralField(qObj.cDoc, qObj.cField, qObj.SimFieldWeight, RawData);

				SimSearchObject queryObj = new SimSearchObject(CompleteQuery, SearchHandler.getFilter(RawData[2]), RawData, qObj.cDoc, qObj.cField, qObj.SimFieldWeight, qObj.MinScore, qObj.CheckDuplicate);
				TopDocs tdoc = searcher.simsearch(queryObj, request.n);
				// Each hit keeps only its doc id and score for the wire type; totalHits and
				// maxScore are carried over unchanged.
				IN2ScoreDoc[] scoredoc = new IN2ScoreDoc[tdoc.scoreDocs.length];
				for(int i = 0;i < scoredoc.length;i ++){
					scoredoc[i] = new IN2ScoreDoc(tdoc.scoreDocs[i].doc, tdoc.scoreDocs[i].score);
				}
				IN2TopDocs result = new IN2TopDocs(tdoc.totalHits, scoredoc, tdoc.getMaxScore());
				responser.onResponse(result);
				LogUtil.Searcher.info("simsearch#{} SearchTime={}", request.getUID(), System.currentTimeMillis()-time);
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
			
		}
		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("simsearch", this);
		}
	}
	
	/**
	 * Plain query search with no sort; the null third argument to NormalSearchObject is the sort
	 * slot.
	 */
	public static class searchHandler extends AbstractHandler<SearchInput, IN2TopDocs>
	{
		@Override
		protected void doExecute(SearchInput request, AbstractResponser<IN2TopDocs> responser) {
			try
			{
				Searchable searcher = SearcherMap.get(request.getUID());
				long time = System.currentTimeMillis();
				String[] RawData = request.qObj.RawData;
				Query query = SearchHandler.getQueryObject(RawData[0], RawData[1], null);
				NormalSearchObject queryObj = new NormalSearchObject(query, SearchHandler.getFilter(RawData[2]), null, RawData, request.qObj.MinScore,request.qObj.CheckDuplicate);
				TopDocs tdoc = searcher.search(queryObj, request.n);
				// When the search returns no scoreDocs array, the reply carries a null array
				// rather than an empty one.
				IN2ScoreDoc[] scoredoc = null;
				if (tdoc.scoreDocs != null) {
					scoredoc = new IN2ScoreDoc[tdoc.scoreDocs.length];
					for(int i = 0;i < scoredoc.length;i ++){
						scoredoc[i] = new IN2ScoreDoc(tdoc.scoreDocs[i].doc, tdoc.scoreDocs[i].score);
						}
					}
				IN2TopDocs result = new IN2TopDocs(tdoc.totalHits, scoredoc, tdoc.getMaxScore());
				responser.onResponse(result);
				LogUtil.Searcher.info("search#{} SearchTime={} Hit={}", request.getUID(), System.currentTimeMillis() - time, tdoc.totalHits);
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
			
		}
		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("search", this);
		}
	}
	
	/**
	 * Sorted search: RawData[3] supplies the sort specification, and this is the only handler that
	 * fills the sort slot.
	 */
	public static class searchWithSortHandler extends AbstractHandler<SearchWithSortInput, IN2TopFieldDocs>
	{

		@Override
		protected void doExecute(SearchWithSortInput request, AbstractResponser<IN2TopFieldDocs> responser) {
			try
			{
				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				String[] RawData = request.qObj.RawData;
				Query query = SearchHandler.getQueryObject(RawData[0], RawData[1], null);
				NormalSearchObject queryObj = new NormalSearchObject(query, SearchHandler.getFilter(RawData[2]), SearchHandler.getSort(RawData[3]), RawData, request.qObj.MinScore,request.qObj.CheckDuplicate);
				TopFieldDocs tdoc = searcher.searchWithSort(queryObj, request.n);
				IN2FieldDoc[] scoreDocs = new IN2FieldDoc[tdoc.scoreDocs.length];
				for(int i = 0;i < scoreDocs.length;i ++){
					// The cast relies on a sorted search returning FieldDoc hits, which carry the
					// sort values in fields.
					FieldDoc fd = (FieldDoc) tdoc.scoreDocs[i];
					// sort values are sent as raw bytes, encoded per sort field type
					byte[][] sortval = new byte[tdoc.fields.length][];
					// tdoc.fields[j] describes the j-th value in fd.fields, so the type always
					// matches its value. For example, sorting by a LONG and then a STRING gives
					// sortval[0] as 8 bytes and sortval[1] as that string's bytes.
					for(int j = 0;j < tdoc.fields.length;j ++) {
						sortval[j] = ObjectToByte(tdoc.fields[j].getType(), fd.fields[j]);
					}
					scoreDocs[i] = new IN2FieldDoc(fd.doc, fd.score, sortval);
				}
				// The sort field list is passed as null, so only the encoded values travel with
				// each hit.
				IN2TopFieldDocs result = new IN2TopFieldDocs(tdoc.totalHits, scoreDocs, null, tdoc.getMaxScore());
				LogUtil.Searcher.info("searchwithsort#{} SearchTime={} Hit={}", request.getUID(), System.currentTimeMillis()-time, tdoc.totalHits);
				responser.onResponse(result);
				
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}	
			
		}
		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("searchwithsort", this);
		}
	}
	
	/**
	 * Returns only the number of matching documents, so the request has no hit limit.
	 */
	public static class searchCountHandler extends AbstractHandler<SearchCountInput, Long> {
		@Override
		protected void doExecute(SearchCountInput request, AbstractResponser<Long> responser) {
			
			try
			{
				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				String[] RawData = request.qObj.RawData;
				Query query = SearchHandler.getQueryObject(RawData[0], RawData[1], null);
				NormalSearchObject queryObj = new NormalSearchObject(query, SearchHandler.getFilter(RawData[2]), null,RawData, request.qObj.MinScore, request.qObj.CheckDuplicate);
				long result = searcher.getSearchCount(queryObj);
				LogUtil.Searcher.info("searchcount#{} SearchTime={}", request.getUID(), System.currentTimeMillis()-time);
				responser.onResponse(result);
				return;
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}	
		}
		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("searchcount", this);
		}
	}
	
	/**
	 * Takes an array of prebuilt queries and one filter directly from the request, without parsing
	 * RawData, and replies with the long[] the searcher returns.
	 */
	public static class searchCountMultiHandler extends AbstractHandler<SearchCountMultiInput, long[]> {

		@Override
		protected void doExecute(SearchCountMultiInput request, AbstractResponser<long[]> responser) {
			
			try
			{
				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				long[] result = searcher.getSearchCount(request.query, request.filter);
				responser.onResponse(result);
				LogUtil.Searcher.info("searchcountmulti#{} SeawrchTime={}", request.getUID(), System.currentTimeMillis()-time);
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
		}

		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("searchcountmulti", this);
		}
	}
	
	/**
	 * Runs a statistics search. The statistic class name, field and type from the request pick
	 * what is computed over the documents that the query and filter match.
	 */
	public static class statisticsSearchHandler extends AbstractHandler<StatisticsSearchInput, IN2Statistics> {

		@Override
		protected void doExecute(StatisticsSearchInput request, AbstractResponser<IN2Statistics> responser) {
			
			try {

				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				String[] RawData = request.qObj.RawData;
				Query query = SearchHandler.getQueryObject(RawData[0], RawData[1], null);
				NormalSearchObject queryObj = new NormalSearchObject(query, SearchHandler.getFilter(RawData[2]), null, RawData, request.qObj.MinScore,request.qObj.CheckDuplicate);
				IN2Statistics result = searcher.search(request.StatisticClassName, request.field, request.Type, queryObj);
				responser.onResponse(result);
				LogUtil.Searcher.info("statisticssearch#{} SearchTime={}", request.getUID(), System.currentTimeMillis()-time);
			}catch(Exception e){
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
		}

		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("statisticssearch", this);
		}
	}
	
	/**
	 * Forwards the request's terms to the searcher and replies with the long[] of document
	 * frequencies it returns.
	 */
	public static class docFreqHandler extends AbstractHandler<DocFreqInput, long[]> {

		@Override
		protected void doExecute(DocFreqInput request, AbstractResponser<long[]> responser) {
			try {
				long time = System.currentTimeMillis();
				Searchable searcher = SearcherMap.get(request.getUID());
				long[] result = searcher.getDocFreq(request.terms);
				responser.onResponse(result);
				LogUtil.Searcher.info("docfreq#{} SearchTime={}", request.getUID(), System.currentTimeMillis()-time);
				
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
			
		}

		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("docfreq", this);
		}
	}
	
	/**
	 * Looks up stored values for one document id and field and returns them as a string map;
	 * unlike the other handlers it logs no timing.
	 */
	public static class DocValueHandler extends AbstractHandler<DocValueInput, Map<String, String>> {

		@Override
		protected void doExecute(DocValueInput request, AbstractResponser<Map<String, String>> responser) {
			try {
				Searchable searcher = SearcherMap.get(request.getUID());
				Map<String, String> value = searcher.getDocValue(request.docid, request.field);
				responser.onResponse(value);
			}catch(Exception e) {
				e.printStackTrace();
				responser.onFailure(-1, LogUtil.getTrace(e));
			}
		}

		protected void registerHandler(AbstractHandlers handler) {
			handler.registerRPCHandler("docvalue", this);
		}
		
	}
	
}

/*
 * Runs one general search and fills the output's IN2Result. The raw query, field weights, filter
 * and sort strings are turned into a NormalSearchObject. The highlight words that come back from
 * query building are adjusted by the forced highlight entries. A searcher is then opened over the
 * index list, with an optional timer counter. A current count of -1 asks only for the hit count.
 * Any other value fetches the top hits up to the end of the page, and makeIndexReturn writes
 * highlighted field values for that page. Index and parse errors are mapped to
 * IndexFileNotFoundException or a one-line ParseException, and the timer and searcher are released
 * in every case.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.api.common.IN2Result;
import com.syrovia.dor.api.common.IN2Return;
import com.syrovia.dor.util.CharNormalizer;
import com.syrovia.dor.util.Highlighter;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.util.HanjaToHangul;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.TimeLimitingCollector;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Counter;

public class NeoSearcher extends SearchHandler {
	public long search(SearchDataSetInputObject SearchInfo,GeneralSearchDataSetOutput ResultInfo) throws Exception {
		ScoreDoc[] hits = null;
		Searchable Searcher = null;
		long ResultCount = 0;
		// Passed to getQueryObject, then changed by the forced highlights; it ends up as the set
		// of words given to the highlighter.
		Set<String> queryWords= new java.util.HashSet<String>();

		GeneralSearchDataSetInput gSearchInfo = (GeneralSearchDataSetInput)SearchInfo;	
		IN2Result in2result = new IN2Result();
    	// The result is attached before searching, so the count-only path and failed searches
    	// still leave an IN2Result on the output.
    	ResultInfo.setIN2Result(in2result);
		TimeLimitingCollector.TimerThread counterThread = null;
		Counter counter = null;
		try {				
			// Order is query, field weights, filter, sort, and the whole array is also handed to
			// NormalSearchObject.
			String[] RawString = new String[4];
			RawString[0] = SearchInfo.getRawQueryString();
			RawString[1] = SearchInfo.getRawFieldWeightString();
			RawString[2] = SearchInfo.getRawFilterString();
			RawString[3] = gSearchInfo.getRawSortString();
			
			Query query = getQueryObject(RawString[0],RawString[1],queryWords);
			if(query==null){
				throw new Exception("Null Query  [Use IN2Query.MatchingAllDocQuery()]");
			}
			NormalSearchObject qObj = new NormalSearchObject(query,getFilter(RawString[2]),getSort(RawString[3]),RawString,SearchInfo.getMinScore(),SearchInfo.getDuplicateDocExcept());
			IN2Return returnObj = gSearchInfo.getIN2Return();
			List<IN2Return.Force_Highlight> forcelist = returnObj.getForceHighlight();
			// Entries run in list order: an omit entry removes its word and any other entry adds
			// it, so a later entry for the same word overrides an earlier one.
			for(IN2Return.Force_Highlight fh:forcelist){
				if(fh.getOmit()){
					queryWords.remove(fh.getHighlight());
				}else{
					queryWords.add(fh.getHighlight());
				}
			}
			
			HashSet<String> tQueryWords = new HashSet<String>();
			for(String q:queryWords){
				final int len = q.length();
				// One pair of enclosing quotes is removed ("\"big data\"" becomes "big data"). The
				// len>1 check leaves a lone quote character as it is.
				if( len>1 && q.charAt(0) == '\"' && q.charAt(len-1) == '\"') {
					q = q.substring(1, len-1);
				}
				tQueryWords.add(q);
			}
			queryWords = tQueryWords;
			
			float Max_Score = 0;
			int returnMax = returnObj.getSearchCount();
			int currentCount = returnObj.getCurrCount();		
			long nTotalCount = 0;

			if(useLog){
				LogUtil.Searcher.info("{}{} : {} returnCount={}:{} Sort={} ReturnField={} {}",pid,SearchInfo.getIndexList() , qObj.query.toString(),returnObj.getCurrCount(),returnObj.getSearchCount(),qObj.sort,returnObj.getReturnField(),returnObj.getMergedReturnField()!=null?returnObj.getMergedReturnField().fields.toString():"");
			}
			Searcher = Searchable.createSearcher(SearchInfo.getIndexList());
			if(useTimer){
				counter = Counter.newCounter(true);
				// The timer thread advances the counter every 5 ms. The searcher compares it
				// against the read timeout.
				counterThread = new TimeLimitingCollector.TimerThread(5,counter);
				counterThread.start();
				Searcher.setCounter(counter, SearchInfo.getReadTimeOut());
			}
			long SearchTime = System.currentTimeMillis();
			TopDocs tdoc = null;
			// A current count of -1 requests the total hit count only. ResultCount is still 0
			// here, and the finally block still closes everything.
			if(currentCount == -1){
				nTotalCount = Searcher.getSearchCount(qObj);
				in2result.setReturnPositionCount(0, nTotalCount);
				return ResultCount;
			}
			// Asks for currentCount+returnMax hits because the page is taken after the offset:
			// offset 20 and page size 10 fetch 30 hits and return the ones at positions 20 to 29.
			if (qObj.sort != null) 
				tdoc = Searcher.searchWithSort(qObj, currentCount+returnMax);
			else 
				tdoc = Searcher.search(qObj, currentCount+returnMax);
			
			if(useLog){
				LogUtil.Searcher.info("{}Use DuplicateCheck:{}, MinScore:{}",pid ,SearchInfo.getDuplicateDocExcept(),qObj.MinScore);
			}
			nTotalCount = tdoc.totalHits;
			hits = tdoc.scoreDocs;
			ResultCount = nTotalCount;
			Max_Score = tdoc.getMaxScore();
			tdoc = null;
			
			// Highlight words are logged only when useLog is set; otherwise the hit count and
			// timing are logged.
			if(useLog){
				LogUtil.Searcher.info("{}Search Result : Hit={} Hilight={} SearchTime={}",pid ,nTotalCount,queryWords,(System.currentTimeMillis()-SearchTime));
			}else{
				LogUtil.Searcher.info("{}Search Result : Hit={} SearchTime={}",pid ,nTotalCount,(System.currentTimeMillis()-SearchTime));
			}
			
			if(hits != null && hits.length>0  &&  currentCount>=0 && returnMax > 0){
				// With 25 hits, offset 20 and page 10, min(25,30)=25 gives 5 returned. With 15
				// hits the difference is negative and is clamped to 0.
				long total_count = Math.min(nTotalCount, currentCount+returnMax);
    			makeIndexReturn(returnObj,in2result,Searcher,hits,queryWords,Max_Score,qObj.query);
				in2result.setReturnPositionCount((int)Math.max(0, total_count-currentCount) , nTotalCount);
			}			
		}catch(OutOfMemoryError oome) {
			throw oome;
		}catch (IndexFileNotFoundException ne) {
			throw ne;
		}catch (IndexNotFoundException ine) {
			// A missing index and an IllegalArgumentException both surface as
			// IndexFileNotFoundException, with the index list appended.
			throw new IndexFileNotFoundException("No Index Found!!3 - " + SearchInfo.getIndexList());
		}catch (IllegalArgumentException ie) {
			throw new IndexFileNotFoundException(ie.getMessage()+" "+SearchInfo.getIndexList());
		}catch (ParseException pe) {
			String eM = pe.getMessage();
			// Only the text before the first newline is kept. A newline at position 0 leaves the
			// message whole.
			int i = eM.indexOf('\n');
			if(i>0){
				eM = eM.substring(0,i);
			}
			throw new ParseException(eM);
		}catch(Exception e){	
			throw e;
		}finally{
			if(counterThread!=null){
				counterThread.stopTimer();
				// join waits for the timer thread to end before the searcher is closed.
				counterThread.join();
			}
			if(Searcher!=null){
				Searcher.close();
			}
		}
		return ResultCount;
	}
	
    /**
     * Builds the page of results, hits from currCount up to currCount+searchCount, as highlighted
     * field value lists plus an optional merged-text list stored in ResultInfo.
     */
    protected void makeIndexReturn(IN2Return returnObj,IN2Result ResultInfo,Searchable Searcher,ScoreDoc[] hits,Set<String> queryWords,float Max_Score,Query query) throws Exception {
    	final int searchCount = returnObj.getSearchCount();
    	final int currentCount = returnObj.getCurrCount();
    	// Nothing is written when no results were asked for or the offset lies past the fetched
    	// hits.
    	if ((searchCount == 0 || hits.length < currentCount)) {
    		return;
    	}
    	int returnEnd;
		List<Map<String, String>> documents;
    	String front = returnObj.getFrontTag();
    	String rear = returnObj.getRearTag();
		List<String> MergetextReturn;
    	IN2Return.Merge_Return MergeReturnFld= returnObj.getMergedReturnField();
    	Highlighter hlighter;
    	hlighter = new Highlighter();
    	Iterator<String> it = queryWords.iterator();

		// Each word goes to the highlighter, along with its denormalized form when character
		// normalization is on. When a hanja dictionary path is set, it also adds the word's hangul
		// readings or, if there are none, its hanja forms.
		while( it.hasNext() ) {
			String tKeyword = it.next();
			hlighter.insertQuery(tKeyword); 
			//한자음역어 변경		    			
			if(IN2DORProperties.m_bCharacterNormalize){
				CharNormalizer charNormalizer = CharNormalizer.getInstance ();
				hlighter.insertQuery(charNormalizer.getDenormalizeString(tKeyword));
    		}
		    if(IN2DORProperties.m_HanjaToHangulDicPath!=null){
		    	char[][] hangulList = HanjaToHangul.toHangul(tKeyword);

		    	if(hangulList!=null){
		    		for(char[] hangul :hangulList){
		    			hlighter.insertQuery(new String(hangul));
		    		}
		    	}else{
		    		String[] hanjaList = HanjaToHangul.toHanja(tKeyword);
		    		if(hanjaList!=null){
		    			for(String hanja :hanjaList){
		    				hlighter.insertQuery(hanja);
		    			}
		    		}
		    	}
		    }
 		}
    	// 25 hits, offset 20 and page 10 give returnEnd 25, so five documents are processed.
    	returnEnd = Math.min(hits.length, currentCount + searchCount);
    	List<IN2Return.Return>returnList = returnObj.getReturnField();
    	ResultInfo.initResultList(returnList);
    	documents = RetrunFieldDelegate(hits,Max_Score,currentCount,returnEnd,returnList,MergeReturnFld,Searcher);
    	MergetextReturn = new ArrayList<String>();
    	String f;
    	String r;
    	String fldValue;
    	List<String> valueList;
    	for (int i = 0; i < documents.size(); i++) {
    		Map<String, String> document = documents.get(i);
    		// A field listed twice in returnList still gets only one value per document, so each
    		// field's list stays one entry per document.
    		HashSet<String> readed = new HashSet<String>();
    		for(int fi = 0;fi<returnList.size();fi++){
    			IN2Return.Return fldReturn = returnList.get(fi);
    			valueList = ResultInfo.getResultListByName(fldReturn.getField());
				if(!readed.contains(fldReturn.getField())){
	    			fldValue = document.get(fldReturn.getField());
	    			readed.add(fldReturn.getField());
					if(fldValue==null){
						// An empty string keeps every field list lined up by document position
						// when a document lacks the field.
						valueList.add("");
					}else{
		    			f = null;
		    			r = null;
		    			// Tags are passed only for fields flagged for highlighting. Otherwise null
		    			// tags go in, and the length limit still applies.
		    			if(fldReturn.getbHighlist()){
		    				f = front;
		    				r = rear;
		    			}
						fldValue = hlighter.getHilight(fldValue,f,r,fldReturn.getLength());
						valueList.add(fldValue);
					}
				}
    		}
    		
    		// Merge fields are joined with a trailing space each and always highlighted with the
    		// front and rear tags.
    		if(MergeReturnFld!=null){
    			StringBuffer sb = new StringBuffer();
		    	ArrayList<String> mfldList = MergeReturnFld.fields;
    			for(int fi = 0;fi<mfldList.size();fi++){
    				sb.append(document.get(mfldList.get(fi)));
    				sb.append(' ');
    			}
				MergetextReturn.add(hlighter.getHilight(sb.toString(),front,rear,MergeReturnFld.getLength()));
    		}
    	}   	
    	if(MergeReturnFld != null){
    		ResultInfo.setResultList(MergeReturnFld.getName(), MergetextReturn);
    	}
		hlighter.close();
		documents.clear();
		documents = null;	
    }


    /**
     * Gathers the merge fields first and then the return fields (duplicates kept) and loads them
     * for hits min up to max through the parent class.
     */
    private List<Map<String, String>> RetrunFieldDelegate(ScoreDoc[] docs,float Max_Score,int min,int max,List<IN2Return.Return>returnList,IN2Return.Merge_Return MergeReturnFld,Searchable Searcher) throws Exception{
		List<String> ReturnFieldList = new ArrayList<String>();
    	if(MergeReturnFld!=null){
	    	ArrayList<String> mfldList = MergeReturnFld.fields;
			for(int fi = 0;fi<mfldList.size();fi++){
				ReturnFieldList.add(mfldList.get(fi));
			}
    	}
    	if(returnList!=null){
    		for(int i = 0 ; i< returnList.size();i++){
    			ReturnFieldList.add(returnList.get(i).getField());
    		}
    	}
    	return super.ReturnFieldDelegate(docs, Max_Score, min, max, ReturnFieldList, Searcher);
    }
    
}

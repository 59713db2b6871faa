/*
 * Runs facet counting over one or more indexes and loads the facet stop-word list. search parses
 * the raw query and filter strings once and opens a single searcher over the index list. It then
 * runs one facet request per FacetInfo, storing each result in the output under that facet's field
 * name. Lucene index and argument failures are rethrown as IndexFileNotFoundException, and parse
 * errors are cut to their first line. LoadFacetStopWord reads a UTF-8 file into a set and hands it
 * to LocalSearcher.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchDataSetOutput;
import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.LocalSearcher;
import org.apache.lucene.search.NormalFacetObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;

/**
 * Facet 검색, 질의어를 보내어 facet 검색 결과를 리턴한다.
 */
public class FacetSearcher extends SearchHandler{

    /**
     * filter 사용 가능하다.
     */
    public void search(FacetSearchDataSetInput SearchInfo,
                        FacetSearchDataSetOutput ResultInfo) throws Exception {
        Query               query       = null;
        Filter              filter      = null;
        Searchable          Searcher    = null;
        FacetSearchDataSetInput fInfo         = SearchInfo;
            
        try {
            String[]    RawString   = new String[4];
                                    // 0 : 원문 질의어
                                    // 1 : 필드 가중치 문자열
                                    // 2 : 필터링 필드
            RawString[0] = SearchInfo.getRawQueryString();
            RawString[1] = SearchInfo.getRawFieldWeightString();
            RawString[2] = SearchInfo.getRawFilterString();

            float MinScore = SearchInfo.getMinScore();                                    
            boolean bUseDuplication = SearchInfo.getDuplicateDocExcept();

            query = getQueryObject(RawString[0], RawString[1], null);
            filter = getFilter(RawString[2]);

            // 질의어로 쿼리를 만들지 못할 경우 사용자 에러
            if(query == null)
                throw new Exception("Null Query  [Use IN2Query.MatchingAllDocQuery()]");

            LogUtil.Searcher.info("{}{} : {}", pid, SearchInfo.getIndexList(), query.toString());

            // Timed once before the searcher opens, so each facet's logged time is cumulative; the
            // second facet's figure includes the first.
            long SearchTime = System.currentTimeMillis();
            Searcher = Searchable.createSearcher(SearchInfo.getIndexList());
            FacetSearchDataSetInput.FacetInfo info;
            List<FacetSearchDataSetInput.FacetInfo> list = fInfo.getFacetInfo();
            for( Iterator<FacetSearchDataSetInput.FacetInfo> iter = list.iterator(); iter.hasNext(); ) {
                info = iter.next();
                // Every facet shares the same query, filter, raw strings, minimum score and
                // duplicate setting; only field, prefix length, path and top-N change.
                NormalFacetObject qObject = new NormalFacetObject(query, filter, info.getFieldName(), info.getPrefixLength(), info.getPath(), RawString, MinScore, bUseDuplication);                        
                IN2FacetResult ResultObj = Searcher.FacetSearch(qObject, info.getTopN());
                LogUtil.Searcher.info("{}Use DuplicateCheck:{}, MinScore:{}", pid, SearchInfo.getDuplicateDocExcept(), MinScore);
                
                int ResultCount = 0;
                // A null result or null root list counts as 0 hits in the log, but the result is
                // still added to the output as is.
                if(ResultObj != null)
                {
                    List<IN2FacetResult.LabelAndCount> rootList = ResultObj.getRoot();
                    if( rootList != null)
                        ResultCount = rootList.size();
                }
                LogUtil.Searcher.info("{}Search Result : Hit={} SearchTime={}", 
                        pid, 
                        ResultCount, 
                        System.currentTimeMillis() - SearchTime);                        
                ResultInfo.addFacetResult(info.getFieldName(), ResultObj);
            }
        } catch (OutOfMemoryError oome)
        {
            throw oome;
        } catch(IndexFileNotFoundException ne)
        {
            // An IndexFileNotFoundException raised inside the try is passed on as it is.
            throw ne;
        }
        catch(IndexNotFoundException ine)
        {
            // 인덱스 파일 없음
            throw new IndexFileNotFoundException("No Index Found!!3 - " + SearchInfo.getIndexList());
        }catch(IllegalArgumentException ie)
        {
            // An IllegalArgumentException is reported as a missing index, its message followed by
            // the index list.
            throw new IndexFileNotFoundException(ie.getMessage() + " " + SearchInfo.getIndexList());
        }
        catch(ParseException pe)
        {
            // 질의어 구문 오류 : 메시지의 첫 줄만 전달
            String eM = pe.getMessage();
            // Only a newline after the first character cuts the message; a message starting with a
            // newline is passed on whole.
            int i = eM.indexOf('\n');
            if(i > 0)
                eM = eM.substring(0, i);                                        
            throw new ParseException(eM);
        }
        catch(Exception e) {
            throw e;
        } finally {
            // Closed in every outcome, including the rethrown errors above.
            if(Searcher != null)
                Searcher.close();
        }
    }
    
    public static void LoadFacetStopWord(String FacetStopWordFile)
    {
    	Set<String> StopSet = new HashSet<String>();
    	BufferedReader reader;
    	try
    	{
    		// With no file name or no such file, the method returns before calling
    		// setFacetStopWord, so stop words already set stay in place.
    		if(FacetStopWordFile == null || FacetStopWordFile.length() == 0)
    			return;
    		File f = new File(FacetStopWordFile);
    		if(f.exists() == false)
    			return;
		    String line;

		    reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));

		    // 첫 줄은 건너뛴다
		    line = reader.readLine();
    		
		    while( (line = reader.readLine()) != null)
		    {
		    	// These checks look at the untrimmed line, so a line of spaces adds an empty
		    	// string and an indented '#' line is kept as a word.
		    	if(line.length() == 0 || line.charAt(0) == '#')
		    		continue;
		    	StopSet.add(line.trim());
		    }
		    reader.close();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	// Reached after a read failure too, so words read before the error are still installed.
    	LocalSearcher.setFacetStopWord(StopSet);
    }


}

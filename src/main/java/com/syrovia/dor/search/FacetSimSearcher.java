/*
 * Runs a similarity-based facet search. It builds one similarity query from the request's central
 * document or central field and its raw query, field-weight and filter strings. It then opens a
 * searcher over the request's index list and runs one facet search per requested facet, storing
 * each result in the output under that facet's field name. The searcher is closed in the finally
 * block on every path, and index-related failures come out as
 * SearchHandler.IndexFileNotFoundException.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchDataSetOutput;
import com.syrovia.dor.Work.SimSearch.FacetSearch.FacetSimSearchDataSetInput;
import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;
import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.util.LogUtil;

import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.SimFacetObject;

public class FacetSimSearcher extends NeoSearcher {

    public void search(SimSearchDataSetInput SearchInfo, FacetSearchDataSetOutput ResultInfo) throws Exception {
        Searchable Searcher = null;
        // This cast sits outside the try block, so an input that is not a
        // FacetSimSearchDataSetInput throws ClassCastException before any searcher is opened.
        FacetSimSearchDataSetInput fInfo = (FacetSimSearchDataSetInput)SearchInfo;
    
        try {
        	
        	Map<String, Float> SimFieldWeight = SearchInfo.getSimFieldWeight();
        	
        	SimSearchDataSetInput.CentralDoc cDoc = SearchInfo.getCentralDoc();
        	if(cDoc != null){
        		// Runs only when a central document is given and before the raw strings are read
        		// below; its return value is not used.
        		SimSearcher.getQueryFromCentralDoc(cDoc, SimFieldWeight, SearchInfo);
        	}
        	
        	// Slots 0 to 2 hold the query, field-weight and filter strings and slot 3 stays null;
        	// slot 2 also supplies the filter for every facet.
        	String[] RawString = new String[4];
        	RawString[0] = SearchInfo.getRawQueryString();
        	RawString[1] = SearchInfo.getRawFieldWeightString();
        	RawString[2] = SearchInfo.getRawFilterString();
        	
        	Query CompleteQuery = SimSearcher.getQueryFromCentralField(cDoc, SearchInfo.getCentralField(), SimFieldWeight, RawString);
        	
            // The sum of all field weights is the full-scale score, and the request's MinScore is
            // read as a percentage of it: weights 2.0 and 3.0 give 5.0, so a MinScore of 40
            // becomes 5.0 * 40 / 100 = 2.0. An empty weight map gives a threshold of 0.
            float MaxScore = 0;
            for (float score : SimFieldWeight.values()){
            	MaxScore += score;
            }
        	
        	float MinScore = SearchInfo.getMinScore();
    		MinScore = MaxScore * MinScore / 100f;
    		
            // Taken once before the loop, so each facet's logged time is cumulative and includes
            // searcher creation and all earlier facets.
            long SearchTime = System.currentTimeMillis();
            Searcher = Searchable.createSearcher(SearchInfo.getIndexList());
            
            List<FacetSimSearchDataSetInput.FacetInfo> list = fInfo.getFacetInfo();
            
            for (FacetSimSearchDataSetInput.FacetInfo info : list){
            	
	        	// The query, filter, threshold and duplicate setting are shared across facets;
	        	// only field name, prefix length, path and topN vary.
	        	SimFacetObject queryObj = new SimFacetObject(
            		CompleteQuery, 
            		SearchHandler.getFilter(RawString[2]), 
            		info.getFieldName(), 
            		info.getPrefixLength(),
            		info.getPath(),
            		RawString,
            		SearchInfo.getCentralDoc(),
            		SearchInfo.getCentralField(),
            		SearchInfo.getSimFieldWeight(),
            		MinScore,
            		SearchInfo.getDuplicateDocExcept()
            	);
	            
	            IN2FacetResult ResultObj = Searcher.FacetSimSearch(queryObj, info.getTopN());
	           
	              LogUtil.Searcher.info("{}Use DuplicateCheck:{}, MinScore:{}", pid, SearchInfo.getDuplicateDocExcept(), MinScore);	             
	              int ResultCount = 0;
	              // The logged hit count is the number of root labels, or 0 when the result or its
	              // root list is null.
	              if(ResultObj != null){
	              	List<IN2FacetResult.LabelAndCount> rootList = ResultObj.getRoot();
	              	if(rootList != null){
	              		ResultCount = rootList.size();
	              	}
	              }
	              LogUtil.Searcher.info("{}Search Result : Hit={} SearchTime={}", pid, ResultCount, System.currentTimeMillis() - SearchTime );
                  
                  // The result is stored even when it is null.
                  ResultInfo.addFacetResult(info.getFieldName(), ResultObj);
            }
            
	        
        } catch (OutOfMemoryError oome) {
            // OutOfMemoryError and IndexFileNotFoundException are rethrown as they are, so the
            // wrapping handlers below do not touch them.
            throw oome;
        } catch (SearchHandler.IndexFileNotFoundException ne) {
            throw ne;
        } catch (IndexNotFoundException ine) {        
        	throw new SearchHandler.IndexFileNotFoundException("No Index Found!!3 - " + SearchInfo.getIndexList());}
        catch (java.lang.IllegalArgumentException ie) {
        	// Any IllegalArgumentException from the search is reported as a missing index, with
        	// the index list appended to its message.
        	throw new SearchHandler.IndexFileNotFoundException(ie.getMessage() + " " + SearchInfo.getIndexList());
        }
        catch (ParseException pe) {
            String eM = pe.getMessage();
            // Keeps only the first line of the parser message; a message starting with a newline
            // is kept whole. The new exception does not carry the original as its cause.
            int i =eM.indexOf('\n');
            if(i>0){eM = eM.substring(0, i);}
            throw new ParseException(eM);
        } catch (Exception e) {
            throw e;
        } finally {
            // Searcher is still null if createSearcher threw, hence the check.
            if (Searcher != null) {
                Searcher.close();
            }
        }
    }
}

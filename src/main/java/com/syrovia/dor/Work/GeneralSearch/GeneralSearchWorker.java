/*
 * Runs one general search: it takes the request and result objects from the data handler, searches
 * through NeoSearcher and records either success or the error in the result. When the request asks
 * for a hybrid query, it builds a morpheme copy and a bigram copy of the request. It searches with
 * the first copy and runs the second only when the first finds nothing. newDataGenerator supplies
 * the XML generator, built with a fresh request and result pair.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.analyzer.AnalyzerConst;
import com.syrovia.dor.search.NeoSearcher;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;

import org.apache.lucene.queryparser.classic.ParseException;

public class GeneralSearchWorker extends WorkAdapter
{
	
	@Override
	public void Excute()
	{
		// The handler must hold this worker's request and result types. Otherwise the cast throws
		// ClassCastException, which the last catch reports as an error.
		GeneralSearchDataSetInput SearchInfo = (GeneralSearchDataSetInput)DataHandler.getInputData();
		GeneralSearchDataSetOutput ResultInfo = (GeneralSearchDataSetOutput)DataHandler.getOutputData();
		try {
			NeoSearcher searcher = new NeoSearcher();
			searcher.setPid(this.pid);
			if(SearchInfo.getUseHybridQuery())
			{			
				// search with the morpheme analyzer first, fall back to bigram when nothing is found
				GeneralSearchDataSetInput[] DualSearchInfo = CheckHyBridSeach(SearchInfo);
				// Both searches write into the same ResultInfo.
				long ResultCount = searcher.search(DualSearchInfo[0], ResultInfo);
				if(ResultCount==0)
				{
					searcher.search(DualSearchInfo[1], ResultInfo);
				}
			}
			else{
				searcher.search(SearchInfo, ResultInfo);
			}
			// Success is flagged only after the search calls have returned without throwing.
			ResultInfo.setReturnFlag(true);
			searcher = null;
		}
		catch (OutOfMemoryError oome)
        {
            // An out-of-memory error is also caught and reported with its stack trace instead of
            // escaping the worker.
            ResultInfo.setReturnFlag(false);
            ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(oome));
        }
		catch (SearchHandler.IndexFileNotFoundException ne)
        {
            // A missing index file and a query the Lucene parser cannot read are reported as
            // warnings with only the message. Other failures carry the full trace.
            ResultInfo.setReturnFlag(false);
            ResultInfo.setErrorMessage(LogUtil.WARN, ne.getMessage());
        }
		catch (ParseException pe)
        {
            ResultInfo.setReturnFlag(false);
            ResultInfo.setErrorMessage(LogUtil.WARN, pe.getMessage());
        }
        catch (Exception e)
        {
            ResultInfo.setReturnFlag(false);
            ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
        }
	}
	
	/**
	 * Clones the request into two fresh objects, then walks each query's fields by position. This
	 * assumes each copy holds its queries and fields in the same order as the original. Only
	 * fields with an EMA_BIGRAM, JMA_BIGRAM or KMA_BIGRAM analyzer change. For example, a field
	 * "title" with KMA_BIGRAM becomes "title_MORPH" in the first copy, with the analyzer from
	 * AnalyzerConst.bIsMorphBigram, and "title_BIGRAM" with BIGRAM in the second. Other fields
	 * stay the same in both copies.
	 */
	private GeneralSearchDataSetInput[] CheckHyBridSeach(final GeneralSearchDataSetInput SearchInfo)throws Exception
	{
		GeneralSearchDataSetInput[] HybridSearchInfo = new GeneralSearchDataSetInput[2];
		for(int i = 0; i<HybridSearchInfo.length;i++)
		{
			HybridSearchInfo[i] = new GeneralSearchDataSetInput();
			HybridSearchInfo[i].Clone(SearchInfo);
		}
		ArrayList<SearchDataSetInputObject.mQuery> OrgQL = SearchInfo.getQuery();
		ArrayList<SearchDataSetInputObject.mQuery> Morph = HybridSearchInfo[0].getQuery();
		ArrayList<SearchDataSetInputObject.mQuery> Bigram = HybridSearchInfo[1].getQuery();
		for(int i = 0; i< OrgQL.size();i++)
		{
			ArrayList<SearchDataSetInputObject.mQuery.qField> origFields =OrgQL.get(i).field ;
			ArrayList<SearchDataSetInputObject.mQuery.qField> morphFields =Morph.get(i).field ;
			ArrayList<SearchDataSetInputObject.mQuery.qField> bigramFields =Bigram.get(i).field ;
			for(int j=0;j<origFields.size();j++)
			{
				SearchDataSetInputObject.mQuery.qField origField = origFields.get(j);
				String Analyzer = origField.getAnalyzer();
				String Name = origField.getName();
				if(Analyzer.equals("EMA_BIGRAM")
						||Analyzer.equals("JMA_BIGRAM")
						||Analyzer.equals("KMA_BIGRAM"))
				{
					SearchDataSetInputObject.mQuery.qField morphField = morphFields.get(j);
					SearchDataSetInputObject.mQuery.qField bigramField = bigramFields.get(j);
					Analyzer = AnalyzerConst.bIsMorphBigram(Analyzer);
					morphField.setAnalyzer(Analyzer);
					morphField.setName(Name+"_MORPH");
					bigramField.setAnalyzer("BIGRAM");
					bigramField.setName(Name+"_BIGRAM");
							
				}
				
			}
		}
		return HybridSearchInfo;
	}

	@Override
	public DataGenerator newDataGenerator(int ParserCase)
	{
		// Only the XML parser case has a generator. Any other case returns null.
		if (ParserCase == XML)
			return new GeneralSearchDataGeneratorXml(new GeneralSearchDataSetInput(), new GeneralSearchDataSetOutput());
		else
			return null;
	}
}

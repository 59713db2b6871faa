/*
 * Runs a clustering request on the server. Excute takes the input and output data sets from
 * DataHandler, picks a searcher by function name and lets it fill the output. It then records
 * success or failure in the output's return flag and error message.
 */
package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.search.NewCluster;
import com.syrovia.dor.search.NewOwlimSearch;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.util.LogUtil;

import org.apache.lucene.queryparser.classic.ParseException;

/**
 * 문서 분류 및 토픽 추출을 위해 실제 요청된 명령에 대한 처리를 담당하는 클래스
 *
 * */
public class TMSSearchWorker extends WorkAdapter {
	public TMSSearchWorker() {
		super();
		
	}

	public void Excute() {
		TMSSearchDataSetInput SearchInfo 	= (TMSSearchDataSetInput)DataHandler.getInputData();
		TMSSearchDataSetOutput ResultInfo 	= (TMSSearchDataSetOutput)DataHandler.getOutputData();
		
		try {
			// Only OwlimNewSearch goes to NewOwlimSearch; every other name, OwlimOldSearch
			// included, is handled by NewCluster. A null function name throws here and ends up in
			// the generic Exception branch.
			if(SearchInfo.getFunctionName().equals("OwlimNewSearch"))
			{
				NewOwlimSearch searcher	= new NewOwlimSearch();
				
				searcher.setPid(this.pid);
				searcher.clustering(SearchInfo, ResultInfo);
			}			
			else
			{
				NewCluster searcher 	= new NewCluster();
				
				searcher.setPid(this.pid);
				searcher.clustering(SearchInfo, ResultInfo);
			}
			
			// Set only after clustering returns normally, so any throw leaves the flag false.
			ResultInfo.setReturnFlag(true);
			
		} catch(OutOfMemoryError oome) {
			ResultInfo.setReturnFlag(false);
			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(oome));
		} catch(SearchHandler.IndexFileNotFoundException ne) {
			ResultInfo.setReturnFlag(false);
			ResultInfo.setErrorMessage(LogUtil.WARN, ne.getMessage());
		} catch(ParseException pe) {
			ResultInfo.setReturnFlag(false);
			ResultInfo.setErrorMessage(LogUtil.WARN, pe.getMessage());
		} catch (Exception e) {
			ResultInfo.setReturnFlag(false);			
			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	/**
	 * Only the XML parser case yields a generator; any other case returns null.
	 */
	public DataGenerator newDataGenerator(int ParserCase) {
		if(ParserCase == XML) {
			return new TMSSearchDataGeneratorXml(new TMSSearchDataSetInput(), new TMSSearchDataSetOutput());
		}
		return null;
	}

}

/*
 * Runs a statistics request on the server. Excute takes the input and output data sets from
 * DataHandler and lets StatisticsSearcher fill the output. It then records success or failure in
 * the output's return flag and error message.
 */
package com.syrovia.dor.Work.GeneralSearch.Statistics;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.search.StatisticsSearcher;
import com.syrovia.util.LogUtil;

import org.apache.lucene.queryparser.classic.ParseException;

/**
 * 
 * 통계를 위한 실제 입력 및 출력 결과를 처리하기 위한 클래스
 * 
 * */
public class StatisticsWorker extends WorkAdapter {

	public StatisticsWorker() {
		super();
	}

	public void Excute() {
		StatisticsDataSetInput SearchInfo 		= (StatisticsDataSetInput)DataHandler.getInputData();
		StatisticsDataSetOutput ResultInfo 	= (StatisticsDataSetOutput)DataHandler.getOutputData();

		try {
			StatisticsSearcher searcher			= new StatisticsSearcher();
			searcher.setPid(this.pid);
			
			searcher.search(SearchInfo, ResultInfo);
			// The flag turns true only after search returns normally; any throw skips this line.
			ResultInfo.setReturnFlag(true);
			
			searcher				= null;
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
			return new StatisticsDataGeneratorXml(new StatisticsDataSetInput(), new StatisticsDataSetOutput());
		}
		return null;
	}
}

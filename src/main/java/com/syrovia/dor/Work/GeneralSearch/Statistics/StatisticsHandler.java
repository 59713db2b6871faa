/*
 * Serves the RPC name "GeneralStatistics" with a single statistics search per request. The generic
 * doExecute builds an empty StatisticsDataSetOutput, passes it to Excute.Run along with the
 * request and this handler, and then returns it through the responser. The doExecute taking (long,
 * WorkDataSet, WorkDataSet) casts both data sets and runs a new StatisticsSearcher over them.
 * Whatever that searcher throws is stored on the output as error code -1 rather than escaping the
 * call.
 */
package com.syrovia.dor.Work.GeneralSearch.Statistics;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.search.StatisticsSearcher;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.queryparser.classic.ParseException;

public class StatisticsHandler extends AbstractHandler<StatisticsDataSetInput, StatisticsDataSetOutput> implements WorkHandle
{
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output)
	{
		StatisticsDataSetInput SearchInfo = (StatisticsDataSetInput)Input;
		StatisticsDataSetOutput ResultInfo = (StatisticsDataSetOutput)Output;
		
		try
		{
			StatisticsSearcher searcher = new StatisticsSearcher();
			// Gives the searcher a request tag, e.g. "[7] " for request 7.
			searcher.setPid(new StringBuilder().append("[").append(RequestID).append("] ").toString());
			searcher.search(SearchInfo, ResultInfo);
			searcher = null;
		}
		catch(OutOfMemoryError oome)
		{
			// Errors and exceptions alike end as code -1. The out-of-memory case and the general
			// case keep the full trace, while the missing-index and parse cases keep only the
			// message.
			ResultInfo.setError(-1, LogUtil.getTrace(oome));
		}
		catch(SearchHandler.IndexFileNotFoundException ne)
		{
			ResultInfo.setError(-1, ne.getMessage());
		}
		catch(ParseException pe)
		{
			ResultInfo.setError(-1, pe.getMessage());
		}
		catch(Exception e)
		{
			// Has to come last among the handlers, since Java refuses to compile a ParseException
			// catch placed after a catch of Exception.
			ResultInfo.setError(-1, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(StatisticsDataSetInput request,
		AbstractResponser<StatisticsDataSetOutput> responser) {
		StatisticsDataSetOutput ResultInfo = new StatisticsDataSetOutput();
		
		Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		
		// The response goes out first, whether or not an error was set, and the failure callback
		// is added only when isOK reports false.
		responser.onResponse(ResultInfo);
		
		if(!ResultInfo.isOK())
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handler) {
        handler.registerRPCHandler("GeneralStatistics", this);
	}

	@Override
	public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
		LogUtil.Searcher.error(ErrorMessage);		
	}

	@Override
	public void EndLog(long RequestID, long RunTime) {
		LogUtil.Searcher.info("[{}] Task Finished [{}ms]", new Object[]{Long.valueOf(RequestID), Long.valueOf(RunTime)});
	}

	@Override
	public void StartLog(long RequestID, String FunctionName) {
		LogUtil.Searcher.info("[{}] Start {}", new Object[]{Long.valueOf(RequestID), FunctionName});
	}
}

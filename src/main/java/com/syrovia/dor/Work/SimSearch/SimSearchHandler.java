/*
 * Serves "SimSearch" RPC requests in two stages. The RPC entry point creates an empty
 * SimSearchDataSetOutput and passes it, with the request, to Excute.Run, then sends that output
 * back. The WorkHandle doExecute casts both data sets, runs a new SimSearcher tagged with the
 * request id, and records any failure as error code -1 on the output rather than throwing. The log
 * methods send start, finish and error lines to the searcher log.
 */
package com.syrovia.dor.Work.SimSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.search.SimSearcher;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.queryparser.classic.ParseException;

public class SimSearchHandler extends AbstractHandler<SimSearchDataSetInput, SimSearchDataSetOutput> implements WorkHandle {

	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		SimSearchDataSetInput SearchInfo = (SimSearchDataSetInput) Input;
		SimSearchDataSetOutput ResultInfo = (SimSearchDataSetOutput)Output;

		try {
			// A new searcher is built for each call, so searchers are never shared between
			// requests. The tag is the bracketed id, for example "[42] ".
			SimSearcher searcher = new SimSearcher();
			searcher.setPid("[" + RequestID + "] ");

			searcher.search(SearchInfo, ResultInfo);
			searcher = null;
		} catch (OutOfMemoryError oome) {
			// OutOfMemoryError is not an Exception, so without this catch it would escape the
			// method. Only parse and missing-index errors drop the stack trace.
			ResultInfo.setError(-1, LogUtil.getTrace(oome));
		} catch (SearchHandler.IndexFileNotFoundException ne) {
			ResultInfo.setError(-1, ne.getMessage());
		} catch (ParseException pe) {
			ResultInfo.setError(-1, pe.getMessage());  
		} catch (Exception e) {
			ResultInfo.setError(-1, LogUtil.getTrace(e));
		}
	}
	

	@Override
	protected void doExecute(SimSearchDataSetInput request, AbstractResponser<SimSearchDataSetOutput> responser) {
		// Each request gets its own output object, so errors and results from one call never reach
		// another.
		SimSearchDataSetOutput ResultInfo = new SimSearchDataSetOutput();;

		//전처리 및 검색
		Excute.Run(responser.getRequestID(), this, request, ResultInfo);

		responser.onResponse(ResultInfo);

		// The response is sent even on error, and onFailure then reports the same code and message
		// a second time.
		if (!ResultInfo.isOK()) responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handler) {
		handler.registerRPCHandler("SimSearch", this);
	}

	@Override
	public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
		LogUtil.Searcher.error(ErrorMessage);
	}

	@Override
	public void EndLog(long RequestID, long RunTime) {
		LogUtil.Searcher.info("[{}] Task Finished [{}ms]", RequestID, RunTime);
	}

	@Override
	public void StartLog(long RequestID, String FunctionName) {
		LogUtil.Searcher.info("[{}] Start {}", RequestID, FunctionName);
	}
}

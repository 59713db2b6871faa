/*
 * Serves "FacetSimSearch" RPC requests. The RPC entry point creates an empty facet output and
 * hands it, with the request, to Excute.Run, then sends that output back. The WorkHandle doExecute
 * casts both data sets and runs a new FacetSimSearcher tagged with the request id. It records any
 * failure on the output as error code -1 instead of throwing. The log methods write the start, the
 * finish time in milliseconds and errors to the searcher log.
 */
package com.syrovia.dor.Work.SimSearch.FacetSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchDataSetOutput;
import com.syrovia.dor.search.FacetSimSearcher;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.queryparser.classic.ParseException;

public class FacetSimSearchHandler extends AbstractHandler<FacetSimSearchDataSetInput, FacetSearchDataSetOutput> implements WorkHandle {

	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		// These casts sit outside the try. An input or output of another type throws
		// ClassCastException instead of being recorded as an error.
		FacetSimSearchDataSetInput SearchInfo = (FacetSimSearchDataSetInput) Input;
		FacetSearchDataSetOutput ResultInfo = (FacetSearchDataSetOutput)Output;

		try {
			FacetSimSearcher searcher = new FacetSimSearcher();
			searcher.setPid("[" + RequestID + "] ");

			searcher.search(SearchInfo, ResultInfo);
			searcher = null;
		} catch (OutOfMemoryError oome) {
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
	protected void doExecute(FacetSimSearchDataSetInput request, AbstractResponser<FacetSearchDataSetOutput> responser) {
		FacetSearchDataSetOutput ResultInfo = new FacetSearchDataSetOutput();;

		//전처리 및 검색
		Excute.Run(responser.getRequestID(), this, request, ResultInfo);

		// The output is always sent first. onFailure follows only when isOK reports false, so a
		// failed request triggers both calls.
		responser.onResponse(ResultInfo);

		if (!ResultInfo.isOK()) responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handler) {
		handler.registerRPCHandler("FacetSimSearch", this);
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

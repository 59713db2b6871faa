/*
 * Serves facet search requests under the RPC name "FacetSearch", the same name
 * FacetSearchDataSetInput gives itself. The generic doExecute creates an empty output, passes it
 * to Excute.Run together with the request and this handler, and then answers the responser. The
 * doExecute that takes (long, WorkDataSet, WorkDataSet) runs a new FacetSearcher over the input
 * and turns any thrown failure into error code -1 on the output. The log methods write to
 * LogUtil.Searcher, with the request ID in brackets on start and end.
 */
package com.syrovia.dor.Work.GeneralSearch.FacetSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.search.FacetSearcher;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.queryparser.classic.ParseException;

public class FacetSearchHandler extends AbstractHandler<FacetSearchDataSetInput, FacetSearchDataSetOutput> implements WorkHandle
{
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output)
	{
		FacetSearchDataSetInput SearchInfo = (FacetSearchDataSetInput)Input;
		FacetSearchDataSetOutput ResultInfo = (FacetSearchDataSetOutput)Output;
		
		try
		{
			FacetSearcher searcher = new FacetSearcher();
			// Gives the searcher a prefix such as "[42] " for request 42.
			searcher.setPid(new StringBuilder().append("[").append(RequestID).append("] ").toString());
			searcher.search(SearchInfo, ResultInfo);
			searcher = null;
		}
		catch(OutOfMemoryError oome)
		{
			// Out-of-memory is caught as well, so its full trace reaches the output as an error
			// instead of propagating.
			ResultInfo.setError(-1, LogUtil.getTrace(oome));
		}
		catch(SearchHandler.IndexFileNotFoundException ne)
		{
			// For a missing index file, and for a parse failure below, only the message is kept,
			// not the trace.
			ResultInfo.setError(-1, ne.getMessage());
		}
		catch(ParseException pe)
		{
			ResultInfo.setError(-1, pe.getMessage());
		}
		catch(Exception e)
		{
			// Must stay after the ParseException handler, because Java rejects a catch of a
			// subclass that follows a catch of its superclass.
			ResultInfo.setError(-1, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(FacetSearchDataSetInput request,
		AbstractResponser<FacetSearchDataSetOutput> responser) {
		FacetSearchDataSetOutput ResultInfo = new FacetSearchDataSetOutput();

		Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		
		// The output is sent even when it carries an error, and onFailure follows only when isOK
		// is false.
		responser.onResponse(ResultInfo);
		
		if(!ResultInfo.isOK())
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handler) {
        handler.registerRPCHandler("FacetSearch", this);
	}

	@Override
	public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
		// Only the message is logged; the request ID is not added to it.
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

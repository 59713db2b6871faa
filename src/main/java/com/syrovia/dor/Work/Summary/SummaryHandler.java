/*
 * Serves the summary RPC. The protected doExecute creates an empty output and passes this handler,
 * the request and that output to WorkHandle.Excute.Run. It then responds with whatever the output
 * holds. The public doExecute runs a SummarySearcher that fills the output and turns failures into
 * error codes. The log methods send start, finish and error messages to the searcher log.
 */
package com.syrovia.dor.Work.Summary;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.search.SummarySearcher;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

public class SummaryHandler extends AbstractHandler<SummaryDataSetInput, SummaryDataSetOutput> implements WorkHandle{

	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		SummaryDataSetInput in = (SummaryDataSetInput)Input;
		SummaryDataSetOutput out = (SummaryDataSetOutput)Output;
		try {
			SummarySearcher searcher = new SummarySearcher();
			searcher.search(in, out );
		} catch (OutOfMemoryError oome) {
			out.setError(-1, LogUtil.getTrace(oome));
		} catch (SearchHandler.IndexFileNotFoundException ne) {
			out.setError(0, ne.getMessage());
		} catch (Exception e) {
			out.setError(-1, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(SummaryDataSetInput request, AbstractResponser<SummaryDataSetOutput> responser) {
		SummaryDataSetOutput ResultInfo = new SummaryDataSetOutput();
		WorkHandle.Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		// The response is sent even on failure; onFailure follows with the code and message.
		responser.onResponse(ResultInfo);
		if(!ResultInfo.isOK()) {
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
		}	
	}

	protected void registerHandler(AbstractHandlers handler) {
		// Registers under the same name that SummaryDataSetOutput sets as its FunctionName.
		handler.registerRPCHandler("SummaryDocumnet", this);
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

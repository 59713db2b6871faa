package com.syrovia.dor.Work.DorSearcher;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.search.DorObjectSearcher;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

public class DorSearcherHandler extends AbstractHandler<DorSearcherDataSetInput, DorSearcherDataSetOutput> implements WorkHandle {

	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		DorSearcherDataSetInput request = (DorSearcherDataSetInput)Input;
		DorSearcherDataSetOutput response = (DorSearcherDataSetOutput)Output;
		try {
			DorObjectSearcher searcher = new DorObjectSearcher();
			searcher.DorObjectSearch(request, response);
		} catch (OutOfMemoryError oome) {
			response.setError(-1, LogUtil.getTrace(oome));
		} catch (Exception e) {
			response.setError(-1, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(DorSearcherDataSetInput request, AbstractResponser<DorSearcherDataSetOutput> responser) {
		DorSearcherDataSetOutput ResultInfo = new DorSearcherDataSetOutput();
		Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		responser.onResponse(ResultInfo);
		if(!ResultInfo.isOK()) {
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
		}
	}

	protected void registerHandler(AbstractHandlers handler) {
		handler.registerRPCHandler("GeneralIndexQuery", this);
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

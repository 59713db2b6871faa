/*
 * Serves index maintenance RPC requests. The RPC entry point wraps each request with an empty
 * NullDataSet result and hands both, with this handler, to WorkHandle.Excute.Run. The work method
 * picks merge, optimize or replace by the request's function name, resolves index names to
 * IndexPathInfo objects through IndexPathManager, and calls IndexObjectManager. Exceptions in any
 * branch become error code -1 with the stack trace on the output, and the log callbacks write to
 * the indexer log.
 */
package com.syrovia.dor.Work.IndexManager;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.DocumentCloneQueue;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import java.util.ArrayList;
import java.util.List;

public class IndexManagerHandler extends AbstractHandler<IndexManagerDataSetInput, NullDataSet> implements WorkHandle
{
	@Override
	public void doExecute(long RequestID, WorkDataSet Input,WorkDataSet Output) {
		IndexManagerDataSetInput SearchInfo = (IndexManagerDataSetInput)Input;
		// Only processMerge, processOptimize and processReplace are dispatched here; any other
		// function name leaves Output unchanged.
		if(SearchInfo.getFunctionName().equals("processMerge")){
			IndexManagerDataSetInput.iCls_processMerge params = SearchInfo.getprocessMerge();
			try {
				IndexPathInfo destIndexObject = IndexPathManager
						.getPathObject(params.getdestIndexName(), true);
				String[] source = params.getsrcIndexName();
				List<IndexPathInfo> sourceIndexObject = new ArrayList<IndexPathInfo>();
				// Source names that resolve to null are skipped without an error, so sources [a,
				// b] with b unresolved merge only a into the destination.
				for (int i = 0; i < source.length; i++) {
					IndexPathInfo iObj = IndexPathManager.getPathObject(source[i], false);
					if (iObj != null)
						sourceIndexObject.add(iObj);
				}
				IndexObjectManager.getInstance().MergeIndex(sourceIndexObject,
						destIndexObject, params.isDropSourceIndex());
			} 
			catch (Exception e) { Output.setError(-1, LogUtil.getTrace(e)); }	
			
		} else if(SearchInfo.getFunctionName().equals("processOptimize")){
			IndexManagerDataSetInput.iCls_processOptimize params = SearchInfo.getprocessOptimize();
			try {
				IndexPathInfo IndexPathObject = IndexPathManager
						.getPathObject(params.getsrcIndexName(), false);				
				// An unresolved source index turns the optimize into a silent no-op rather than an
				// error.
				if (IndexPathObject != null)				
					IndexObjectManager.getInstance().OptimizeIndex(IndexPathObject,params.getUseDeleteMerge(),params.getMaxNumSegments());							
			}
			catch (Exception e) { Output.setError(-1, LogUtil.getTrace(e)); }
		} else if(SearchInfo.getFunctionName().equals("processReplace")){
			IndexManagerDataSetInput.iCls_processReplace params = SearchInfo.getprocessReplace();
			try {
				IndexPathInfo srcPathObject = IndexPathManager
						.getPathObject(params.getsrcIndexName(), false);
				IndexPathInfo destPathObject = IndexPathManager
						.getPathObject(params.getdestIndexName(), true);
				if (srcPathObject != null && destPathObject != null) {
					IndexObjectManager.getInstance().ReplaceIndex(
							srcPathObject, destPathObject);
					// Document-level cloning is queued only after a successful replace, when hot
					// backup uses DOC and the destination name is set up for cloning.
					if (IN2DORProperties.m_sHotBackUpMethod.equals("DOC"))
						if(CloneProperties.getInstance().isCloneIndex(params.getdestIndexName()))
						{
							// The clone check above uses the requested destination name; the
							// parameters are then overwritten with the resolved index names, so
							// the queued SearchInfo carries those.
							params.setdestIndexName(destPathObject.getIndexName());
							params.setsrcIndexName(srcPathObject.getIndexName());
							DocumentCloneQueue.clone("processReplace", SearchInfo);	
						}											
				}
			}
			catch (Exception e) { Output.setError(-1, LogUtil.getTrace(e)); }
		}
	}

	@Override
	protected void doExecute(IndexManagerDataSetInput request,
			AbstractResponser<NullDataSet> responser) {
		NullDataSet ResultInfo = new NullDataSet();
		WorkHandle.Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		responser.onResponse(ResultInfo);
		// onResponse is always called first; onFailure follows only when the run left an error on
		// the result.
		if (!ResultInfo.isOK()) {
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
		}
		
	}

	/**
	 * Five RPC names route to this handler, though the work method acts only on the three process
	 * names.
	 */
	protected void registerHandler(AbstractHandlers handler) {
		handler.registerRPCHandler("UpdateIndex", this);
		handler.registerRPCHandler("CloneIndex", this);
		handler.registerRPCHandler("processReplace", this);
		handler.registerRPCHandler("processOptimize", this);
		handler.registerRPCHandler("processMerge", this);
	}
	@Override
	public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
		LogUtil.Indexer.error(ErrorMessage);
		
	}
	@Override
	public void EndLog(long RequestID, long RunTime) {
		LogUtil.Indexer.info("[{}] Task Finished [{}ms]",RequestID, RunTime);		
	}
	@Override
	public void StartLog(long RequestID, String FunctionName) {
		LogUtil.Indexer.info("[{}] Start {}",RequestID, FunctionName);
	}
}

/*
 * Serves the "ml" RPC by indexing several documents in parallel. The protocol-side doExecute
 * passes the request, this handler and a fresh NullDataSet to Excute.Run, then sends that result
 * and reports a failure if it is not OK. The WorkHandle-side doExecute creates one IndexRunner per
 * item, all writing errors into the same Output, and blocks until a fixed pool has run them all.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultiIndexHandler extends AbstractHandler<MultiIndexDataSetInput, NullDataSet> implements WorkHandle{

    @Override
    public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
        MultiIndexDataSetInput request = (MultiIndexDataSetInput)Input;
        
        List<GeneralIndexDataSetInput> indexList = request.getIndexObjectList();
        
        // A null list counts as zero tasks; the pool then gets one thread and nothing is
        // submitted.
        int taskCount = indexList == null ? 0 : indexList.size();
        // For example, 8 threads with 20 items gives 8, and 8 with 3 items gives 3.
        int MAX_THREAD = Math.max(1, Math.min(request.getThreadNum(), taskCount));

        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(MAX_THREAD);

        
        if(indexList != null)
        for(GeneralIndexDataSetInput indexinfo:indexList){
            IndexRunner runner = new IndexRunner(RequestID,indexinfo,Output);
            threadPool.execute(runner);
        }
        // shutdown lets queued runners finish, and awaitTermination with Long.MAX_VALUE blocks
        // until the last one ends.
        threadPool.shutdown();
        try {
            threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the method returns while runners may still be
            // running.
            Thread.currentThread().interrupt();
        }
        
    }

    @Override
    protected void doExecute(MultiIndexDataSetInput request, AbstractResponser<NullDataSet> responser) {
        NullDataSet ResultInfo = new NullDataSet();
        
        Excute.Run(responser.getRequestID(),this, request, ResultInfo);
        
        responser.onResponse(ResultInfo);
        // The response is always sent; a failure follows only when some runner set an error on the
        // shared result.
        if(!ResultInfo.isOK()){
            responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
        }
    }
    
    protected void registerHandler(AbstractHandlers handlers) {
        handlers.registerRPCHandler("ml", this);
    }

    @Override
    public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
        LogUtil.Indexer.error(ErrorMessage);

    }

    @Override
    public void EndLog(long RequestID, long RunTime) {
        LogUtil.Indexer.info("[{}] Task Finished [{}ms]", RequestID, RunTime);
    }

    @Override
    public void StartLog(long RequestID, String FunctionName) {
        LogUtil.Indexer.info("[{}] Start {}", RequestID, FunctionName);
    }    
}

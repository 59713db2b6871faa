/*
 * Serves the "GeneralSearch" RPC. The protocol-side doExecute creates an empty output, passes it
 * with the request and this handler to Excute.Run, sends it, and reports a failure when it is not
 * OK. The WorkHandle-side doExecute runs a NeoSearcher that fills the output from the input,
 * turning each kind of failure into an error code and message on the output instead of throwing.
 * The start, end and error log hooks write to the searcher log.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.search.NeoSearcher;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.queryparser.classic.ParseException;

public class GeneralSearchHandler extends AbstractHandler<GeneralSearchDataSetInput, GeneralSearchDataSetOutput> implements WorkHandle{

    @Override
    public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
        GeneralSearchDataSetInput SearchInfo = (GeneralSearchDataSetInput)Input;
        GeneralSearchDataSetOutput ResultInfo = (GeneralSearchDataSetOutput)Output;
         try {
            NeoSearcher searcher = new NeoSearcher();
            // Every search gets a prefix built from the request id, for example "[17] ".
            searcher.setPid("[" +RequestID+ "] ");
            searcher.search(SearchInfo, ResultInfo);
            searcher = null;
        } catch (OutOfMemoryError oome) {
                ResultInfo.setError(-1,LogUtil.getTrace(oome)); 
        } catch (SearchHandler.IndexFileNotFoundException ne) {
            ResultInfo.setError(0,ne.getMessage()); 
        } catch (ParseException pe) {
            ResultInfo.setError(-1,pe.getMessage()); 
        } catch (Exception e) {
                ResultInfo.setError(-1,LogUtil.getTrace(e)); 
        }
    }

    @Override
    protected void doExecute(GeneralSearchDataSetInput request, AbstractResponser<GeneralSearchDataSetOutput> responser) {
        GeneralSearchDataSetOutput ResultInfo = new GeneralSearchDataSetOutput();

        Excute.Run(responser.getRequestID(),this, request, ResultInfo);
        // The output is always sent; a failure is reported after it only when an error was set.
        responser.onResponse(ResultInfo);
        if(!ResultInfo.isOK()){
            responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
        }
    }

    protected void registerHandler(AbstractHandlers handler) {
        handler.registerRPCHandler("GeneralSearch", this);
    }

    @Override
    public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
        // Only the message is logged; RequestID is not included.
        LogUtil.Searcher.error(ErrorMessage);
    }

    @Override
    public void EndLog(long RequestID, long RunTime) {
        LogUtil.Searcher.info("[{}] Task Finished [{}ms]",RequestID, RunTime);
    }

    @Override
    public void StartLog(long RequestID, String FunctionName) {
        LogUtil.Searcher.info("[{}] Start {}",RequestID, FunctionName);
    }
    
    
}

/*
 * Serves six RPC names through one handler, and the function name stored in the input picks the
 * engine. The generic doExecute creates an empty TMSSearchDataSetOutput, passes it to Excute.Run
 * with the request and this handler, and then answers the responser. The doExecute taking (long,
 * WorkDataSet, WorkDataSet) casts both data sets and lets the chosen searcher's clustering fill
 * the output. Any thrown failure becomes error code -1 on the output. Logging goes to
 * LogUtil.Searcher, with the request ID in brackets on start and end.
 */
package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.search.NewCluster;
import com.syrovia.dor.search.NewOwlimSearch;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.queryparser.classic.ParseException;

public class TMSSearchHandler extends AbstractHandler<TMSSearchDataSetInput, TMSSearchDataSetOutput> implements WorkHandle
{
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output)
	{
		TMSSearchDataSetInput SearchInfo = (TMSSearchDataSetInput)Input;
		TMSSearchDataSetOutput ResultInfo = (TMSSearchDataSetOutput)Output;
		
		try
		{
	        // Only the exact name "OwlimNewSearch" selects NewOwlimSearch. Every other name falls
	        // to NewCluster, including the other five registered names and the empty default from
	        // TMSSearchDataSetInput. A null name throws here and ends in the Exception handler as
	        // error -1.
	        if(SearchInfo.getFunctionName().equals("OwlimNewSearch"))
	        {
	        	NewOwlimSearch searcher = new NewOwlimSearch();
	        	// Both branches give their searcher the same "[id] " prefix, e.g. "[15] ", before
	        	// clustering.
	        	searcher.setPid(new StringBuilder().append("[").append(RequestID).append("] ").toString());
	        	searcher.clustering(SearchInfo,ResultInfo);
	        }else{
	        	NewCluster searcher = new NewCluster();
	        	searcher.setPid(new StringBuilder().append("[").append(RequestID).append("] ").toString());
	        	searcher.clustering(SearchInfo,ResultInfo);
	        }
		}
		catch(OutOfMemoryError oome)
		{
			// Out-of-memory and general exceptions record the full trace, while missing-index and
			// parse failures record only the message. All four cases use code -1.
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
			// Must remain the final handler, since Java does not compile a ParseException catch
			// that follows a catch of Exception.
			ResultInfo.setError(-1, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(TMSSearchDataSetInput request,
		AbstractResponser<TMSSearchDataSetOutput> responser) {
		TMSSearchDataSetOutput ResultInfo = new TMSSearchDataSetOutput();
		
		Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		
		// The output is returned even when it holds an error, and onFailure is then called only if
		// isOK is false.
		responser.onResponse(ResultInfo);
		
		if(!ResultInfo.isOK())
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handler) {
        // All six names share this instance, so per-request state lives only in the input, the
        // output and the searcher created inside doExecute.
        handler.registerRPCHandler("NETopicRank", this);
        handler.registerRPCHandler("NEWCluster", this);
        handler.registerRPCHandler("OwlimNewSearch", this);
        handler.registerRPCHandler("OwlimOldSearch", this);
        handler.registerRPCHandler("SubjectSearch", this);
        handler.registerRPCHandler("TopNSearch", this);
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

/*
 * Runs "GeneralDelete" RPC requests against an index. The RPC entry point hands the request and a
 * fresh NullDataSet to WorkHandle.Excute.Run, then always sends that result set and, if it holds
 * an error, also signals failure. The work method looks up the index path and deletes the matching
 * documents. Those are given either by the raw query string, parsed by SearchHandler, or by an AND
 * of one clause per name/value pair. It then queues the same input for cloning when the hot-backup
 * method is "DOC" and the index is cloned, and commits when closeAtOnce is set. Any exception
 * becomes error code -1 on the output.
 */
package com.syrovia.dor.Work.GeneralDelete;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.DocumentCloneQueue;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class GeneralDeleteHandler extends AbstractHandler<GeneralDeleteDataSetInput, NullDataSet> implements WorkHandle
{

	/**
	 * An unknown index name is silently skipped here with no error set; delete looks the path up
	 * again on its own.
	 */
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output)
	{
		GeneralDeleteDataSetInput DeleteInfo = (GeneralDeleteDataSetInput) Input;
		
		try
		{
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(DeleteInfo.getIndex(), false);
			
			if(IndexPathObject != null)
			{
				delete(DeleteInfo);
				
				// Cloning is queued only after the local delete returns without throwing, and it
				// gets the same input object.
				if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC") && CloneProperties.getInstance().isCloneIndex(DeleteInfo.getIndex()))
				{
					DocumentCloneQueue.clone("GeneralDelete", DeleteInfo);
				}
				
				// The commit happens only when the caller asks for it; otherwise no commit is made
				// in this handler.
				if(DeleteInfo.getCloseAtOnce())
				{
					IndexObjectManager.getInstance().commit(IndexPathObject);
				}
			}
		} catch (ShutDownServerException sse)
		{
			// A shutdown gives only its message, while other exceptions give the full stack trace.
			Output.setError(-1, sse.getMessage());
		} catch (Exception e)
		{
			Output.setError(-1, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(GeneralDeleteDataSetInput request, AbstractResponser<NullDataSet> responser){
		NullDataSet ResultInfo = new NullDataSet();
		WorkHandle.Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		// onResponse is called even on error, so a failed request triggers both onResponse and
		// onFailure.
		responser.onResponse(ResultInfo);
		if (!ResultInfo.isOK())
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handler){
		handler.registerRPCHandler("GeneralDelete", this);
	}
	
	private void delete(GeneralDeleteDataSetInput params) throws Exception
	{
		IndexObjectManager m_IndexManager = IndexObjectManager.getInstance();
		
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndex(), false);

		if (IndexPathObject == null)
		{
			LogUtil.Indexer.warn("No Index Exists: {}", params.getIndex()); 
			return;
		}
		// With neither pairs nor a raw string there is nothing to match, so the request is skipped
		// with a warning.
		if(params.getQuery().size() == 0 && params.getRawQueryString() == null) 
		{ 
			LogUtil.Indexer.warn("No Delete Infomation Skip Process"); 
			return; 
		}

	
		Query deleteQuery;
		String RawQueryString = params.getRawQueryString();

		// The raw string takes precedence, and any pairs are ignored; if parsing yields null,
		// nothing is deleted and no error is raised.
		if( RawQueryString != null) { 		
			try {
				deleteQuery = SearchHandler.getQueryObject(RawQueryString, null, null);
				if(deleteQuery != null) m_IndexManager.deleteDocument(IndexPathObject, deleteQuery);
								
			}catch (Exception e) { throw e; }
		
		}else { 
			// At least one pair exists here because of the earlier check. With two or more pairs
			// every clause is MUST; for example, ("type","news") and ("id","12*") delete only
			// documents whose type is news and whose id starts with 12. A single pair is used
			// directly without a BooleanQuery.
			if (params.getQuery().size() != 1)
			{
				BooleanQuery completeQuery = new BooleanQuery();
				for (int i = 0; i < params.getQuery().size(); i++)
				{
					GeneralDeleteDataSetInput.iCls_DeleteQuery querys = params.getQuery().get(i);
					Query qry = MakeQuery(querys.getName(), querys.getValue());
	
					completeQuery.add(qry, BooleanClause.Occur.MUST);
				}
				deleteQuery = completeQuery;
			} else
			{
				GeneralDeleteDataSetInput.iCls_DeleteQuery querys = params.getQuery().get(0);
				deleteQuery = MakeQuery(querys.getName(), querys.getValue());
			}
	
			m_IndexManager.deleteDocument(IndexPathObject, deleteQuery);
		}
	}
	
	/**
	 * Only a trailing asterisk matters: "abc*" becomes a PrefixQuery on "abc", a lone "*" gives an
	 * empty prefix that matches any term in the field, and an asterisk elsewhere is matched
	 * literally.
	 */
	private Query MakeQuery(String Name, String Value)
	{
		Query qry;
		if (Value.endsWith("*"))
		{
			qry = new PrefixQuery(new Term(Name, Value.substring(0, Value.length() - 1)));
		} else
		{
			qry = new TermQuery(new Term(Name, Value));
		}
		return qry;
	}
	
	/**
	 * Logging hooks of WorkHandle; the error hook ignores the request id, while start and end
	 * include it.
	 */
	public void ExcuteErrorLog(long RequestID, String ErrorMessage)
	{
		LogUtil.Indexer.error(ErrorMessage);
	}
	
	public void EndLog(long RequestID, long RunTime)
	{
		LogUtil.Indexer.info("[{}] Task Finished [{}ms]", RequestID, RunTime);
	}
	
	public void StartLog(long RequestID, String FunctionName)
	{
		LogUtil.Indexer.info("[{}] Start {}", RequestID, FunctionName);
	}
	
}

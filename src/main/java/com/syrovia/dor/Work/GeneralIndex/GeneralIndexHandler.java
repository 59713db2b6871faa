/*
 * Handles a GeneralIndex request by turning its sources into a Lucene document and adding it to
 * the named index. It can then queue a copy for hot backup and commit. The protected doExecute
 * runs the public one through WorkHandle.Excute.Run, using a NullDataSet that collects errors.
 * Depending on those errors the result goes back to the caller as a response or a failure. The
 * document's _id is settled during indexing and written back to the request. Once the indexing
 * step has run, the request is closed.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.DocumentCloneQueue;
import com.syrovia.dor.index.MakeDocumentObject;
import com.syrovia.dor.index.PreAnalysisDocument;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.SourceItem;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.Term;

public class GeneralIndexHandler extends AbstractHandler<GeneralIndexDataSetInput, NullDataSet> implements WorkHandle {

	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		GeneralIndexDataSetInput request = (GeneralIndexDataSetInput) Input;
		
		String IndexName = request.getIndex();		

		boolean CloseAtOnce = request.getCloseAtOnce();
		
		Map<String, SourceItem> AnalyzedSource = request.AnalyzedSource;
		// A preset AnalyzedSource skips pre-analysis; the hot-backup branch below stores the
		// result back on the request so it travels with it.
		if(AnalyzedSource == null)
			AnalyzedSource = new PreAnalysisDocument().PreAnalysis(request);

		// Analysis and document building sit outside the try, so an exception here leaves the
		// method without becoming an error code and without reaching request.close().
		MakeDocumentObject createDocument = new MakeDocumentObject(AnalyzedSource);		

		createDocument.createDocument(request);

		Document doc = createDocument.getDocument();
		FacetsConfig fConfig = createDocument.getFacetsConfig();
		
		try {

			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject( IndexName, true);

			// Update 항목 설정
			GeneralIndexDataSetInput.iCls_UpdateQuery UpdateInfo = request.getUpdateQuery();
			Term UpdateQuery = null;
			if (UpdateInfo != null) {
				UpdateQuery = new Term(UpdateInfo.getName(), UpdateInfo.getValue());
			}
			
			// The _id comes from the built document if present, otherwise from request.uid,
			// otherwise from a fresh global uid. For example, with no _id field and a null
			// request.uid, the next getGlobalUid value is used as a decimal string.
			String uid = doc.get("_id");
			if(uid == null)
			{
				if(request.uid != null)
					uid = request.uid;		
				else
					uid = Long.toString(IndexObjectManager.getInstance().getGlobalUid());
				
				doc.add(new StringField("_id", uid, Field.Store.YES));
			}
			// Written back so the hot-backup step below sees the _id actually used.
			request.uid = uid;
			
			//색인된 시간 기록
			if(IN2DORProperties.bUseIndexTimeIndex)
			{				
				doc.add(new LongField("_index_time", System.currentTimeMillis(), Field.Store.YES));
			}
			
			IndexObjectManager.getInstance().addDocument( IndexPathObject, UpdateQuery, doc, fConfig);
			
			//HOT BACKUP
			if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC") && CloneProperties.getInstance().isCloneIndex(IndexName))
			{
				// The clone carries the finished analysis, and when no update query exists it gets
				// one on _id with this document's uid.
				request.AnalyzedSource = AnalyzedSource;
				
				//UpdateQuery setting
				if(request.getUpdateQuery() == null && request.uid != null)	
					request.setUpdateQuery("_id", request.uid);
				
				DocumentCloneQueue.clone("GeneralIndex", request);
			}
			
			

			if (CloseAtOnce) {
				LogUtil.Indexer.info("CommitIndexWriter {}", IndexPathObject);
				IndexObjectManager.getInstance().commit( IndexPathObject);
			}

		} catch (ShutDownServerException sse) {
			// -2 marks a server shutdown; -1 marks any other failure, including OutOfMemoryError,
			// with the stack trace as the message.
			Output.setError(-2, sse.getMessage());
		}catch (OutOfMemoryError oome) {
			Output.setError(-1, LogUtil.getTrace(oome));
		} catch (Exception e) {
			Output.setError(-1, LogUtil.getTrace(e));
		} finally {
			doc = null;
			request.close();
		}

	}

	@Override
	protected void doExecute(GeneralIndexDataSetInput request, AbstractResponser<NullDataSet> responser) {
		
		NullDataSet ResultInfo = new NullDataSet();		

		// Errors that the other doExecute records on ResultInfo decide whether onResponse or
		// onFailure is called.
		WorkHandle.Excute.Run(responser.getRequestID(), this, request, ResultInfo);	

		if (ResultInfo.isOK())
			responser.onResponse(ResultInfo);
		else
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handlers) {
		handlers.registerRPCHandler("GeneralIndex", this);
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

package com.syrovia.dor.Work.FieldUpdate;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.DocumentCloneQueue;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import org.apache.lucene.document.BinaryDocValuesField;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.index.Term;
import org.apache.lucene.util.BytesRef;

/** Handles the "FieldUpdate" RPC: updates one doc-values field of the documents matching the key. */
public class FieldUpdateHandler extends AbstractHandler<FieldUpdateDataSetInput, NullDataSet> implements WorkHandle {

	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		FieldUpdateDataSetInput request = (FieldUpdateDataSetInput) Input;
		try {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(request.getIndex(), false);
			if (IndexPathObject == null) {
				LogUtil.Indexer.warn("No Index Exists: {}", request.getIndex());
				return;
			}
			Field field;
			if (request.getUpdateBinaryValue() != null) {
				field = new BinaryDocValuesField(request.getUpdateField(), new BytesRef(request.getUpdateBinaryValue()));
			} else {
				field = new NumericDocValuesField(request.getUpdateField(), request.getUpdateValue());
			}
			IndexObjectManager.getInstance().updateField(IndexPathObject,
					new Term(request.getKeyField(), request.getKeyValue()), field);

			if (IN2DORProperties.m_sHotBackUpMethod.equals("DOC") && CloneProperties.getInstance().isCloneIndex(request.getIndex())) {
				DocumentCloneQueue.clone("FieldUpdate", request);
			}
		} catch (ShutDownServerException sse) {
			Output.setError(-1, sse.getMessage());
		} catch (Exception e) {
			Output.setError(-1, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(FieldUpdateDataSetInput request, AbstractResponser<NullDataSet> responser) {
		NullDataSet ResultInfo = new NullDataSet();
		WorkHandle.Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		responser.onResponse(ResultInfo);
		if (!ResultInfo.isOK())
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
	}

	protected void registerHandler(AbstractHandlers handler) {
		handler.registerRPCHandler("FieldUpdate", this);
	}

	public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
		LogUtil.Indexer.error(ErrorMessage);
	}

	public void EndLog(long RequestID, long RunTime) {
		LogUtil.Indexer.info("[{}] Task Finished [{}ms]", RequestID, RunTime);
	}

	public void StartLog(long RequestID, String FunctionName) {
		LogUtil.Indexer.info("[{}] Start {}", RequestID, FunctionName);
	}
}

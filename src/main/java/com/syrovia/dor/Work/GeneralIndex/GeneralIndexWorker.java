/*
 * Runs one general-index request and writes the result to a named index. The index object comes
 * either from the input's raw bytes, by deserializing them, or is built by pre-analysing the input
 * data set. After the write the document may be cloned and the index committed, and the outcome is
 * mapped onto the output data set's error code, message and return flag. If the index is locked,
 * the object is saved to a numbered queue file instead of failing the request.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.document.DocumentCloneManager;
import com.syrovia.dor.index.MakeDocumentObject;
import com.syrovia.dor.index.ObjectForIndex;
import com.syrovia.dor.index.OfflineListHandler;
import com.syrovia.dor.indexObject.IndexLockException;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.text.DecimalFormat;

public class GeneralIndexWorker extends WorkAdapter {
	@Override
	public void Excute() {
		GeneralIndexDataSetInput IndexInfo = (GeneralIndexDataSetInput)DataHandler.getInputData();
		WorkDataSet ResultInfo = DataHandler.getOutputData();
		ObjectForIndex IndexDocumentObject = null;
		
		String IndexName = null;
		boolean CloseAtOnce = false;
		byte[] rawdata = IndexInfo.rawdata;
		if(rawdata != null){
			try{
				// The raw bytes begin with a header of CloneProperties.HEAD_SIZE bytes that is
				// skipped, so a payload of length L hands L minus HEAD_SIZE bytes to
				// deserialization.
				IndexDocumentObject = (ObjectForIndex) CloneProperties.getByteToObject(rawdata,CloneProperties.HEAD_SIZE,rawdata.length-CloneProperties.HEAD_SIZE);
			}catch (Exception e) {
				LogUtil.log(LogUtil.ERROR, "CloneProperties.getByteToObject Exception");
				ResultInfo.setErrorCode(-1);
				ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
				ResultInfo.setReturnFlag(false);
				return;
			}
		}else{
			// Without raw data the document is built from the request fields. The index name and
			// close-at-once flag are copied onto the object because the code below reads them from
			// the object, not from the input, so both paths end in the same state.
			try{
				IndexInfo.AnalyzedSource = new com.syrovia.dor.index.PreAnalysisDocument().PreAnalysis(IndexInfo);
				MakeDocumentObject createDocument = new MakeDocumentObject(IndexInfo.AnalyzedSource);
				IndexDocumentObject = new ObjectForIndex();
				createDocument.createDocument(IndexInfo);
				IndexDocumentObject.setDocumentObject(createDocument.getDocument(), null);
				IndexDocumentObject.setRequest(IndexInfo);
				if (IndexInfo.getUpdateQuery() != null) IndexDocumentObject.addUpdateQueryTerm(new org.apache.lucene.index.Term(IndexInfo.getUpdateQuery().getName(), IndexInfo.getUpdateQuery().getValue()));
				IndexDocumentObject.setIndexName(IndexInfo.getIndex());
				IndexDocumentObject.setCloseAtOnce(IndexInfo.getCloseAtOnce());
			}catch (Exception e) {
				ResultInfo.setErrorCode(-1);
				ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
				ResultInfo.setReturnFlag(false);
				return;
			}
		}
			
		IndexName = IndexDocumentObject.getIndexName();
		CloseAtOnce = IndexDocumentObject.getCloseAtOnce();

		try {
			// index name에 해당하는 path 정보를 가져온다.
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName);

			// 오프라인 queue를 확인한 뒤 문서를 저장한다.
			OfflineListHandler.checkQueueIndex(RequestCount, IndexPathObject.getIndexName());
			IndexDocumentObject.Excute();
	
			// CloneOK stays true when document cloning is not configured for this index, so only a
			// clone attempt that fails adds the clone warning.
			boolean CloneOK = true;
			// clone
			if (IN2DORProperties.m_sHotBackUpMethod.equals("DOC") && CloneProperties.getInstance().isCloneIndex(IndexName))
			{
				CloneOK = DocumentCloneManager.clone(RequestCount, null, IndexDocumentObject, "GeneralIndex");
			}
			
			// close at once 이면 바로 commit
			if (CloseAtOnce) {
				LogUtil.log(LogUtil.INFO, "CommitIndexWriter " + IndexPathObject);
				IndexObjectManager.getInstance().commit(IndexPathObject);
			}
			
			// The return flag is true in both branches: an error code left on the input while
			// building is reported with its message, but the request still counts as processed.
			// For example, error code 0 with CloneOK false gives flag true and the message "Clone
			// Error... Check Server".
			if (IndexInfo.getErrorCode() == 0) {
				if (!CloneOK) {
					ResultInfo.setErrorMessage("Clone Error... Check Server");
				}
				ResultInfo.setReturnFlag(true);
			} else {
				String ErrorMessage = IndexInfo.getErrorMessage();
				if (!CloneOK) {
					ErrorMessage = ErrorMessage + "\n\nClone Error... Check Server";
				}
				ResultInfo.setErrorCode(IndexInfo.getErrorCode());
				ResultInfo.setErrorMessage(LogUtil.ERROR, ErrorMessage);
				ResultInfo.setReturnFlag(true);
			}
		} catch (IndexLockException ilee) {
			// A locked index defers the document to a queue file named by the request count padded
			// to eight digits, so request 42 becomes "00000042.queue". The output is left
			// untouched unless writing that file fails.
			try {
				DecimalFormat form = new DecimalFormat("00000000");
				String RequestCountString = form.format(RequestCount);
				OfflineListHandler.WriteObjectToFile(IndexDocumentObject, RequestCountString + ".queue");
			} catch (Exception e) {
				ResultInfo.setReturnFlag(false);
				ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
				return;
			}
		} catch (ShutDownServerException sse) {
			ResultInfo.setErrorMessage(LogUtil.ERROR, sse.getMessage());
			ResultInfo.setReturnFlag(false);
		} catch (OutOfMemoryError oome) {
			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(oome));
			ResultInfo.setReturnFlag(false);
		} catch (Exception ee) {
			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(ee));
			ResultInfo.setReturnFlag(false);
		} finally {
			// Releases the index object's contents after the write block, whatever its outcome.
			if(IndexDocumentObject != null) {
				IndexDocumentObject.Clear();
				IndexDocumentObject = null;
			}
		}
		
		
	}
	@Override
	public DataGenerator newDataGenerator(int ParserCase) {
		// Only the XML parser case has a generator, built with a fresh input data set and the
		// default output data set. Any other case returns null, which callers must handle.
		if( ParserCase== WorkAdapter.XML )
		{
			
			return new GeneralIndexDataGeneratorXml(new GeneralIndexDataSetInput(),WorkDataSet.getDefalutWorkDataSet());
		}
			
		return null;
	}
}

/*
 * Applies a boost change to a document that is already indexed, or writes the request to a file
 * when the index cannot be taken. The request comes from the client data set, or from a serialized
 * ObjectForUpdateBoost when rawdata is present. After resolving the index path, it asks
 * IndexWriterManager for the boost status with a 3000 wait argument. On success it runs the
 * update, may clone it, and releases the status in finally. Otherwise it writes a numbered
 * .upBoost file. The outcome goes into the output data set.
 */
package com.syrovia.dor.Work.UpdateDocumentBoost;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.document.DocumentCloneManager;
import com.syrovia.dor.index.IndexWriterManager;
import com.syrovia.dor.index.ObjectForUpdateBoost;
import com.syrovia.dor.index.OfflineListHandler;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.text.DecimalFormat;

/**
 * 이미 색인되어있는 문서의 Boost Factor 를 업데이트한다.<br>
 * 색인을 바로 사용할 수 없으면 요청을 파일로 저장한다.
 */
public class UpdateDocumentBoostWorker extends WorkAdapter{
	
	public void Excute() 
	{
		UpdateDocumentBoostDataSetInput SearchInfo = (UpdateDocumentBoostDataSetInput) DataHandler.getInputData();
		WorkDataSet ResultInfo = DataHandler.getOutputData();
		ObjectForUpdateBoost UpdateBoostInfo = null;
		boolean isCloneProcess = false;
		
		byte[] rawdata = SearchInfo.rawdata;
		if(rawdata != null)
		{
			try
			{
				isCloneProcess = true;
				// The first HEAD_SIZE bytes are skipped, so the object is read from the remaining
				// rawdata.length - HEAD_SIZE bytes.
				UpdateBoostInfo = (ObjectForUpdateBoost)CloneProperties.getByteToObject(rawdata, CloneProperties.HEAD_SIZE, rawdata.length - CloneProperties.HEAD_SIZE);
			} 
			catch (Exception e) 
			{
				ResultInfo.setErrorCode(-1);												//	Error code
				ResultInfo.setErrorMessage(LogUtil.getTrace(e));
				ResultInfo.setReturnFlag(false);
				return;
			}
		}
		else
		{
			UpdateBoostInfo = new ObjectForUpdateBoost();
			UpdateBoostInfo.setUpdateBoostInfo(SearchInfo);
		}
		
		IndexWriterManager 	m_IndexManager = IndexWriterManager.getInstance();
		int		cid = -1;
		IndexPathInfo	IndexPathObject = null;
		
		//	Gets the index path object for writing
		try 
		{
			// A failure here returns before any index status is taken, so there is nothing to
			// release.
			IndexPathObject = IndexPathManager.getPathObject(UpdateBoostInfo.getIndexName());
		}
		catch(Exception e)
		{
			ResultInfo.setReturnFlag(false);
			ResultInfo.setReturnMessage(LogUtil.getTrace(e));
			return;
		}
		
		// -1 means the status was not obtained; any other value is the id that must be handed back
		// to releaseIndexStatus.
		if((cid = m_IndexManager.getIndexStatus(IndexPathObject, IndexWriterManager.STATUS_DOCBOOST, 3000)) != -1) 
		{
			//	Update boost code 
			LogUtil.log(LogUtil.DEBUG,"UpdateDocumentBoost - update document boost");
		
			try 
			{
				// Runs before the update itself; if it throws, the update is skipped and the
				// failure is reported like a failed update.
				OfflineListHandler.checkQueueIndex(RequestCount, IndexPathObject.getIndexName());
				
				UpdateBoostInfo.Excute();
				// Cloning happens only when hot backup works per document ("DOC") and this index
				// is set up for cloning.
				if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC") && CloneProperties.getInstance().isCloneIndex(UpdateBoostInfo.getIndexName()))
				{
					DocumentCloneManager.clone(RequestCount, null, UpdateBoostInfo, "UpdateDocumentBoost");
				}
				ResultInfo.setReturnFlag(true);								//	Setting succeed result
			} 
			catch (Exception e) 
			{
				ResultInfo.setErrorCode(-1);					//	Error code
				ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));		//Update Boost Fail
				ResultInfo.setReturnFlag(false);
			}
			finally
			{
				// Runs after success and failure alike, so an acquired status is always given
				// back.
				m_IndexManager.releaseIndexStatus(IndexPathObject, cid);
			}
		}
		else
		{
			try
			{
				// Gives an eight-digit, zero-padded request number, so RequestCount 123 produces
				// the file name 00000123.upBoost.
				DecimalFormat format = new DecimalFormat("00000000");
				OfflineListHandler.WriteObjectToFile(UpdateBoostInfo, format.format(RequestCount) + ".upBoost");
				ResultInfo.setReturnFlag(true);
			}
			catch (Exception e)
			{
				ResultInfo.setReturnFlag(false);
				ResultInfo.setReturnMessage(LogUtil.getTrace(e));
			}
			
		}
		
		// Reached after both the applied path and the written-to-file path; the early returns
		// above skip this cleanup.
		if(UpdateBoostInfo!=null)
		{
			UpdateBoostInfo.Clear();
			UpdateBoostInfo = null;
		}
		
	}
	 

	public DataGenerator newDataGenerator(int ParserCase) 
	{
		// Only XML is supported; other parser cases get null.
		if(ParserCase == XML)
			return new UpdateDocumentBoostDataGeneratorXml(new UpdateDocumentBoostDataSetInput(),WorkDataSet.getDefalutWorkDataSet());
		return null;
	}
	
}

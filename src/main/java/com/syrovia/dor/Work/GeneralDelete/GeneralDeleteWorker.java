/*
 * Runs one delete request on the server. The delete comes either from raw bytes deserialized into
 * an ObjectForDelete, or from the parsed input wrapped in a new ObjectForDelete. The worker then
 * resolves the index path, checks the offline queue, runs the delete, may clone and commit it, and
 * reports the result in the output data set. If the index is locked, the delete is written to a
 * file named after the request count instead.
 */
package com.syrovia.dor.Work.GeneralDelete;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.document.DocumentCloneManager;
import com.syrovia.dor.index.ObjectForDelete;
import com.syrovia.dor.index.OfflineListHandler;
import com.syrovia.dor.indexObject.IndexLockException;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.text.DecimalFormat;

public class GeneralDeleteWorker extends WorkAdapter
{
	public GeneralDeleteWorker() 
	{
		super();
	}
	
	public void Excute()
	{
   		WorkDataSet ResultInfo = DataHandler.getOutputData();
   		GeneralDeleteDataSetInput DeleteInfo = (GeneralDeleteDataSetInput)DataHandler.getInputData();
   		
   		ObjectForDelete DeleteObject = null;
   		byte[] rawdata = DeleteInfo.rawdata;
   		
   		if(rawdata != null) //ByteArray가 있으면 오프라인 작업임
   		{
   			try
   			{
   				// skip the 8-byte header in front of the serialized object
   				DeleteObject = (ObjectForDelete)CloneProperties.getByteToObject(rawdata, CloneProperties.HEAD_SIZE, rawdata.length - CloneProperties.HEAD_SIZE);
   			}
   			catch(Exception e)
   			{
   				LogUtil.log(LogUtil.ERROR, "CloneProperties.getByteToObject Exception");
   				// If deserializing fails, the worker returns with flag false and the stack trace
   				// as the message.
   				ResultInfo.setErrorCode(-1); //Unknown error code
    			ResultInfo.setErrorMessage(LogUtil.getTrace(e)); //Set Error Message 
    			ResultInfo.setReturnFlag(false);
   				return;
   			}
   		}
   		else
   		{
   			DeleteObject = new ObjectForDelete();
   			DeleteObject.setDeleteInfo(DeleteInfo);
   		}
   		
		// Both branches read the index and flag from the delete info inside the object, so a
		// replay from bytes uses the values that were serialized with it.
		String IndexName = DeleteObject.getDeleteInfo().getIndex();
		boolean CloseAtOnce = DeleteObject.getDeleteInfo().getCloseAtOnce(); // Close at Once
		
		IndexPathInfo IndexPathObject = null;
		try
		{
			IndexPathObject = IndexPathManager.getPathObject(IndexName);
			
		}
		catch(Exception ie)
		{
			// An unknown index sets error code -1 but leaves the return flag true, unlike the
			// other failures, which set it false.
			ResultInfo.setErrorCode(-1); 
			ResultInfo.setErrorMessage("Not found index - "+IndexName);
			ResultInfo.setReturnFlag(true);
			return;				
		}
		
		try
		{
			OfflineListHandler.checkQueueIndex(RequestCount, IndexPathObject.getIndexName());
			DeleteObject.Excute();
			
			// for Document Cloning
			boolean CloneOK = true;
			// Cloning happens only when the hot backup method is "DOC" and the index is set up for
			// cloning. Otherwise CloneOK stays true.
			if (IN2DORProperties.m_sHotBackUpMethod.equals("DOC") && CloneProperties.getInstance().isCloneIndex(IndexName)) {
				CloneOK = DocumentCloneManager.clone(RequestCount, null, DeleteObject, "GeneralDelete");
			}
			
			// Commits only when the close flag is set; otherwise no commit happens in this method.
			if(CloseAtOnce){
				IndexObjectManager.getInstance().commit(IndexPathObject);
			}
			// for Document Cloning
			if (!CloneOK)
				ResultInfo.setErrorMessage("Clone Error... Check Server");
			
			// A failed clone still gives return flag true; only the message shows the clone error.
			ResultInfo.setReturnFlag(true);
		}
		catch(IndexLockException le)
		{
			try
			{
				// The file name is the request count padded to eight digits, for example 42 gives
				// "00000042.del". On success the return flag is not set here.
				OfflineListHandler.WriteObjectToFile(DeleteObject, new DecimalFormat("00000000").format(RequestCount)+".del");
			}
			catch(Exception ee)
			{
				ResultInfo.setErrorCode(-1); //Unknown error code
    			ResultInfo.setErrorMessage(LogUtil.getTrace(ee)); //Set Error Message 
    			ResultInfo.setReturnFlag(false);
    			return;
			}
		}
		catch(ShutDownServerException sse)
		{
			ResultInfo.setErrorMessage(LogUtil.ERROR, sse.getMessage()); 
			ResultInfo.setReturnFlag(false);
		}
		catch(Exception e)
		{
			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e)); 
			ResultInfo.setReturnFlag(false);
		}
		finally
		{
			// Runs only for paths that reach the try block, including the lock and error catches.
			// The earlier returns skip it. The object is cleared even after it was written to
			// file.
			if(DeleteObject != null)
			{
				DeleteObject.Clear();
				DeleteObject = null;
			}
		}
		
	}
	
	//DorServer용
	public DataGenerator newDataGenerator(int ParserCase)
	{
		// Only the XML case yields a generator, built on a fresh input object each call. Any other
		// case returns null.
		if(ParserCase == XML)
		{
			return new GeneralDeleteDataGeneratorXml(new GeneralDeleteDataSetInput(), WorkDataSet.getDefalutWorkDataSet());
		}
		else
		{
			//DataGeneratorBinary
			return null;
		}
	}
	
}

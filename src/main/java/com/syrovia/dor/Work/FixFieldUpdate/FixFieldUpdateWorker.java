package com.syrovia.dor.Work.FixFieldUpdate;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.document.DocumentCloneManager;
import com.syrovia.dor.index.ObjectForFixFieldUpdate;
import com.syrovia.dor.index.OfflineListHandler;
import com.syrovia.dor.indexObject.IndexLockException;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.text.DecimalFormat;

/**
 * 고정필드를 Update하기 위한 Worker클래스<br>
 * 클라이언트 사이드에서는 이 클래스를 사용할 수 없다.
 */
public class FixFieldUpdateWorker extends WorkAdapter {

	/**
	 * Worker클래스의 실행함수
	 * 작업의 처리를 이 함수에서 처리 
	 */
	@Override
	public void Excute() {
		FixFieldUpdateDataSetInput UpdateParam = (FixFieldUpdateDataSetInput)DataHandler.getInputData();
		WorkDataSet ResultInfo = DataHandler.getOutputData();
		
		ObjectForFixFieldUpdate UpdateInfo = null;
		byte[] rawdata = UpdateParam.rawdata;
		if(rawdata != null){
			try{UpdateInfo = (ObjectForFixFieldUpdate)CloneProperties.getByteToObject(rawdata,CloneProperties.HEAD_SIZE,rawdata.length-CloneProperties.HEAD_SIZE);}
			catch(Exception e){
				LogUtil.log(LogUtil.ERROR,"CloneProperties.getByteToObject Exception");
				ResultInfo.setErrorCode(-1);
				ResultInfo.setErrorMessage(LogUtil.getTrace(e));
				ResultInfo.setReturnFlag(false);
				return;
			}
		}else{
			UpdateInfo = new ObjectForFixFieldUpdate();
			UpdateInfo.setUpdateInfo(UpdateParam);
		}
		
		String IndexName = UpdateInfo.getIndexName();
		IndexPathInfo IndexPathObject = null;
		try{IndexPathObject = IndexPathManager.getPathObject(IndexName);}
		catch(Exception e){
			ResultInfo.setErrorCode(-1);		
			ResultInfo.setErrorMessage("Not found index - "+IndexName);
			ResultInfo.setReturnFlag(true);
			return;
		}
		try {
			/** 서버가 다운 복구 작업 중이면, 고정필드 업데이트 작업을 누적시킬 수 없다. */
			OfflineListHandler.checkQueueIndex(RequestCount, IndexPathObject.getIndexName());
			
			UpdateInfo.Excute();
			
			boolean CloneOK = true;
			
			if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC")) {
				if(CloneProperties.getInstance().isCloneIndex(IndexName)) 
					CloneOK = DocumentCloneManager.clone(RequestCount, null, UpdateInfo, "FixFieldUpdate");
			}		

			if(CloneOK == false)
				ResultInfo.setErrorMessage("Clone Error... Check Server");
						
			ResultInfo.setReturnFlag(true);
		} catch (IndexLockException le) {
			try{
				/** IndexLockException에 의해 작업이 진행되지 못하는 경우에는 디스크에 작업을 기록한다. */
				OfflineListHandler.WriteObjectToFile(UpdateInfo,new DecimalFormat("00000000").format(RequestCount)+".fix");
			} catch(Exception ee) {
				ResultInfo.setErrorCode(-1);
				ResultInfo.setErrorMessage(LogUtil.getTrace(ee));
				ResultInfo.setReturnFlag(false);
			}
				
		} catch(ShutDownServerException sse){
			ResultInfo.setErrorMessage(LogUtil.ERROR,sse.getMessage());
			ResultInfo.setReturnFlag(false);
		} catch(Exception e) {
			ResultInfo.setErrorMessage(LogUtil.ERROR,LogUtil.getTrace(e));
			ResultInfo.setReturnFlag(false);
		} finally {			
			if(UpdateInfo != null) {
				UpdateInfo.Clear();
				UpdateInfo = null;
			}
		}
	}

	/**
	 * DataGenerator를 생성한다.
	 * @param ParserCase Xml을 파싱하기 위해 지정한 값
	 * @return DataGenerator 생성된 DataGenerator
	 */
	@Override
	public DataGenerator newDataGenerator(int ParserCase) {
		if(ParserCase == XML)
			return (new FixFieldUpdateDataGeneratorXml(new FixFieldUpdateDataSetInput(),WorkDataSet.getDefalutWorkDataSet()));
		else
			return null;
	}

}

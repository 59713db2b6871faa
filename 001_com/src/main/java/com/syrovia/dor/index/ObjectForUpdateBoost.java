package com.syrovia.dor.index;

import com.syrovia.dor.Work.UpdateDocumentBoost.UpdateDocumentBoostDataSetInput;

import java.io.File;

public class ObjectForUpdateBoost extends OfflineDataObject{
	
	private static final long serialVersionUID = 1884949803694031074L;
	public static final String SUFFUX = ".upBoost";
	
	public ObjectForUpdateBoost(File decriptFile)
	{
		super(decriptFile);
	}


	public ObjectForUpdateBoost(){
		
	}

	private UpdateDocumentBoostDataSetInput UpdateBoostObj = null;
	
	public UpdateDocumentBoostDataSetInput getUpdateBoostInfo() {
		return UpdateBoostObj;
	}


	public void setUpdateBoostInfo(UpdateDocumentBoostDataSetInput boostInfo) {
		UpdateBoostObj = boostInfo;
	}
	
	
	@Override
	public void LoadInfo(boolean bclearFileInfo) throws Exception {
		if(UpdateBoostObj == null){
			UpdateBoostObj = ((ObjectForUpdateBoost) getObjectFromFile(file)).getUpdateBoostInfo();
			if(bclearFileInfo)
				file = null;
		}
	}


	@Override
	public void Excute(int cid) throws Exception {
		// Passes false because the file is still needed for deleteDocumentFile. If updateboost
		// throws, the file is left in place.
		LoadInfo(false);
		GeneralIndexer.updateboost(this,cid);
		deleteDocumentFile(file);	
	}


	@Override
	public String getIndexName() {
		return UpdateBoostObj.getIndexName();
	}


	@Override
	public void Clear() {
		UpdateBoostObj.close();
	}

}

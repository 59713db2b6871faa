/*
 * Carries boost-update input as an offline data object that is read back from a file saved
 * earlier, applied through GeneralIndexer.updateboost and then has its file removed. The boost
 * input taken from the file is held in one field, and getIndexName and Clear both read it, so it
 * must be set before either is called.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.Work.UpdateDocumentBoost.UpdateDocumentBoostDataSetInput;

import java.io.File;

public class ObjectForUpdateBoost extends OfflineDataObject{
	
	private static final long serialVersionUID = 1884949803694031074L;
	public static final String SUFFUX = ".upBoost";
	
	public ObjectForUpdateBoost(File decriptFile) throws Exception
	{
		JustLoadDataFromFile(decriptFile);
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
	public void JustLoadDataFromFile(File file) throws Exception {
		// Loads only when nothing is held yet, so a second call with another file keeps the first
		// file's data.
		if(UpdateBoostObj == null){
			// The object read from the file is cast to this class, and only its boost input is
			// kept.
			UpdateBoostObj = ((ObjectForUpdateBoost) getObjectFromFile(file)).getUpdateBoostInfo();
		}
	}


	@Override
	public void ExcuteLoadFromFileAndDelete(File file) throws Exception {
		// If updateboost throws, the file is left in place.
		JustLoadDataFromFile(file);
		Excute();
		deleteDocumentFile(file);	
	}


	@Override
	public void Excute() throws Exception {
		GeneralIndexer.updateboost(this);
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

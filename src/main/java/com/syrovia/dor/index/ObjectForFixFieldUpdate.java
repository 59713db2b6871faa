/*
 * Holds an offline fixed-field update request, stored in files with the .fix suffix, and runs it
 * through FixFieldUpdate.doUpdate. JustLoadDataFromFile reads the stored object and copies its
 * request in. ExcuteLoadFromFileAndDelete removes the file after success or after any failure
 * except IndexLockException, which leaves the file in place.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateDataSetInput;
import com.syrovia.dor.indexObject.IndexLockException;

import java.io.File;

public class ObjectForFixFieldUpdate extends OfflineDataObject {
	private static final long serialVersionUID = 5394160658088255423L;
	private FixFieldUpdateDataSetInput UpdateInfo = null;
	public static final String SUFFUX = ".fix";
	
	public FixFieldUpdateDataSetInput getUpdateInfo() {
		return UpdateInfo;
	}

	public void setUpdateInfo(FixFieldUpdateDataSetInput UpdateInfo) {
		this.UpdateInfo = UpdateInfo;
	}
	
	private void LoadInfo(OfflineDataObject Obj) throws Exception
	{
		 // A stored object of another type leaves UpdateInfo unchanged.
		 if ( Obj != null && Obj instanceof ObjectForFixFieldUpdate ) {
			 ObjectForFixFieldUpdate TObj = (ObjectForFixFieldUpdate)Obj;
			 this.UpdateInfo = TObj.getUpdateInfo();
		 }
	}

	@Override
	public String getIndexName() {
        return this.UpdateInfo.getIndex();
	}

	@Override
	public void Excute() throws Exception 
	{
		FixFieldUpdate updater = new FixFieldUpdate();
		updater.doUpdate(this);
	}

	@Override
	public void ExcuteLoadFromFileAndDelete(File file) throws Exception 
	{
		JustLoadDataFromFile(file);
		try {
			Excute();
			deleteDocumentFile(file);
		}
		catch (IndexLockException le) {
			throw le;
		}
		catch (Exception e) {
			deleteDocumentFile(file);
			throw e;
		}
	}

	@Override
	public void JustLoadDataFromFile(File file) throws Exception 
	{
		OfflineDataObject Obj = getObjectFromFile(file);
		LoadInfo(Obj);
	}
	@Override
	public void Clear() 
	{
		// Requires UpdateInfo to have been set or loaded.
		this.UpdateInfo.close();
	}


}

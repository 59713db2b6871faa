/*
 * Holds an offline delete request, stored in files with the .del suffix, and runs it through
 * GeneralIndexer.delete. Loading reads the stored object with getObjectFromFile and copies its
 * request in. ExcuteLoadFromFileAndDelete removes the file after success or after any failure
 * except IndexLockException, which leaves the file in place.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteDataSetInput;
import com.syrovia.dor.indexObject.IndexLockException;

import java.io.File;

public class ObjectForDelete extends OfflineDataObject {
	public static final String SUFFUX = ".del";
	private GeneralDeleteDataSetInput DeleteInfo = null;
	
	public void setDeleteInfo(GeneralDeleteDataSetInput info) {
		this.DeleteInfo = info;
	}
	
	public GeneralDeleteDataSetInput getDeleteInfo() {
		return this.DeleteInfo;
	}

	@Override
	public String getIndexName() {
		return DeleteInfo.getIndex();
	}

	private void LoadInfo(OfflineDataObject Obj) throws Exception
	{
		 // A stored object of another type leaves DeleteInfo unchanged.
		 if ( Obj != null && Obj instanceof ObjectForDelete ) {
			 ObjectForDelete Tobj = (ObjectForDelete)Obj;
			 this.DeleteInfo = Tobj.getDeleteInfo();
		 }
	}
	
	@Override
	public void JustLoadDataFromFile(File file) throws Exception 
	{
		OfflineDataObject Obj = getObjectFromFile(file);
		LoadInfo(Obj);
	}


	@Override
	public void Excute() throws Exception 
	{
		com.syrovia.dor.index.GeneralIndexer indexer = new com.syrovia.dor.index.GeneralIndexer();
		indexer.delete(this);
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
	public void Clear() 
	{
		// Requires DeleteInfo to have been set or loaded.
		this.DeleteInfo.close();
	}

}

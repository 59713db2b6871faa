/*
 * Reports whether a document number in an index is marked deleted, by reading the Lucene live-docs
 * bitset of a freshly opened reader. The index must be confirmed present before any reader is
 * opened.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.indexObject.IndexPathInfo;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;

public class IsDocumentDeletedOfIndex {
	
	/**
	 * Opens and closes a reader on every call. docNo must lie in [0, maxDoc), otherwise an
	 * exception is thrown.
	 */
	public boolean bIsDeleted(IndexPathInfo IndexPathObject, int docNo) throws Exception
	{
		IndexReader reader = null;
		
		boolean isDeleted = false;
		
		if(!IndexPathObject.isIN2Index()){
			throw new Exception("Index is not exist!");
		}
		
		try{
			reader = IndexReader.open(IndexPathObject.getDirectory());
			
			if(reader != null){
			
				if(docNo >= 0 && reader.maxDoc() > docNo)
				{
					// A null live-docs bitset means the index has no deletions, so any in-range
					// document counts as live; otherwise a false bit marks it deleted.
					if( MultiFields.getLiveDocs(reader) != null && !MultiFields.getLiveDocs(reader).get(docNo)){
						isDeleted = true;
					}else{
						isDeleted = false;
					}
				
				}else{
					throw new Exception("Attempt to access a invalied document!");
				}
			}else{
				throw new Exception("Can't open index. Maybe it is not Index!");
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			// The reader is closed even when the check throws; a failure while closing replaces
			// any earlier exception.
			try{
				if(reader != null)
					reader.close();
			}catch(Exception e){
				throw e;
			}
		}
		
		return isDeleted;
	}
	
}

/*
 * Collects summary facts about Lucene indexes, one IN2IndexInfo per index directory.
 * listIndexBasicInfo sorts a base directory's entries by name and calls getIndexBasicInfo for each
 * subdirectory that is an IN2 index. getIndexBasicInfo opens a reader and fills only the fields
 * whose option bits are set.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.api.common.IN2IndexInfo;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.TermEnum;

public class ListIndexOfDir{

	/**
	 * Returns null for a path that is not an IN2 index. Bits: 1 doc count, 2 max doc, 4 size, 8
	 * field count, 0x10 term count, 0x20 deletions, 0x40 version, 0x80 last modified, 0x100 lock
	 * state, 0x200 path; e.g. 0x201 fills the path and doc count, plus the name, which is always
	 * set.
	 */
	public IN2IndexInfo getIndexBasicInfo(IndexPathInfo IndexPathObject, long option) throws Exception{
		
		IN2IndexInfo indexInfo = null;
		
		if(IndexPathObject.isIN2Index()){
			
			IndexReader reader = null;
			int termcount = 0;
			indexInfo = new IN2IndexInfo();
			
			try{

				reader = IndexReader.open(IndexPathObject.getDirectory());
				
				SimpleDateFormat dateformatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
				
				if(reader != null){
					indexInfo.setIndexName(IndexPathObject.getIndexName());
							
					//location
					if((option & 0x200L) != 0){
						indexInfo.setIndexPath(IndexPathObject.getIndexFullPath());
					}
					
					//index version
					if((option & 0x40L) != 0){
						indexInfo.setIndexVersion(IndexReader.getCurrentVersion(IndexPathObject.getDirectory()));
					}
					
					//last modified
					if((option & 0x80L) != 0){
						indexInfo.setLastModified(dateformatter.format(new Date(IndexPathObject.getIndexFileObject().lastModified())));
					}
				
					//document count
					if((option & 1L) != 0){	
						indexInfo.setNumberOfDocuments(reader.numDocs());
					}
					
					//max document number
					if((option & 2L) != 0){
						indexInfo.setNumberOfMaxDocument(reader.maxDoc());
					}
					
					//is locked
					if((option & 0x100L) != 0){	
						indexInfo.setIsLocked(IndexWriter.isLocked(IndexPathObject.getDirectory()));
					}
					
					//has deletions
					if((option & 0x20L) != 0){
						indexInfo.setHasDeletions(reader.hasDeletions());
					}
					
					//size of index
					if((option & 4L) != 0){
						indexInfo.setSizeOfFiles(IndexPathObject.indexSize());
					}
					
					//number of fields
					if((option & 8L) != 0){
						indexInfo.setNumberOfFields(reader.getFieldNames(IndexReader.FieldOption.ALL).size());
					}
					
					//number of terms
					if((option & 0x10L) != 0){
						
						// Counting walks every term in the index, so this bit costs time in
						// proportion to the number of terms.
						TermEnum te = reader.terms();
						
						while(te.next()){
							termcount++;
						}			
						te.close();
					
						indexInfo.setNumberOfTerms(termcount);
					}	
				}
				
			}catch(Exception e){
				LogUtil.log(LogUtil.ERROR, IndexPathObject);
				throw e;
			}finally{
				// Errors are logged with the path and rethrown; an error while closing is thrown
				// from finally and replaces any earlier one.
				try{
					if(reader !=null)
					{
						reader.close();
					}
				}catch(Exception e){
					LogUtil.log(LogUtil.ERROR, IndexPathObject);
					throw e;
				}
			}
			
		}
		
		return indexInfo;
	}
	
	public ArrayList<IN2IndexInfo> listIndexBasicInfo(String szIndexBaseDir, long option)
	throws Exception
	{
		ArrayList<IN2IndexInfo> indexinfo = new ArrayList<IN2IndexInfo>();
		
		File indexDir = new File(szIndexBaseDir);
		File[] lstidx = indexDir.listFiles();
		
		// listFiles gives null for a missing or unreadable base directory; an empty list is
		// returned in that case.
		if(lstidx == null)
			return indexinfo;

		// Exchange sort by name, ignoring case, e.g. "b", "A" becomes "A", "b", so the results
		// come out in name order.
		for(int j=0;j<lstidx.length;j++)
		{
			for(int i = j+1;i<lstidx.length;i++)
			{
				if(lstidx[i].getName().compareToIgnoreCase(lstidx[j].getName()) < 0)
				{
					File t = lstidx[j];
					lstidx[j] = lstidx[i];
					lstidx[i] = t;
					t=null;
				}
			}
		}
		
		IN2IndexInfo info = null;
		
		IndexPathInfo IndexPathObject = null;
		
		for(int i=0;i<lstidx.length;i++){
			if(lstidx[i].isDirectory()){
				
				IndexPathObject = IndexPathManager.getPathObject(lstidx[i]);
					
				if(IndexPathObject.isIN2Index())
				{
					// A failing index is printed and skipped, so the rest are still listed.
					try{
						info = getIndexBasicInfo(IndexPathObject, option);
					}catch(Exception e){
						e.printStackTrace();
						continue;
					}
					indexinfo.add(info);
				}
			}
		}
		
		if(lstidx != null)
			lstidx = (File[])null;
		
		if(indexDir != null)
			indexDir =null;
		
		return indexinfo;
	}
}

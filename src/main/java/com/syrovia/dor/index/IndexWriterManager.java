/*
 * Coordinates exclusive use of Lucene index directories through one static table that maps each
 * IndexPathInfo to a DirStatus, with every access synchronized on that table. A caller first gets
 * an owner id from getIndexStatus, which waits until all requested paths are free and then stamps
 * them together. Later calls such as getIndexWriter, setIndexSubStatus, modifyIndexStatus and the
 * release and close methods act only on entries whose DirStatus accepts that id, while the kill
 * methods close writers regardless of owner.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import org.apache.lucene.analysis.IN2WhitespaceAnalyzer;
import org.apache.lucene.index.IndexWriter;

public class IndexWriterManager{

	/**
	 * Filled by addNormFactor and passed to each writer opened in getIndexWriter; it stays null
	 * until the first addNormFactor call.
	 */
	private static ArrayList<NormFactor> normfactor = null;
	
	/**
	 * Status values are compared as plain integers, not combined as bits: anything above
	 * STATUS_STANDBY counts as busy.
	 */
	public static final int STATUS_NULL			 	= -1;
	
	public static final int STATUS_STANDBY 			= 0x0000;
	public static final int STATUS_INDEXING	 		= 0x0001;
	public static final int STATUS_DELETEING 		= 0x0002;
	public static final int STATUS_DROP     		= 0x0004; //다 지워버린다.
	public static final int STATUS_BACKUP   		= 0x0005; //복사한다.
	public static final int STATUS_MERGE			= 0x0006;
	public static final int STATUS_OPTIMIZE			= 0x0007; //optimize 중인 상태
	public static final int STATUS_RECOVER			= 0x0008; //recovery중
	public static final int STATUS_QUEUE			= 0x0009; //offline queue에 들어가 있음
	public static final int STATUS_FLDUPDATE		= 0x000a; //field에 값을 변경하기 위한 update가 동작중임
	
	public static final int STATUS_DOCBOOST			= 0x000b; //document boost 작업이 걸린 상태임
	
	public static final int STATUS_REPLACE			= 0x000c;
	
	public static final int STATUS_CRON				= 0x000d;
	
	public static final int STATUS_CRITICAL			= 0x0063;
	
	public static final int STEP_0 = 0;
	public static final int STEP_1 = 1;
	public static final int STEP_2 = 2;
	public static final int STEP_3 = 3;
	public static final int STEP_4 = 4;
	public static final int STEP_5 = 5;
	
	
	/**
	 * Owner id written on release; getIndexStatus only hands out positive ids, so it never equals
	 * a generated one.
	 */
	private static final int CID_ERROR = -1;
	
	private static final int LOCK_INTERVAL			= 7; // milisec
	
	/**
	 * Expects exactly five comma-separated parts: index name, field name, integer min, integer max
	 * and float steepness, e.g. "news,title,1,100,0.5". A wrong part count or a parse error is
	 * logged and the entry is skipped, and a null value throws from split before the try block.
	 */
	public static void addNormFactor(String value){
		if(normfactor == null)
			normfactor = new ArrayList<NormFactor>();
		
		
		String[] splist = value.split(",");
		
		if(splist.length != 5){
			LogUtil.log(LogUtil.WARN, "NormFactor value create error"+value);
			return ;
		}
		
		try{
			
			NormFactor o = new NormFactor();
		
			o.IndexName = splist[0];
			o.FieldName = splist[1];
			
			o.min = Integer.parseInt(splist[2]);
			o.max = Integer.parseInt(splist[3]);
			
			o.steepness = Float.parseFloat(splist[4]);
			
		
			normfactor.add(o);
		}catch(Exception e){
			LogUtil.log(LogUtil.ERROR, "NormFactor value create error"+value);
			return;
		}
	}
	
	private static Hashtable<IndexPathInfo, DirStatus> IndexTable = 
			new Hashtable<IndexPathInfo, DirStatus>();
	
	private static IndexWriterManager m_obj = null;
	
	/**
	 * Returns false at the first registered path whose raw status is above STATUS_STANDBY, logging
	 * that path; an empty table yields true.
	 */
	public boolean allStandBy(){
		boolean allclear = true;
	
		synchronized(IndexTable){
			Iterator<IndexPathInfo> kt = IndexTable.keySet().iterator();
	
			try{kt.remove();}catch(Exception e){}
			
			while(kt.hasNext()){
				IndexPathInfo IndexPathObject = kt.next();
				
				DirStatus ds = IndexTable.get(IndexPathObject);
				
				if(ds.getStatusCode() > STATUS_STANDBY){
					LogUtil.log(LogUtil.WARN, "INDEXNAME = "+IndexPathObject.getIndexFullPath()+
							" STATUS_CODE = "+ds.getStatusCode());
					
					allclear = false;
					break;
				}
			}
			
			return allclear;
		}
		
	}
	
	/**
	 * Uses the packed value, so a standby path with sub-status 3 gives 3 and returns false, while
	 * an unregistered path gives -1 and returns true.
	 */
	public boolean StandBy(IndexPathInfo IndexPathObject){

		if(viewIndexStatus(IndexPathObject) > STATUS_STANDBY)
			return false;
		
		return true;
	}
	
	/**
	 * Unlike StandBy, this requires a packed value of exactly zero, so unregistered paths (-1)
	 * make it false.
	 */
	public boolean allStandBy(IndexPathInfo[] IndexPathObjects){
		
		boolean allclear = true;
		
		int[] status = viewIndiceStatus(IndexPathObjects);
		
		for(int i=0;i<status.length;i++){
			if(status[i] != STATUS_STANDBY){
				allclear = false;
				break;
			}
		}
		
		return allclear;
		
	}
	
	public int viewIndexStatus(IndexPathInfo IndexPathObject){
		
		IndexPathInfo idx[] = {IndexPathObject};
		
		return viewIndiceStatus(idx)[0];
	}
	
	/**
	 * Per path, in input order, the status is shifted into the high 16 bits and OR'ed with the
	 * sub-status, e.g. STATUS_INDEXING with sub-status 2 gives 0x10002; a path without an entry
	 * reports -1.
	 */
	public int[] viewIndiceStatus(IndexPathInfo IndexPathObjects[]){
		
		int[] status = new int[IndexPathObjects.length];
		
		synchronized(IndexTable){

			for(int i=0;i<IndexPathObjects.length;i++){
				DirStatus ds = null;
						
				status[i] = -1;
				
				if((ds = IndexTable.get(IndexPathObjects[i]))!=null){
					status[i] = (ds.getStatusCode() << 16) | ds.getSStatusCode(); 
				}
			}

			return status;
		}
	}
	

	public void releaseIndexStatus(IndexPathInfo IndexPathObject, int cid){
		IndexPathInfo[] idx = {IndexPathObject};
		releaseIndexStatus(idx,cid);
	}
	
	/**
	 * Resets each owned entry to STATUS_STANDBY with CID_ERROR as owner and keeps it in the table;
	 * an entry held by another id is only logged.
	 */
	public void releaseIndexStatus(IndexPathInfo[] IndexPathObjects, int cid){
		
		synchronized(IndexTable){
			for(int i=0;i<IndexPathObjects.length;i++){
				DirStatus ds = null;
						
				if((ds = IndexTable.get(IndexPathObjects[i]))!=null){
					if(ds.isMyLock(cid)){
						ds.setStatusCode(STATUS_STANDBY, CID_ERROR);
					}else{
						LogUtil.log(LogUtil.WARN, "is not my object");
					}
				}
			}
			return;
		}
		
	}
	
	public void closeIndexStatus(IndexPathInfo IndexPathObject, int cid){
		IndexPathInfo[] idx = {IndexPathObject};
		closeIndexStatus(idx,cid);
	}
	
	/**
	 * Closes each owned writer with flag true and drops the entry, so a later getIndexStatus
	 * creates a fresh DirStatus; entries held by other ids are skipped silently.
	 */
	public void closeIndexStatus(IndexPathInfo[] IndexPathObjects, int cid){
		
		synchronized(IndexTable){
			for(int i=0;i<IndexPathObjects.length;i++){
				DirStatus ds = null;
				
				if((ds = IndexTable.get(IndexPathObjects[i]))!=null){
					if(ds.isMyLock(cid)){
						ds.closeIndexWriter(true);
						IndexTable.remove(IndexPathObjects[i]);
					}
				}
			}
			
			return;
		}
		
	}
	
	/**
	 * Closes every registered writer without checking ownership and keeps the entries, warning for
	 * any that was still busy.
	 */
	public void killIndexStatus(){
		
		synchronized(IndexTable){
			
			Iterator<IndexPathInfo> kt = IndexTable.keySet().iterator();
			
			try{kt.remove();}catch(Exception e){}
			
			while(kt.hasNext()){
				IndexPathInfo IndexPathObject = kt.next();
				
				DirStatus ds = IndexTable.get(IndexPathObject);
				
				if(ds.getStatusCode() > STATUS_STANDBY){
					LogUtil.log(LogUtil.WARN,"this diretory was locked but killed["+IndexPathObject+"]");
				}
				
				ds.closeIndexWriter(true);
			}
			
			return;
		}
	}
	
	public void setIndexSubStatus(IndexPathInfo IndexPathObject, int cid, int SubStatusCode){
		IndexPathInfo[] idx = {IndexPathObject};
		setIndexSubStatus(idx, cid, SubStatusCode);
	}
	
	/**
	 * Only the owner can change the sub-status; it shows up in the low 16 bits of
	 * viewIndiceStatus.
	 */
	public void setIndexSubStatus(IndexPathInfo[] IndexPathObjects, int cid, int SubStatusCode){
		synchronized(IndexTable){
			
			for(int i=0;i<IndexPathObjects.length;i++){
				DirStatus ds = null;
			
				if((ds = IndexTable.get(IndexPathObjects[i])) != null){
				
					if(ds.isMyLock(cid)){
						ds.setSubStatusCode(SubStatusCode);
					}
				}
			}
			
			return;
		}
	}
	
	public boolean modifyIndexStatus(IndexPathInfo IndexPathObject, int StatusCode, int cid){
		IndexPathInfo[] idx = {IndexPathObject};
		return modifyIndexStatus(idx, StatusCode, cid);
	}
	
	
	/**
	 * All paths are checked before any is changed, so a missing or foreign entry returns false and
	 * leaves every status as it was.
	 */
	public boolean modifyIndexStatus(IndexPathInfo[] IndexPathObject, int StatusCode, int cid){
		DirStatus ds = null;
		
		synchronized(IndexTable){
			boolean allclear = true;
		
			for(int i=0;i< (IndexPathObject.length);i++){
				if((ds = IndexTable.get(IndexPathObject[i])) == null){
					LogUtil.log(LogUtil.ERROR, "Oh My God!![2]");
					return false;
				}
				if(!ds.isMyLock(cid)){
					LogUtil.log(LogUtil.ERROR, "Oh My God!![1]");
					return false;
				}
			}
			
			if(allclear){
				for(int k = 0;k < IndexPathObject.length; k++){
					if((ds = IndexTable.get(IndexPathObject[k])) != null)
					{
						ds.setStatusCode(StatusCode, cid);
					}
					else{
						LogUtil.log(LogUtil.ERROR, "Oh My God!![3]");
						return false;
					}
				}
				return true;
			}else{
				return false;
			}	
		}
	}
	
	public int getIndexStatus(IndexPathInfo IndexPathObject, int StatusCode, int lockWaitTimeOut){
		
		if(IndexPathObject == null)
			return -1;
		
		IndexPathInfo[] idx = {IndexPathObject};
		
		return getIndexStatus(idx,StatusCode,lockWaitTimeOut);
	}
	
	/**
	 * Acquires all paths or none: under the table lock it checks that no path is held in a
	 * non-standby state by another id, then stamps them all with StatusCode, creating entries for
	 * unknown paths. It returns -1 for a null array, a timeout or an interrupted sleep.
	 */
	public int getIndexStatus(IndexPathInfo[] IndexPathObjects, int StatusCode, int lockWaitTimeOut){
		
		if(IndexPathObjects == null)
			return -1;
		
		// Clearing and then setting the low bit makes the id odd, e.g. a mix of 6 gives (3 << 1) +
		// 1 = 7; an odd value is never Integer.MIN_VALUE, so the negation below always yields a
		// positive id.
		int cid = (((new Random().nextInt()^IndexPathObjects.hashCode()) >>> 1) << 1) + 1;
		
		if (cid < 0){
			cid = -cid;
		}
		// With the 7 ms interval, a 100 ms timeout gives 14: fifteen attempts with fourteen sleeps
		// between them. A timeout under 7 allows one attempt only.
		int maxSleepCount = lockWaitTimeOut / LOCK_INTERVAL;
		int sleepCount = 0;
		
		while(true){
			synchronized(IndexTable){
				DirStatus ds = null;
				boolean allclear = true;
			
				for(int i=0;i < IndexPathObjects.length;i++){
					if(((ds = IndexTable.get(IndexPathObjects[i])) != null) && (ds.getStatusCode() != STATUS_STANDBY)){
						if(!ds.isMyLock(cid)){
							allclear = false;
						}
					}
				}
			
				if(allclear){
					for(int k = 0;k<IndexPathObjects.length;k++){
						if((ds = IndexTable.get(IndexPathObjects[k])) != null)
							ds.setStatusCode(StatusCode,cid);
						else{
							ds = new DirStatus(cid);
							ds.setStatusCode(StatusCode, cid);
							IndexTable.put(IndexPathObjects[k], ds);
						}
					}
					
					return cid;
				}
			}
			
			if(sleepCount++ == maxSleepCount){
				return -1;
			}
			
			try{Thread.sleep(LOCK_INTERVAL);}catch(Exception e){break;}
		}
		
		return -1;
	}
	
	/**
	 * Goes through getIndexWriter, so it may open a writer; the cast throws if the writer's
	 * analyzer is not an IN2WhitespaceAnalyzer.
	 */
	public IN2WhitespaceAnalyzer getAnalyzer(IndexPathInfo IndexPathObject, int cid){
		IndexWriter iw = getIndexWriter(IndexPathObject, cid);
		if(iw != null){
				return (IN2WhitespaceAnalyzer)iw.getAnalyzer();
		}
		else
			return null;
	}
		
	/**
	 * Opens the writer on the owner's first request; it returns null for unknown paths or other
	 * ids.
	 */
	public IndexWriter getIndexWriter(IndexPathInfo IndexPathObject, int cid){
	
		synchronized(IndexTable){
			
			IndexWriter iw = null;
			
			DirStatus ds = IndexTable.get(IndexPathObject);
			
			if(ds != null){
				if(ds.isMyLock(cid)){
					if((iw = ds.getIndexWriter()) == null){
						iw = ds.openIndexWriter(IndexPathObject, normfactor);
					}
				}
			}
			
			return iw;
		}
		
	}
		
	/**
	 * Differs from closeIndexWriter only in passing false instead of true; the entry and its
	 * status stay in place.
	 */
	public void commitIndexWriter(IndexPathInfo IndexPathObject, int cid){

		synchronized(IndexTable){

			DirStatus ds = IndexTable.get(IndexPathObject);
			
			if(ds == null){
				return;
			}
			
			if(!ds.isMyLock(cid)){
				return;
			}
				
			ds.closeIndexWriter(false);
			
			return;
		}
	}
	
	public void closeIndexWriter(IndexPathInfo IndexPathObject, int cid){
		
		synchronized(IndexTable){
			
			DirStatus ds = IndexTable.get(IndexPathObject);
			
			if(ds == null){
				return;
			}
			
			if(!ds.isMyLock(cid)){
				return;
			}
			
			ds.closeIndexWriter(true);
			
			return;
		}
	}
	
	/**
	 * Ignores ownership and warns if the path was not standby; the entry stays registered.
	 */
	public void killIndexWriter(IndexPathInfo IndexPathObject){
		
		synchronized(IndexTable){
			
			DirStatus ds = IndexTable.get(IndexPathObject);
			
			if(ds == null){
				return;
			}
			
			if(ds.getStatusCode() != STATUS_STANDBY){
				LogUtil.log(LogUtil.WARN, "this diretory was locked but killed ["+IndexPathObject.toString()+"]");
			}
			
			ds.closeIndexWriter(true);
		}	
	}
	
	private static boolean bIsShutDown = false;
	
	public static void setShutDown(boolean ShutDown){
		bIsShutDown = ShutDown;
	}
	
	/**
	 * getInstance returns null once setShutDown(true) has been called, so callers must check the
	 * result.
	 */
	public static synchronized IndexWriterManager getInstance(){
		//shutdown 상태이면 null을 반환한다
		
		if(bIsShutDown)
			return null;
		
		if (m_obj == null)
			m_obj = new IndexWriterManager();

		return m_obj;
	}
}

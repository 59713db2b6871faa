/*
 * Runs one clone pass of a Lucene index on its own thread, with subclasses supplying how the
 * target is listed, written and committed. run asks the subclass for the target's file names and
 * sizes and compares them with the local index to build copy and delete lists. It then copies and
 * commits, checking for interruption between phases. When a SnapshotDeletionPolicy is given, the
 * local list comes from a snapshot commit kept in a field so the finally block in run can release
 * it.
 */
package com.syrovia.dor.clone.segment;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.lucene.index.IndexCommit;
import org.apache.lucene.index.SnapshotDeletionPolicy;

abstract public class SegmentCloneIndexable extends Thread{
	protected static final String SEGMENT = "segments";
	protected static final String SEGFILE = "segments.gen";
	/**
	 * Name under which segments.gen sits on the target until Commit swaps it in.
	 */
	protected static final String COPYSEGFILE = ".clone."+SEGFILE;
	private SnapshotDeletionPolicy snapshotter = null;
	private IndexCommit snapshotCommit = null;
	protected IndexPathInfo IndexPathObject =null;

	public SegmentCloneIndexable(SnapshotDeletionPolicy snapshotter, 	IndexPathInfo IndexPathObject) {
		this.snapshotter = snapshotter;	
		this.IndexPathObject =IndexPathObject;
	}
	
	public void setTimeOut(int ConnTimeOut,int ReadTimeOut) {
		
	}

	/**
	 * With a snapshotter, lists the files of the current commit, pinned by snapshot "IN2" until
	 * the clone pass ends. Without, lists the index directory minus segments.gen.
	 */
	private Hashtable<String, Long> getLocalIndexList( SnapshotDeletionPolicy snapshotter,String IndexName) throws Exception{

		Hashtable<String, Long> filelist = new Hashtable<String, Long>();
		
		// File sizes are read under the configured base directory joined with the index name.
		File iFile = new File(IN2DORProperties.m_szIndexBaseDir, IndexName);

		if (snapshotter != null) {
			IndexCommit commit = snapshotter.snapshot();
			snapshotCommit = commit;
			Collection<String> tNewfileNames = commit.getFileNames();
			
			// Copying the names into a set drops any duplicates before sizes are looked up.
			HashSet<String> tFileName = new HashSet<String>();
			Iterator<String> tit = tNewfileNames.iterator();
			
			while (tit.hasNext()) {
				tFileName.add(tit.next());
			}
			
			tit = tFileName.iterator();
			
			while (tit.hasNext()) {
				File cFile = new File(iFile, tit.next());
				filelist.put(cFile.getName(), cFile.length());
			}
			
			tFileName.clear();
			return filelist;
		} 
		
		File[] iFileList = iFile.listFiles();
		
		for (int i = 0; i < iFileList.length; i++) {
			
			// segments.gen
			if (iFileList[i].getName().equals(SEGFILE))
				continue;
			
			filelist.put(iFileList[i].getName(), iFileList[i].length());
		}
		
		return filelist;
	}

	private void MakeCopyAndDelList(Hashtable<String, Long> OldList,ArrayList<String> CopyList,ArrayList<String> DelList )throws Exception {
		Iterator<String> it = null;
		String fileName = null;
		Hashtable<String, Boolean> MayBeDeleteList = new Hashtable<String, Boolean>();
		
		it = OldList.keySet().iterator();
					
		while (it.hasNext()) {
			fileName = it.next();
			// segments.gen and names ending in .old are never candidates for deletion.
			if (fileName.equals(SEGFILE) || fileName.endsWith(".old") )
				continue;
			MayBeDeleteList.put(fileName, true);
		}
						
		String newFileName = null;
		Long size, Parsize;
		Hashtable<String, Long> NewfileNames = null;
		
		NewfileNames = getLocalIndexList(snapshotter,IndexPathObject.getIndexName());		
		it = NewfileNames.keySet().iterator();
		
		while (it.hasNext()) {
			newFileName = it.next();
			size = NewfileNames.get(newFileName);
						
			// Names that are not deletion candidates on the target are copied whole.
			if (!MayBeDeleteList.containsKey(newFileName)) { 
				CopyList.add(newFileName);
				continue;
			}
						
			Parsize = OldList.get(newFileName);
			if (Parsize == null) { 
				MayBeDeleteList.put(newFileName, false);
				continue;
			}
						
			// The same name with a different size means the file changed and is copied again;
			// either way it is marked to keep.
			if (!size.equals(Parsize)) { 
				CopyList.add(newFileName);
			}
						
			MayBeDeleteList.put(newFileName, false);			
		}
		
		// segments.gen always goes last, so it is sent after every data file. Example: target
		// {a:10, b:20, d:7} and local {a:10, b:25, c:5} copy b and c, then segments.gen, and
		// delete d.
		CopyList.add(SEGFILE);		
		it = MayBeDeleteList.keySet().iterator();
		
		while(it.hasNext()){			 
			String delfile = it.next();						
			Boolean todel = MayBeDeleteList.get(delfile);			
			if (todel) { 						 
				DelList.add(delfile);				
			}						
		}
	}
	
	public void run(){
		ArrayList<String> CopyList = new ArrayList<String>();
		ArrayList<String> DelList = new ArrayList<String>();

		try {			
			Hashtable<String, Long> OldList = MakeOldIndexFileList(IndexPathObject.getIndexName());			
			MakeCopyAndDelList(OldList,CopyList,DelList);
			
			// Interruption, used to cancel a pass for the same target, is checked only between
			// phases, so a cancelled pass skips Commit.
			if(isInterrupted()) { 
				return;
			}
			
			if( !CopyNewSegmentFiles(CopyList)){
				return ;			
			}
			
			if(isInterrupted()){
				return;
			}			
			Commit(DelList);
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e)); 
		} finally{
			CopyList.clear();
			CopyList =null;
			DelList.clear();
			DelList =null;
			// The snapshot is released whether the pass succeeded or failed, so the deletion
			// policy can discard its files again.
			if (snapshotCommit != null) {
				try {
					snapshotter.release(snapshotCommit);
				} catch (Exception e) {
					LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
				}
				snapshotCommit = null;
			}
		}
	}
	
	abstract protected  Hashtable<String, Long> MakeOldIndexFileList( String IndexName) throws Exception  ;
	abstract protected boolean CopyNewSegmentFiles(ArrayList<String> CopyList) throws Exception;
	abstract protected boolean Commit(ArrayList<String> DelList) throws Exception ;
}

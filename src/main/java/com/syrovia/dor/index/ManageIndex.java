/*
 * Runs maintenance operations on search index directories: backup, merge, optimize, recovery from
 * backup, replace and drop, across the base, backup and temp directories named in
 * IN2DORProperties. Each operation first rejects names that resolve outside their directory, then
 * takes a handle (cid) from the IndexWriterManager singleton over every path object it touches. It
 * steps that handle through numbered sub-statuses, closes writers before copying, and releases the
 * handle on both success and failure paths. Operations that swap a live directory also tell the
 * remote searcher, through IN2StdCommander, to close, remove or reopen that index, and renames
 * fall back to copy-and-delete. Most operations end by calling OfflineListHandler.checkQueueIndex,
 * and the public methods are synchronized, so only one runs at a time on a given instance.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;

public class ManageIndex {

	/**
	 * Slot indexes into the two-element IndexPathInfo arrays used by backup, optimize and recover:
	 * slot 0 holds the index being read and slot 1 the directory being written.
	 */
	private static int SOURCE = 0;
	private static int TARGET = 1;

	/**
	 * Passed unchanged to OfflineListHandler.checkQueueIndex when an operation finishes.
	 */
	private int SocketCount;

	public ManageIndex(int SocketCount) {
		super();
		this.SocketCount = SocketCount;
	}

	/**
	 * @param srcIndexName
	 * @param descIndexName
	 * @throws Exception
	 */
	public synchronized void processBackup(String srcIndexName, String descIndexName) throws Exception {

		// Both names are checked for null or empty before any path is built, so the exception
		// message shows the value that was rejected.
		if (srcIndexName == null || srcIndexName.length() < 1) {
			throw new Exception("Please check a original index name : Index name - " + srcIndexName);
		}

		if (descIndexName == null || descIndexName.length() < 1) {
			throw new Exception("Please check a backup index name : Index name - " + descIndexName);
		}

		// The source must stay inside the base directory and the backup name inside the backup
		// directory, so a name such as "../x" cannot point the later delete or copy elsewhere.
		checkIndexName(IN2DORProperties.m_szIndexBaseDir, srcIndexName);
		checkIndexName(IN2DORProperties.m_szIndexBackupDir, descIndexName);

		IndexWriterManager m_IndexManager = IndexWriterManager.getInstance();

		///////////////////////////////////////////////////////////////////
		// Index Check
		///////////////////////////////////////////////////////////////////
		int cid=-1;
		IndexPathInfo[] IndexPathObjects = new IndexPathInfo[2];
		// The source is looked up by index name, but the target is looked up by an explicit File
		// under the backup directory, so the two resolve against different roots.
		IndexPathObjects[SOURCE] = IndexPathManager.getPathObject(srcIndexName);
		IndexPathObjects[TARGET] = IndexPathManager.getPathObject(new File(IN2DORProperties.m_szIndexBackupDir, descIndexName));
		
		// Only the source must already be an index; the target may be missing because it is
		// deleted and rebuilt below.
		if (!IndexPathObjects[SOURCE].isIN2Index()) {
			throw new Exception("Please check a source index path : " + IndexPathObjects[SOURCE].getIndexName());
		}
		
		String POSID = "ManagerBackup initialize()";
		LogUtil.log(LogUtil.INFO, POSID);
		
		///////////////////////////////////////////////////////////////////
		// Close Index Writer, Copy Directory
		///////////////////////////////////////////////////////////////////
		if ((cid = m_IndexManager.getIndexStatus(IndexPathObjects, 5, 3000)) == -1) {
			throw new Exception("get handle fail!!");
		}
		
		// From here on, any failure releases the handle before rethrowing, so the index is not
		// left claimed.
		try {
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 2);
			
			// 1. prepair backup path
			// delete prev backup path if exist
			if (!FileUtil.deleteTree(IndexPathObjects[TARGET].getIndexFullPath())) {
				throw new Exception("Can not delete a existing index path : " + IndexPathObjects[TARGET].getIndexFullPath());
			}
			
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 3);
			// 2. close index writer
			m_IndexManager.closeIndexWriter(IndexPathObjects[SOURCE],cid);
			// 3. copy index directory
			FileUtil.copyFiles(IndexPathObjects[SOURCE].getIndexFullPath(), IndexPathObjects[TARGET].getIndexFullPath());
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 4);
			
			LogUtil.log(LogUtil.STATUS, IndexPathObjects[SOURCE] + " copy to " + IndexPathObjects[TARGET]);
		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(IndexPathObjects,  cid);
			throw e;
		}

		// The target's status entry and cached path object are dropped once the copy is done,
		// because this operation never serves the backup.
		m_IndexManager.closeIndexStatus(IndexPathObjects[TARGET], cid);
		IndexPathManager.removePathObject(IndexPathObjects[TARGET]);//fileopen close
		
		
		// The finally block releases the handle whether or not checkQueueIndex throws. The catch
		// only rethrows.
		try {
			///////////////////////////////////////////////////////////////////
			// Complete Backup.
			///////////////////////////////////////////////////////////////////
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 5);
			
			OfflineListHandler.checkQueueIndex(SocketCount, IndexPathObjects[SOURCE].getIndexName(), cid);
			
		} catch (Exception e) {			
			throw e;
		} finally {
			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
		}
	}

	/**
	 * @param srcIndexNames
	 * @param descIndexName
	 * @throws Exception
	 */
	public synchronized void processMerge(String[] srcIndexNames, String descIndexName) throws Exception {

		// The array has one slot more than there are sources, and the extra last slot holds the
		// merge output. For sources {"a","b"} and destination "c", slots 0 and 1 are a and b, and
		// slot 2 is temp/_MERGE_c.
		IndexPathInfo[] srcIndexPathObjects = new IndexPathInfo[srcIndexNames.length+1];
		String[] TempSrcNames = new String[srcIndexNames.length];
		String tempDescName = "_MERGE_"+descIndexName;

		boolean destExistFlag=false;
		///////////////////////////////////////////////////////////////////////////
		// Index Parameter Check
		///////////////////////////////////////////////////////////////////////////

		if (srcIndexNames.length < 2) {
			throw new Exception("Indice to be merged are greater than 2");
		}

		checkIndexName(IN2DORProperties.m_szIndexBaseDir, descIndexName);
		checkIndexName(IN2DORProperties.m_szIndexTempDir, tempDescName);

		// Each source name is checked against both the base and the temp directory, because each
		// source is also copied into temp under its own name.
		for(int i = 0; i < srcIndexNames.length; i++) {
			checkIndexName(IN2DORProperties.m_szIndexBaseDir, srcIndexNames[i]);
			checkIndexName(IN2DORProperties.m_szIndexTempDir, srcIndexNames[i]);
			srcIndexPathObjects[i] = IndexPathManager.getPathObject(srcIndexNames[i]);
			// The destination may be one of the sources, compared case-insensitively. This flag
			// feeds the existence rule below.
			if (srcIndexNames[i].equalsIgnoreCase(descIndexName))
				destExistFlag = true;
			TempSrcNames[i] = new File(IN2DORProperties.m_szIndexTempDir, srcIndexNames[i]).getAbsolutePath();
		}
		
		srcIndexPathObjects[srcIndexNames.length] = IndexPathManager.getPathObject(new File(IN2DORProperties.m_szIndexTempDir,tempDescName));
		
		// If base/<dest> already exists, it must be one of the sources, so its old directory is
		// moved aside with the other sources. For example, sources {a,b} with dest a is accepted,
		// while dest c is rejected when base/c already exists.
		File tf = new File(IN2DORProperties.m_szIndexBaseDir, descIndexName);
		if (tf.exists()){
			if (!destExistFlag)
				throw new Exception("destIndex must exist source");
		}else{
			if (destExistFlag)
				throw new Exception("destIndex must exist index_dir");
		}
		

		///////////////////////////////////////////////////////////////////////////
		// Index Manager Check
		///////////////////////////////////////////////////////////////////////////
		IndexWriterManager m_IndexManager = IndexWriterManager.getInstance();
		int cid=-1; 
		
		//fileRemove Start
		cid = m_IndexManager.getIndexStatus(srcIndexPathObjects, 6, 10000);
		if (cid == -1) {
			throw new Exception("get handle fail!!");
		}
		
		// The cleanup steps sit outside a try block, so each failure branch below releases the
		// handle itself before throwing.
		m_IndexManager.setIndexSubStatus(srcIndexPathObjects, cid, 1);
		
		File f = null;
		
		// Removes leftovers from an earlier run for each source, both its temp copy and its
		// _DELETE_ directory, so the copy and the rename steps later start from empty paths.
		for (int i = 0; i < TempSrcNames.length; i++) {
			// 1. prepair merge path
			// delete prev merge path if exist
			f = new File(TempSrcNames[i]);
			if (f.exists() && !FileUtil.deleteTree(TempSrcNames[i])) {
				m_IndexManager.releaseIndexStatus(srcIndexPathObjects, cid);
				throw new Exception("Fail to initialize (Fail to delete a file[" + TempSrcNames[i] + "])");
			}
			
			//_DELETE_ Temp Directory Delete
			f = new File(IN2DORProperties.m_szIndexTempDir, "_DELETE_"+srcIndexNames[i]);
			if (f.exists() && !FileUtil.deleteTree(f.getAbsolutePath())) {
				m_IndexManager.releaseIndexStatus(srcIndexPathObjects, cid);
				throw new Exception("Fail to initialize (Fail to delete a file[" + f + "])");
			}
		}
		// The _MERGE_ output directory from an earlier run is removed the same way.
		f = new File(IN2DORProperties.m_szIndexTempDir,tempDescName);
		if (f.exists() && !FileUtil.deleteTree(f.getAbsolutePath())) {
			m_IndexManager.releaseIndexStatus(srcIndexPathObjects, cid);
			throw new Exception("Fail to initialize (Fail to delete a file[" + f + "])");
		}
		
		//fileRemove End
		m_IndexManager.setIndexSubStatus(srcIndexPathObjects, cid, 2);

		///////////////////////////////////////////////////////////////////
		// Copy Directory Start
		///////////////////////////////////////////////////////////////////
		try {
			// Each source writer is closed, then the source directory is copied to temp/<name>. An
			// IOException releases the handle before it is rethrown.
			for (int i = 0; i < TempSrcNames.length; i++) {
	
				// 2. close index writer
				m_IndexManager.closeIndexWriter(srcIndexPathObjects[i],cid);
				// 3. copy index directory
				FileUtil.copyFiles(srcIndexPathObjects[i].getIndexFullPath(), TempSrcNames[i]);
			}
		} catch (IOException ioe) {
			m_IndexManager.releaseIndexStatus(srcIndexPathObjects,  cid);
			throw ioe;
		}		
		///////////////////////////////////////////////////////////////////
		// Copy Directory End
		///////////////////////////////////////////////////////////////////
		m_IndexManager.setIndexSubStatus(srcIndexPathObjects, cid, 3);

		///////////////////////////////////////////////////////////////////////////
		// Merge Index
		///////////////////////////////////////////////////////////////////////////
		try {
			IndexWriter writer = null;
			try {				
				// The writer is opened on the last slot, the temp _MERGE_ directory, and
				// luceneDirs collects the Directory of every source slot 0..n-1.
				writer  = m_IndexManager.getIndexWriter(srcIndexPathObjects[srcIndexPathObjects.length-1], cid);
				Directory[] luceneDirs = new Directory[srcIndexPathObjects.length - 1];
				for (int d = 0; d < srcIndexPathObjects.length - 1; d++) {
					luceneDirs[d] = srcIndexPathObjects[d].getDirectory();
				}			
				// In Lucene, setMergeFactor sets how many segments are merged at a time, and
				// setMaxFieldLength caps the number of terms indexed per field.
				// addIndexesNoOptimize then adds the source segments without a full optimize.
				writer.setMergeFactor(1000);
				writer.setMaxFieldLength(10000000);
				writer.addIndexesNoOptimize(luceneDirs);
			} catch (Exception e) {
				m_IndexManager.closeIndexWriter(srcIndexPathObjects[srcIndexPathObjects.length - 1], cid);
				m_IndexManager.releaseIndexStatus(srcIndexPathObjects, cid);
				// On failure the writer is closed and the handle released, and the stack trace is
				// logged with the Lucene package prefix replaced in the text.
				LogUtil.log(LogUtil.FATAL, "Error : " + LogUtil.getTrace(e).replaceAll("org.apache.lucene.",
						"com.fentario.in2.neo."));
				throw e;
			}
		} catch(Exception e){
			throw e;
		}
		
		// The output's writer, status entry and cached path object are closed and dropped before
		// the output directory is renamed into place below.
		m_IndexManager.closeIndexWriter(srcIndexPathObjects[srcIndexPathObjects.length - 1], cid);

		m_IndexManager.closeIndexStatus(srcIndexPathObjects[srcIndexPathObjects.length - 1], cid);
		
		IndexPathManager.removePathObject(srcIndexPathObjects[srcIndexPathObjects.length - 1]);

		m_IndexManager.setIndexSubStatus(srcIndexPathObjects, cid, 4);

		int j=0;
		
		try {
			// For each source, the loop marks its status 99, closes its writer, asks the searcher
			// to close it, moves base/<name> to temp/_DELETE_<name>, asks the searcher to remove
			// it, and then sets the status to 6, the code used when the handle was taken.
			for ( j = 0; j < srcIndexPathObjects.length - 1; j++) {
				File sfName = new File(IN2DORProperties.m_szIndexBaseDir, srcIndexPathObjects[j].getIndexName());
				File tfName = new File(IN2DORProperties.m_szIndexTempDir, "_DELETE_"+srcIndexPathObjects[j].getIndexName());
				m_IndexManager.modifyIndexStatus(srcIndexPathObjects[j], 99, cid);

				m_IndexManager.closeIndexWriter(srcIndexPathObjects[j], cid);

				IN2StdCommander cmd = new IN2StdCommander();

				cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());

				// A failed searcher call is ignored only when its error code is -99. Any other
				// code aborts with the searcher's own message.
				if (!cmd.closeIndexSearcher(srcIndexPathObjects[j].getIndexName())){
					if (cmd.getLastErrorCode()!=-99){
						throw new Exception(cmd.getLastErrorMessage());
					}
				}
				
				if (!retryRename(sfName, tfName)) {
					throw new Exception("Can not rename a file");
				}

				// newQuery is called before the commander is reused for a second request.
				cmd.newQuery();
				cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());
				if (!cmd.removeIndexSearcher(srcIndexPathObjects[j].getIndexName())){
					if (cmd.getLastErrorCode()!=-99){
						throw new Exception(cmd.getLastErrorMessage());
					}
				}

				m_IndexManager.modifyIndexStatus(srcIndexPathObjects[j], 6, cid);
				
			}
			// This rename runs only after every source has been moved aside, so base/<dest> is
			// free even when the destination was one of the sources.
			File sfName = new File(IN2DORProperties.m_szIndexTempDir, tempDescName);
			File tfName = new File(IN2DORProperties.m_szIndexBaseDir,descIndexName);
			if (!retryRename(sfName, tfName)) {
				throw new Exception("Can not rename a file.");
			}
		
			File cfName=null;
			// Both the _DELETE_ directory and the temp copy of each source are deleted. A failure
			// in either throws, and the catch below releases the handle.
			for (int k = 0; k < srcIndexPathObjects.length - 1; k++) {
				tfName = new File(IN2DORProperties.m_szIndexTempDir,"_DELETE_"+srcIndexPathObjects[k].getIndexName());

				if (!FileUtil.deleteTree(tfName.getCanonicalPath())) {
					throw new Exception("Can not delete a file.");
				}
				
				cfName = new File(IN2DORProperties.m_szIndexTempDir,srcIndexPathObjects[k].getIndexName());

				if (!FileUtil.deleteTree(cfName.getCanonicalPath())) {
					throw new Exception("Can not delete a file.");
				}
			}

		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(srcIndexPathObjects, cid);
			e.printStackTrace();
			throw e;
		}

		///////////////////////////////////////////////////////////////////
		// Complete Merging.
		///////////////////////////////////////////////////////////////////
		m_IndexManager.setIndexSubStatus(srcIndexPathObjects, cid, 4);

		try {
			// Every slot's name is sent to the queue check, the temp output included, so the array
			// has n+1 entries.
			String[] IndexNames = new String[srcIndexPathObjects.length];
			for(int n = 0; n < IndexNames.length; n++)
				IndexNames[n] = srcIndexPathObjects[n].getIndexName();

			OfflineListHandler.checkQueueIndex(SocketCount, IndexNames, cid);

		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(srcIndexPathObjects, cid);
			throw e;
		}
		m_IndexManager.releaseIndexStatus(srcIndexPathObjects, cid);

		return;
	}

	/**
	 * @param srcIndexName
	 * @throws Exception
	 */
	public synchronized void processOptimize(String srcIndexName) throws Exception {

		///////////////////////////////////////////////////////////////////
		// Index Check
		///////////////////////////////////////////////////////////////////
		checkIndexName(IN2DORProperties.m_szIndexBaseDir, srcIndexName);
		// The temp names built with _OPTIMIZE_ and _DELETE_ are checked too, so a source name
		// cannot make them resolve outside the temp directory.
		checkIndexName(IN2DORProperties.m_szIndexTempDir, "_OPTIMIZE_" + srcIndexName);
		checkIndexName(IN2DORProperties.m_szIndexTempDir, "_DELETE_" + srcIndexName);
		IndexPathInfo[] IndexPathObjects = new IndexPathInfo[2];
		IndexPathObjects[SOURCE] = IndexPathManager.getPathObject(srcIndexName);

		if (!IndexPathObjects[SOURCE].isIN2Index()) {
			throw new Exception("Please check a source index path : " + IndexPathObjects[SOURCE].getIndexFullPath());
		}
		
		// The target is the working copy temp/_OPTIMIZE_<name>. The optimize runs there, not on
		// the live directory.
		IndexPathObjects[TARGET] = IndexPathManager.getPathObject(new File(IN2DORProperties.m_szIndexTempDir, "_OPTIMIZE_"+ srcIndexName));
		
		IndexWriterManager m_IndexManager = IndexWriterManager.getInstance();

		///////////////////////////////////////////////////////////////////
		// Close Index Writer, Copy Directory
		///////////////////////////////////////////////////////////////////
		int cid=-1;
		
		try {
			// Handle code 7 is taken over the source and the working copy. Any failure in this
			// block releases it and rethrows.
			cid = m_IndexManager.getIndexStatus(IndexPathObjects, 7, 10000);
			
			if (cid == -1) {
				throw new Exception("get handle fail!!");
			}
			
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 1);
			
			// 1. prepair optimization path
			// delete prev optimization path if exist
			if ((IndexPathObjects[TARGET].getIndexFileObject().exists()) && !FileUtil.deleteTree(IndexPathObjects[TARGET].getIndexFullPath())) {
				throw new Exception("Can not delete a existing index path : " + IndexPathObjects[TARGET].getIndexFullPath());
			}
			
			//_DELETE_ Temp Directory Delete
			File t_file = new File(IN2DORProperties.m_szIndexTempDir, "_DELETE_"+srcIndexName);
			if (t_file.exists() && !FileUtil.deleteTree(t_file.getAbsolutePath())) {
				throw new Exception("Can not delete a file: _DELETE_"+srcIndexName);
			}
			
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 2);
			
			// 2. close index writer
			m_IndexManager.closeIndexWriter(IndexPathObjects[SOURCE], cid);
	
			// 3. copy index directory
			FileUtil.copyFiles(IndexPathObjects[SOURCE].getIndexFullPath(), IndexPathObjects[TARGET].getIndexFullPath());
			
			LogUtil.log(LogUtil.DEBUG,IndexPathObjects[SOURCE].getIndexFullPath() + " copy to "+	IndexPathObjects[TARGET].getIndexFullPath());
			
		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(IndexPathObjects,cid);
			throw e;
		}		
		///////////////////////////////////////////////////////////////////
		// Copy Directory Complete
		///////////////////////////////////////////////////////////////////
		m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 3);
	
		///////////////////////////////////////////////////////////////////////////
		// Optimize Start
		///////////////////////////////////////////////////////////////////////////
		IndexWriter writer = null;
		try {
			// The writer is opened on the working copy, and optimize() merges its segments while
			// the live index stays unchanged.
			writer = m_IndexManager.getIndexWriter(IndexPathObjects[TARGET], cid);
			writer.setMergeFactor(1000);
			writer.setMaxFieldLength(10000000);
			writer.optimize();
		} catch (Exception e) {
			// If the optimize fails, the working copy's writer is closed and the handle released,
			// so the live index stays as it was.
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e).replaceAll("org.apache.lucene.",	"com.fentario.in2.neo."));
			m_IndexManager.closeIndexWriter(IndexPathObjects[TARGET], cid);
			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
			throw e;
		}		
		///////////////////////////////////////////////////////////////////////////
		// Optimize Complete
		///////////////////////////////////////////////////////////////////////////

		m_IndexManager.closeIndexWriter(IndexPathObjects[TARGET], cid);

		try {
			// The swap runs in this order: status 99, close the writer and the searcher, move the
			// live directory to _DELETE_, move the optimized copy into place, reopen the searcher,
			// set status 7, then delete _DELETE_.
			m_IndexManager.modifyIndexStatus(IndexPathObjects[SOURCE], 99, cid);

			m_IndexManager.closeIndexWriter(IndexPathObjects[SOURCE], cid);

			IN2StdCommander cmd = new IN2StdCommander();

			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());

			if (!cmd.closeIndexSearcher(IndexPathObjects[SOURCE].getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}
			
			if (!retryRename(new File(IN2DORProperties.m_szIndexBaseDir, srcIndexName),new File(IN2DORProperties.m_szIndexTempDir, "_DELETE_"+ srcIndexName))) {
				throw new Exception("Can not rename a file: "+ srcIndexName);
			}
			
			// If the optimized copy cannot be moved in, the old directory is moved back from
			// _DELETE_ before throwing, so the base path is not left empty.
			if (!retryRename(new File(IN2DORProperties.m_szIndexTempDir, "_OPTIMIZE_"+ srcIndexName),new File(IN2DORProperties.m_szIndexBaseDir, srcIndexName))) {
				retryRename(new File(IN2DORProperties.m_szIndexTempDir, "_DELETE_"+ srcIndexName), new File(IN2DORProperties.m_szIndexBaseDir, srcIndexName));
				throw new Exception("Can not rename a file: _OPTIMIZE_"+ srcIndexName);
			}
		
			cmd.newQuery();
			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());
			if (!cmd.reopenIndexSearcher(IndexPathObjects[SOURCE].getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}
			
			m_IndexManager.modifyIndexStatus(IndexPathObjects[SOURCE], 7, cid);

			if (!FileUtil.deleteTree(new File(IN2DORProperties.m_szIndexTempDir,"_DELETE_"+srcIndexName).getAbsolutePath())) {
				throw new Exception("Can not delete a file: _DELETE_"+srcIndexName);
			}

		} catch (Exception e) {
			e.printStackTrace();
			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
			throw e;
		}

		///////////////////////////////////////////////////////////////////	
		// Complete Optimization.
		///////////////////////////////////////////////////////////////////
		m_IndexManager.setIndexSubStatus(IndexPathObjects[SOURCE], cid, 5);

		// If the queue check fails, the handle is released and the working copy's path object
		// dropped. On success, the working copy's status entry is closed as well.
		try {
			OfflineListHandler.checkQueueIndex(SocketCount, IndexPathObjects[SOURCE].getIndexName(), cid);
		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
			IndexPathManager.removePathObject(IndexPathObjects[TARGET]);
			throw e;
		}
		m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
		m_IndexManager.closeIndexStatus(IndexPathObjects[TARGET], cid);
		IndexPathManager.removePathObject(IndexPathObjects[TARGET]); // fileopen close
	}

	/**
	 * @param srcIndexName
	 * @param destIndexName
	 * @throws Exception
	 */
	public synchronized void processRecover(String srcIndexName, String destIndexName) throws Exception {

		// The source is checked against the backup directory and the destination against the base
		// directory. Both temp names used for the swap are checked as well.
		checkIndexName(IN2DORProperties.m_szIndexBackupDir, srcIndexName);
		checkIndexName(IN2DORProperties.m_szIndexBaseDir, destIndexName);
		checkIndexName(IN2DORProperties.m_szIndexTempDir, "_REPLACE_" + destIndexName);
		checkIndexName(IN2DORProperties.m_szIndexTempDir, "_DELETE_" + destIndexName);

		IndexPathInfo[] IndexPathObjects = new IndexPathInfo[2];
		IndexPathObjects[SOURCE] = IndexPathManager.getPathObject(new File(IN2DORProperties.m_szIndexBackupDir, srcIndexName));
		IndexPathObjects[TARGET] = IndexPathManager.getPathObject(destIndexName);

		IndexWriterManager m_IndexManager = IndexWriterManager.getInstance();

		///////////////////////////////////////////////////////////////////
		// Close Index Writer, Copy backup index. // initializing
		///////////////////////////////////////////////////////////////////
		int cid=-1;
		try {
			// Handle code 8 covers the backup and the live index. A return of -1 stops the method
			// before any file is touched.
			if ((cid = m_IndexManager.getIndexStatus(IndexPathObjects, 8, 3000)) == -1) {
				throw new Exception("get handle fail!!");
			}
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 2);
			
			//_REPLACE_ Temp Directory Delete
			File t_file = new File(IN2DORProperties.m_szIndexTempDir, "_REPLACE_"+destIndexName);
			if (t_file.exists() && !FileUtil.deleteTree(t_file.getAbsolutePath())) {
				throw new Exception("Can not delete a file: _REPLACE_"+ destIndexName);
			}
			
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 3);
			// 1. close index writer
			m_IndexManager.closeIndexWriter(IndexPathObjects[TARGET], cid);
			
			// The backup is copied into temp/_REPLACE_<dest> first, so the live index stays
			// untouched until the swap below.
			FileUtil.copyFiles(IndexPathObjects[SOURCE].getIndexFullPath(),	new File(IN2DORProperties.m_szIndexTempDir, "_REPLACE_"+destIndexName).getAbsolutePath());
		} catch (Exception e) {
			// A failure here releases the handle and logs that the destination index needs
			// recovery.
			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
			LogUtil.log(LogUtil.FATAL, "can not copy a file : " + IndexPathObjects[TARGET] + "\n"+ "Please recover index(" + IndexPathObjects[TARGET] + ")");
			throw e;
		}
		
		///////////////////////////////////////////////////////////////////
		// Swap original index with the copied backup.
		///////////////////////////////////////////////////////////////////
		try {
			
			File repIndexDir = new File(IN2DORProperties.m_szIndexTempDir,"_REPLACE_"+ destIndexName);
			File delIndexDir = new File(IN2DORProperties.m_szIndexTempDir,"_DELETE_"+ destIndexName);
			
			m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 4);
			
			// The swap runs in this order: close the writer, set status 99, close the searcher,
			// move the live directory to _DELETE_, move the _REPLACE_ copy into place, reopen the
			// searcher, set status 8, then delete _DELETE_.
			m_IndexManager.closeIndexWriter(IndexPathObjects[TARGET], cid);
			m_IndexManager.modifyIndexStatus(IndexPathObjects[TARGET], 99, cid);

			IN2StdCommander cmd = new IN2StdCommander();
			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());
			if (!cmd.closeIndexSearcher(IndexPathObjects[TARGET].getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}

			// retryRename returns true when its source does not exist, so a destination that is
			// missing from the base directory does not stop recovery.
			if (!retryRename(IndexPathObjects[TARGET].getIndexFileObject(), delIndexDir)) {
				throw new Exception("Can not rename a file: "+delIndexDir.getAbsolutePath());
			}

			if (!retryRename(repIndexDir, IndexPathObjects[TARGET].getIndexFileObject())) {
				throw new Exception("Can not rename a file: "+delIndexDir.getAbsolutePath());
			}
			
			cmd.newQuery();
			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());
			if (!cmd.reopenIndexSearcher(IndexPathObjects[TARGET].getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}

			m_IndexManager.modifyIndexStatus(IndexPathObjects[TARGET], 8, cid);

			if (!FileUtil.deleteTree(delIndexDir.getAbsolutePath())) {
				throw new Exception("Can not delete a file: "+delIndexDir.getAbsolutePath());
			}

			///////////////////////////////////////////////////////////////////
			// Complete Recovery.
			///////////////////////////////////////////////////////////////////

		} catch (Exception e) {

			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
			e.printStackTrace();
			throw e;
		}

		// Only after a successful swap are the backup's status entry and cached path object
		// dropped. The backup directory itself is kept.
		m_IndexManager.closeIndexStatus(IndexPathObjects[SOURCE], cid);//fileopen close
		IndexPathManager.removePathObject(IndexPathObjects[SOURCE]);//fileopen close

		m_IndexManager.setIndexSubStatus(IndexPathObjects, cid, 5);

		try {
			OfflineListHandler.checkQueueIndex(SocketCount, IndexPathObjects[TARGET].getIndexName(), cid);
		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
			throw e;
		}
		m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
	}

	/**
	 * @param srcIndexName
	 * @param destIndexName
	 * @throws Exception
	 */
	public synchronized void processReplace(String srcIndexName, String destIndexName) throws Exception {

		// Both names must be inside the base directory, and the temp name built with _REPLACE_
		// must be inside the temp directory.
		checkIndexName(IN2DORProperties.m_szIndexBaseDir, srcIndexName);
		checkIndexName(IN2DORProperties.m_szIndexBaseDir, destIndexName);
		checkIndexName(IN2DORProperties.m_szIndexTempDir, "_REPLACE_" + destIndexName);

		IndexPathInfo srcPathObject = IndexPathManager.getPathObject(srcIndexName);
		IndexPathInfo destPathObject = IndexPathManager.getPathObject(destIndexName);

		// The source directory must exist, but the destination need not; a missing destination
		// simply skips the move-aside step below.
		if (!srcPathObject.getIndexFileObject().exists()) {
			throw new Exception("Can not find source Directory: " + srcIndexName);
		}
		IndexWriterManager m_IndexManager = IndexWriterManager.getInstance();
		int cid=-1;
		// The source is locked with the destination, since its directory is renamed away below.
		IndexPathInfo[] IndexPathObjects = { srcPathObject, destPathObject };
			
		try {
			// A return of -1 from getIndexStatus means no handle, and the catch then releases and
			// rethrows.
			if ((cid = m_IndexManager.getIndexStatus(IndexPathObjects, 12, 3000)) == -1) {
				throw new Exception("get handle fail!!");
			}
			m_IndexManager.setIndexSubStatus(destPathObject,cid, 2);
			
			//_REPLACE_
			File t_file = new File(IN2DORProperties.m_szIndexTempDir, "_REPLACE_" + destIndexName);
			// A _REPLACE_ directory left by an earlier replace of the same destination is deleted
			// here, because the old destination is only moved aside and never deleted in this
			// method.
			if (t_file.exists() && !FileUtil.deleteTree(t_file.getAbsolutePath())) {
				throw new Exception("Can not delete a file: _REPLACE_"+ destIndexName);
			}

			m_IndexManager.setIndexSubStatus(destPathObject,cid,3);

			IN2StdCommander cmd = new IN2StdCommander();

			if (destPathObject.getIndexFileObject().exists()) {
				//강제Close 
				m_IndexManager.closeIndexWriter(destPathObject, cid);//강제 IndexWriter Cache Close
				cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());
				//강제Close , Cache Clear
				if (!cmd.closeIndexSearcher(destPathObject.getIndexName())) {
					if (cmd.getLastErrorCode()!=-99) {
						throw new Exception(cmd.getLastErrorMessage());
					}
				}
				
				//목적Index에 Replace File 생성
				if (!retryRename(destPathObject.getIndexFileObject(),new File(IN2DORProperties.m_szIndexTempDir, "_REPLACE_"+ destIndexName))) {
					throw new Exception("Can not rename a file: "+ destPathObject.getIndexFileObject());
				}
			
			}

			//Source 강제Close
			m_IndexManager.closeIndexWriter(srcPathObject, cid);
			cmd.newQuery();
			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());
			if (!cmd.closeIndexSearcher(srcPathObject.getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}

			//Source -> Dest Replace
			if (!retryRename(srcPathObject.getIndexFileObject(), destPathObject.getIndexFileObject())) {
				throw new Exception("Can not rename a file: "+ srcPathObject.getIndexFileObject());
			}

			// After the rename, both cached path objects are dropped, so later lookups build fresh
			// ones for the new directory contents.
			m_IndexManager.closeIndexStatus(srcPathObject, cid);
			IndexPathManager.removePathObject(srcPathObject);//fileopen close
			IndexPathManager.removePathObject(destPathObject);//fileopen close
			
			cmd.newQuery(); 
			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());
			// The searcher reopens the destination name, which now holds the former source's
			// files.
			if (!cmd.reopenIndexSearcher(destPathObject.getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}
			
		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(IndexPathObjects, cid);
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			throw e;
		}
		// Once the swap is done, only destPathObject is passed to the status and release calls.
		m_IndexManager.setIndexSubStatus(destPathObject,cid, 4);

		try {
			OfflineListHandler.checkQueueIndex(SocketCount, destPathObject
					.getIndexName(), cid);

		} catch (Exception e) {
			m_IndexManager.releaseIndexStatus(destPathObject, cid);
			throw e;
		}
		m_IndexManager.releaseIndexStatus(destPathObject, cid);
	}


	/**
	 * @param id
	 *          Administration ID
	 * @param pass
	 *          Administration password
	 */
	private static boolean logon(String id, String pass) {
		// A missing property yields null, and id.equals(null) is false, so logon fails. A null id
		// or pass argument throws NullPointerException instead.
		String _id = IN2DORProperties.getInstance().getProperty("ADMIN.ID");
		String _pass = IN2DORProperties.getInstance().getProperty("ADMIN.PW");

		if (id.equals(_id) && pass.equals(_pass))
			return true;
		return false;
	}

	public synchronized void drop(String indexName, String id, String pass) throws Exception {

		// Credentials are checked before the name or any path is examined.
		if (!logon(id, pass)) {
			throw new Exception("Log On Error : " + id);
		}
		
		checkIndexName(IN2DORProperties.m_szIndexBaseDir, indexName);
		
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexName);

		IndexWriterManager m_IndexManager = IndexWriterManager.getInstance();
		
		// An index whose directory does not exist returns without taking a handle. A directory
		// that exists but is not an index throws.
		if (!IndexPathObject.getIndexFileObject().exists()) {
			return;
		}

		if (!IndexPathObject.isIN2Index()) {
			throw new Exception("No Index Exists : " + IndexPathObject.getIndexName());
		}
		
		// This single-object overload takes handle code 4 for the one index.
		int cid = m_IndexManager.getIndexStatus(IndexPathObject, 4, 3000);
		
		if (cid == -1) {
			throw new Exception("get handle fail!!");
		}
		
		try {
			m_IndexManager.closeIndexWriter(IndexPathObject,cid);

			IN2StdCommander cmd = new IN2StdCommander();

			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());

			if (!cmd.closeIndexSearcher(IndexPathObject.getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}
			
			// A failed delete is only logged, and the drop continues on to remove the searcher.
			boolean deltrue = FileUtil.deleteTree(IndexPathObject.getIndexFullPath());
			
			if (!deltrue) LogUtil.log(LogUtil.ERROR,"Index Directory Remove Error..." + IndexPathObject.getIndexFullPath());
			
			cmd.setServer(SocketServerMain.getSearcherIp(), SocketServerMain.getSearcherPort());

			if (!cmd.removeIndexSearcher(IndexPathObject.getIndexName())) {
				if (cmd.getLastErrorCode()!=-99) {
					throw new Exception(cmd.getLastErrorMessage());
				}
			}
			
		} catch(Exception e){
			throw e;
		} finally {
			// The handle is released on every path. The status entry and the path object are
			// closed only when the try block finishes without an exception.
			m_IndexManager.releaseIndexStatus(IndexPathObject,cid);
		}

		m_IndexManager.closeIndexStatus(IndexPathObject,cid);
		IndexPathManager.removePathObject(IndexPathObject);
		
		LogUtil.log(LogUtil.INFO,"Index Drop Complete : " + IndexPathObject.getIndexFullPath());
	}

	/**
	 * Both paths are made canonical so that ".." parts and links are resolved before comparing.
	 * The trailing separator stops siblings from passing: with base /idx, a name resolving to
	 * /idx2/a does not start with "/idx/" and is rejected.
	 */
	private static void checkIndexName(String baseDir, String name) throws IOException {
		String basePath = new File(baseDir, "").getCanonicalPath();
		String path = new File(baseDir, name).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!path.startsWith(basePath)) {
			throw new IOException("Invalid index name : " + name);
		}
	}

	/**
	 * A missing source counts as success. With MAX_TRY at 1, renameTo is tried once, a warning is
	 * logged with try(0), the thread sleeps 500 ms, and then it falls back to copy-and-delete.
	 */
	private boolean retryRename(File srcFile, File destFile) throws Exception {

		final int MAX_TRY = 1;
		int retryCount = 0;

		if (!srcFile.exists()) {
			return true;
		}

		while (retryCount < MAX_TRY) {

			if (srcFile.renameTo(destFile)) {
				return true;
			}

			LogUtil.log(LogUtil.WARN, "Fail to rename filename - try(" + retryCount + "): " + srcFile + " -> " + destFile);

			retryCount++;
			Thread.sleep(500);
		}
		return CopyAndDelete(srcFile,destFile);
	}
	
	
	/**
	 * Copies the whole tree to the destination, then deletes the source. The result is whether
	 * that delete succeeded, and any exception returns false, which callers turn into their own
	 * exception.
	 */
	private boolean CopyAndDelete(File srcFile, File destFile) throws Exception {

		if (!srcFile.exists()) {
			return true;
		}

		String src = srcFile.getCanonicalPath();
		String dest = destFile.getCanonicalPath();

		try {
			FileUtil.copyFiles(src, dest);
			boolean returnFlag = FileUtil.deleteTree(src);
			if (returnFlag) {
				LogUtil.log(LogUtil.INFO, "CopyAndDelete OK");
			}
			return returnFlag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

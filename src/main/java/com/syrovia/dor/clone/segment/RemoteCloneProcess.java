/*
 * Clones an index to a remote search server over sockets. MakeOldIndexFileList asks the server for
 * the index's files and sizes and also records the file-transfer port the server reports.
 * CopyNewSegmentFiles needs that port, so the listing must run first. Files are then pushed one by
 * one into the server's index directory, with segments.gen under its clone name. Commit then asks
 * the server to apply the update with the list of files to delete.
 */
package com.syrovia.dor.clone.segment;

import com.syrovia.dor.api.IN2IndexManager;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.NIOFileTransCommander;
import com.syrovia.dor.api.common.IN2IndexFileInfo;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.lucene.index.SnapshotDeletionPolicy;

public class RemoteCloneProcess extends SegmentCloneIndexable {
	private String SearchServerIp = null;
	private int SearchPort = -1;
	private String srcfullPath = null;
	private String IndexName = null;
	private int FileTransPort = -1;
	// connection and read timeouts
	private int ConnTimeOut = 3000;
	/**
	 * These defaults hold unless setTimeOut replaces them before the thread starts.
	 */
	private int ReadTimeOut = 3000;
	
	public RemoteCloneProcess(SnapshotDeletionPolicy snapshotter, IndexPathInfo IndexPathObject,String ServerIp,int Port) {
		super(snapshotter,IndexPathObject);
		SearchServerIp=ServerIp;
		SearchPort = Port;		
		srcfullPath =IndexPathObject.getIndexFullPath() ;
		IndexName = IndexPathObject.getIndexName();
	}
	@Override
	public void setTimeOut(int ConnTimeOut,int ReadTimeOut) {
		this.ConnTimeOut =ConnTimeOut;
		this.ReadTimeOut = ReadTimeOut;
	}
	
	protected Hashtable<String, Long> MakeOldIndexFileList(String IndexName) throws Exception {

		IN2StdCommander commander = new IN2StdCommander();
		commander.setServer(SearchServerIp, SearchPort);
		commander.setSocketTimeOut(ConnTimeOut, ReadTimeOut);
		IN2IndexFileInfo ResultInfo = commander.getFileListOfIndex(IndexName);

		// A null reply is treated as an unreachable target and aborts the whole pass through the
		// catch in run.
		if (ResultInfo == null) {			
			throw new Exception(
					"Clone Target Connection Error Check Server");
		}

		FileTransPort = ResultInfo.getFileTransServerPort();
		ArrayList<IN2IndexFileInfo.FileInfo> tlist = ResultInfo.getFileList();
		Hashtable<String, Long> fileList = new Hashtable<String, Long>();
		
		for (int i = 0; i < tlist.size(); i++) {
			fileList.put(tlist.get(i).getFileName(), tlist.get(i).getFileSize());
		}
		
		return fileList;
	}
	
	@Override
	protected boolean CopyNewSegmentFiles(ArrayList<String> CopyList)
			throws Exception {
		for (int i = 0; i < CopyList.size(); i++) {
			// A fresh transfer commander is made for each file, each given the current timeouts.
			NIOFileTransCommander commander = new NIOFileTransCommander();
			commander.setTimeOut(ConnTimeOut, ReadTimeOut);

			String FileName = CopyList.get(i);
			String ServerFileName = FileName;
			if (ServerFileName.equals(SEGFILE))
				ServerFileName = COPYSEGFILE;
			String ServerFile = commander
					.SendFile(SearchServerIp, FileTransPort, srcfullPath,
							FileName, "$IN2INDEX"+ File.separator + IndexName,
							ServerFileName);

			// Stops at the first failed transfer, so run never reaches Commit.
			if (ServerFile == null) {
				LogUtil.log(LogUtil.ERROR, commander.getLastError());   
				return false;
			}
		}

		return true;
	}

	@Override
	protected boolean Commit(ArrayList<String> DelList) throws Exception {
		boolean rflag = false;

		IN2IndexManager commiter = new IN2IndexManager();
		commiter.setServer(SearchServerIp, SearchPort);
		commiter.setSocketTimeOut(ConnTimeOut, ReadTimeOut);
		
		rflag = commiter.UpdateIndex(IndexName, DelList);

		// Failure is only logged here; the boolean goes back to run.
		if (!rflag) { 
			LogUtil.log(LogUtil.ERROR, commiter.getLastErrorMessage());
		}

		return rflag;
	}
}

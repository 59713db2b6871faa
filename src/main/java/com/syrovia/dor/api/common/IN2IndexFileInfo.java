/*
 * Lists the regular files of one index directory, with each file's name, size and modification
 * time. The list is built either from disk by makeFileList, which the name constructor calls, or
 * entry by entry through setFileList. The object also carries a file-transfer server address and
 * port, which the class only stores.
 */
package com.syrovia.dor.api.common;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;

import java.io.File;
import java.util.ArrayList;

public class IN2IndexFileInfo {
	
	public final class FileInfo {
		
		private String fileName;
		private long fileSize;
		private long ModifyDate; // 파일 마지막 수정 날짜
		
		public FileInfo() {
			
		}
		
		public FileInfo(String fileName, long fileSize, long ModifyDate) {
			this.fileName = fileName;
			this.fileSize = fileSize;
			this.ModifyDate = ModifyDate;
		}
		
		public String getFileName() {
			return fileName;
		}

		public long getFileSize() {
			return fileSize;
		}
		
		public long getModifyDate() {
			return ModifyDate;
		}
	}
	
	/**
	 * makeFileList replaces this list; setFileList appends to it.
	 */
	private ArrayList<FileInfo> fileList;
	private String fullIndexPath = null;
	private String indexName = null;
	private String FileTransServerIP = null;
	/**
	 * -1 means no port has been set.
	 */
	private int FileTransServerPort = -1;
	
	public String getIndexName() {
		return indexName;
	}
	
	public void setIndexName(String IndexName) {
		this.indexName = IndexName;
	}
	
	public String getfullIndexPath() {
		return fullIndexPath;
	}
	
	public IN2IndexFileInfo() {
		this.fileList = new ArrayList<FileInfo>();
	}
	
	/**
	 * Appends to the list and never removes duplicates.
	 */
	public void setFileList(String fileName, long fileSize, long ModifyDate) {
		if(fileList == null){
			fileList = new ArrayList<FileInfo>();
		}
		fileList.add(new FileInfo(fileName, fileSize, ModifyDate));
	}
	
	/**
	 * Builds the file list immediately. Any exception from the path lookup reaches the caller.
	 */
	public IN2IndexFileInfo(String indexName) throws Exception {
		this.indexName = indexName;
		makeFileList();
	}
	
	public ArrayList<FileInfo> getFileList() {
		return fileList;
	}
	
	/**
	 * clear runs before the new list is assigned, so a list returned earlier by getFileList ends
	 * up empty rather than keeping its old entries.
	 */
	public void makeFileList() throws Exception {
		
		if(fileList != null){
			fileList.clear();
		}
		
		fileList = new ArrayList<IN2IndexFileInfo.FileInfo>();
		
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexName);
		
		// The path object comes from IndexPathManager by index name.
		fullIndexPath = IndexPathObject.getIndexFullPath();
		
		File[] subFile = IndexPathObject.getIndexFileObject().listFiles();
		
		// File.listFiles returns null when the path is not a readable directory. In that case the
		// list stays empty.
		if(subFile != null) {
			for (int i = 0; i < subFile.length; i++) {
				// Subdirectories are skipped, not searched. The times are milliseconds since the
				// epoch, as File.lastModified returns them.
				if (subFile[i].isFile()) {
					String fileName = subFile[i].getName();
					long filesize = subFile[i].length();
					long modday = subFile[i].lastModified();
					fileList.add(new FileInfo(fileName, filesize, modday));
				}
			}
		}
	}
	
	public void setFileTransServerIP(String fileTransServerIP) {
		this.FileTransServerIP = fileTransServerIP;
	}
	
	public String getFileTransServerIP() {
		return this.FileTransServerIP;
	}
	
	public void setFileTransServerPort(int fileTransServerPort) {
		this.FileTransServerPort = fileTransServerPort;
	}
	
	public int getFileTransServerPort() {
		return this.FileTransServerPort;
	}
}

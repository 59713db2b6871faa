/*
 * Clones an index into a local directory made of the target root plus the index name. The base
 * thread calls MakeOldIndexFileList to see what the target holds, then CopyNewSegmentFiles to copy
 * what changed, and then Commit to swap segments.gen in and delete stale files. During the copy,
 * segments.gen is written under its clone name so the live one is untouched. Copies read either
 * from the in-memory Lucene directory by file name or from the source path on disk, through
 * class-wide 16 MB buffers.
 */
package com.syrovia.dor.clone.segment;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.store.RAMInputStream;

public class LocalCloneProcess extends SegmentCloneIndexable {
	private String descfullPath = null;
	private String srcfullPath = null;
	static private final int MaxBufSize= 16*1024*1024;
		
	public LocalCloneProcess(SnapshotDeletionPolicy snapshotter, IndexPathInfo IndexPathObject,String ServerInfo) {
		super(snapshotter,IndexPathObject);
		srcfullPath =IndexPathObject.getIndexFullPath() ;
		// Target directory: a root of /backup and an index named idx give /backup/idx on a Unix
		// system.
		descfullPath = ServerInfo+File.separator+ IndexPathObject.getIndexName();
	}

	@Override
	protected Hashtable<String, Long> MakeOldIndexFileList(String IndexName) {
		File f = new File(descfullPath);

		// On a first clone the new directory is empty, so every local file is later copied.
		if (!f.exists())
			f.mkdirs();
		
		File[] listf = f.listFiles();

		Hashtable<String, Long> OldList = new Hashtable<String, Long>();

		for (int i = 0; i < listf.length; i++) {
			OldList.put(listf[i].getName(), listf[i].length());
		}
		return OldList;
	}

	@Override
	protected boolean CopyNewSegmentFiles(ArrayList<String> CopyList) throws Exception {
		String sourceFile=null;
		String tFile = null;
				
		for (int i = 0; i < CopyList.size(); i++) {
			sourceFile = tFile = CopyList.get(i);
			if (tFile.equals(SegmentCloneIndexable.SEGFILE))
				tFile=COPYSEGFILE;
			
			File src = new File(srcfullPath,sourceFile);
			File des = new File(descfullPath,tFile);
			// Stops at the first failed copy, so run never calls Commit and the live segments.gen
			// on the target is left as it was.
			if (!copyFiles(src, des)) 				
				return(false);
		}

		return (true);
	}

	private boolean DeleteOldSegmentFiles(ArrayList<String> DelList) {
		File sFile = new File(descfullPath, ".UseLock");
		
		// A .UseLock marker in the target leaves stale files in place and still reports success.
		if (sFile.exists()) {
			LogUtil.log(LogUtil.INFO,"Skip delete segment Files");
			return (true);
		}
		
		for (int i = 0; i < DelList.size(); i++) {
			File dfile = new File(descfullPath, DelList.get(i));
			if (dfile.delete() == false)
				return (false);
		}
		return (true);
	}

	protected boolean Commit(ArrayList<String> DelList)throws Exception {
		File sFile = new File(descfullPath, ".old."+SEGFILE);
		if (sFile.exists()) {
			sFile.delete();
		}
							
		File nFile = new File(descfullPath, SEGFILE);
		
		if (nFile.exists()) {
			// Back up, delete, then rename the clone into place; if the rename fails, the backup
			// is renamed back so the target keeps a segments.gen.
			if (copyFilesFromFS(nFile, sFile)) {
				if (nFile.delete()) {
					sFile = new File(descfullPath, COPYSEGFILE);
					if (!sFile.renameTo(nFile)) {
						new File(descfullPath, ".old."+SEGFILE).renameTo(nFile);
						return false;
					}
				}
				else return false;
			}
			else return false;
		} else {
			sFile = new File(descfullPath, COPYSEGFILE);
			if (!sFile.renameTo(nFile)) return false;
		}
		
		// Stale files are removed only after the new segments.gen is live.
		return (DeleteOldSegmentFiles(DelList));
	}
	
	public boolean LocalCommit(ArrayList<String> DelList)throws Exception {
		return Commit(DelList);
	}
	
	static  private ByteBuffer copyBuffer = ByteBuffer.allocateDirect(16 * 1024 * 1024);
	static private byte[] byteBuffer = new byte[16 * 1024 * 1024];	// 16MB

	public  boolean copyFiles(File src, File dest){
		try {
			Directory d = IndexPathObject.getOrgDirectory();
			// The in-memory branch opens the file by name only, so the source directory path plays
			// no part there.
			if (d instanceof RAMDirectory ){
				return copyFilesFromRAM(src, dest);
			}else{	
				return copyFilesFromFS(src, dest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	return false;
	}
	
	public  boolean copyFilesFromRAM(File src, File dest) {
		RAMInputStream ris = null;
		FileOutputStream of = null;
		try {
			RAMDirectory d = (RAMDirectory)IndexPathObject.getOrgDirectory();			
			ris = (RAMInputStream) d.openInput(src.getName());		 
			of = new FileOutputStream(dest);			
			
			long sz=ris.length();
			long cn=0;			
			while(sz>0){
				// Copies in chunks of at most MaxBufSize bytes: a 40 MB file goes as 16, 16 and 8
				// MB.
				cn = (sz>=MaxBufSize) ? MaxBufSize: sz ;
				ris.readBytes(byteBuffer, 0,(int)cn);
				sz-=cn;
				of.write(byteBuffer,0,(int)cn);
			}	
			of.close();
			of = null;
			ris.close();		
			ris = null;
			return true;
		 } catch (Exception e) {
				e.printStackTrace();
		 } finally {
			try { if (of != null) of.close(); } catch (Exception e) { e.printStackTrace(); }
			try { if (ris != null) ris.close(); } catch (Exception e) { e.printStackTrace(); }
		 }
		return false;
	}
	
	public  boolean copyFilesFromFS(File src, File dest){
		boolean bInterruptedException = false;
		FileChannel ifc = null;
		FileChannel ofc = null;
		boolean isOK = false;

		try {
			copyBuffer.clear();
			ifc = new FileInputStream(src).getChannel();
			ofc = new FileOutputStream(dest).getChannel();

			long sz = ifc.size();
			long cn = 0;
		
			// Each pass reads into the buffer, flips it to write what was read, then compacts any
			// unwritten bytes to the front; the loop stops once the source size is written or
			// input ends.
			while (cn < sz && (ifc.read(copyBuffer)) >= 0) {
				copyBuffer.flip();
				cn += ofc.write(copyBuffer);
				copyBuffer.compact();
			}
			// A short copy is turned into InterruptedException so the finally block deletes the
			// partial target; a missing source only prints a message and returns false.
			if (cn != sz) {
				throw new InterruptedException("file copy failure");
			}			
			isOK =true;
		}catch (FileNotFoundException e) {
				System.out.println("FileNotFoundException : " + src);
		}catch (InterruptedException e) {
				bInterruptedException = true;
				
		}catch(Exception e){
				e.printStackTrace();
		} finally {
			try {
				if (ifc != null)
					ifc.close();
				if (ofc != null)
					ofc.close();
				if (bInterruptedException) {
					System.out.println("Copy file failure " + dest);
					if (!dest.delete()) {
						System.out.println("File delete failure " + dest);
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return isOK;
	}
}

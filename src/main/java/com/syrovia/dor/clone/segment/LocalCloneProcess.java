/*
 * Copies index segment files from a source index into a local destination directory, then commits
 * the copy by swapping in a new segments.gen. MakeOldIndexFileList reports what the destination
 * already holds. CopyNewSegmentFiles copies the listed files and writes segments.gen under the
 * temporary name .clone.segments.gen. Commit backs up the live segments.gen, renames the clone
 * copy into its place and then deletes the listed old files. Each copy reads through Lucene when
 * the source Directory is a RAMDirectory and through file channels otherwise; both paths use
 * static buffers that every instance shares.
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
	private String destFullPath = null;
	private String srcfullPath = null;
	/**
	 * 16 MiB. This sizes both static buffers, and it is the largest chunk read per step in
	 * copyFilesFromRAM.
	 */
	private static final int MaxBufSize = 1024*1024*16;
	public LocalCloneProcess(SnapshotDeletionPolicy snapshotter,IndexPathInfo IndexPathObject,String ServerInfo) 
	{
		super(snapshotter,IndexPathObject);
		srcfullPath = IndexPathObject.getIndexFullPath();
		// ServerInfo is used as a directory path, and the index name is appended to it with the
		// platform separator.
		destFullPath = ServerInfo+File.separator+IndexPathObject.getIndexName();
	}
	
	@Override
	protected Hashtable<String, java.lang.Long> MakeOldIndexFileList(String IndexName) 
	{
		File f = new File(destFullPath);
        // Creates the destination on the first run so that listFiles below has a directory to
        // list.
        if ( f.exists()==false ) f.mkdirs();
        File listf[] = f.listFiles();
        // Keys are file names and values are sizes in bytes. A newly created destination yields an
        // empty map.
        java.util.Hashtable<String,Long> OldList = new java.util.Hashtable<String,Long>();
        for ( int i = 0 ; i < listf.length ; i++) {
        	OldList.put(listf[i].getName(), listf[i].length());
        }
        
		return OldList;
	}
	
	@Override
	protected boolean CopyNewSegmentFiles(ArrayList<String> CopyList) throws Exception {
		for ( int i = 0 ;i < CopyList.size();i++) 
		{
			String sourceFile = null;
			String targetFile = sourceFile = CopyList.get(i);
			// segments.gen is written under a temporary name so the destination's live copy stays
			// untouched until Commit renames it.
			if ( targetFile.equals("segments.gen") ) {
				targetFile = ".clone."+targetFile;
			}
			File src = new File(srcfullPath,sourceFile);
			File des = new File(destFullPath,targetFile);
			// Stops at the first failed copy. Files copied before it remain in the destination.
			if ( !copyFiles(src,des) ) return false;
		}
		return true;
	}


	/**
	 * When .UseLock exists, nothing is deleted but true is still returned, so the commit counts as
	 * successful and the old files stay. Otherwise deletion stops at the first file that cannot be
	 * deleted, and File.delete also returns false for a file that is already gone.
	 */
	private boolean DeleteOldSegmentFiles(ArrayList<String> DelList) {
		File sFile = new File(destFullPath,".UseLock");
		if ( sFile.exists() ) {
			LogUtil.log(LogUtil.INFO,"Skip delete segment Files");
			return true;
		}
		for ( int i = 0 ; i < DelList.size();i++ )
		{
			File dfile = new File(destFullPath,DelList.get(i));
			if ( !dfile.delete() ) return false;
		}
		return true;
	}

	/**
	 * Order matters. A stale backup is removed first, then the live segments.gen is copied to
	 * .old.segments.gen and deleted, and only then is the clone renamed into place. With no live
	 * segments.gen, the clone is simply renamed in.
	 */
	@Override
	protected boolean Commit(ArrayList<String> DelList)	throws Exception 
	{
		File sFile = new File(destFullPath,".old.segments.gen");
		if (sFile.exists()) sFile.delete();
		File nFile = new File(destFullPath,"segments.gen");
		if (nFile.exists()) {
			// The backup always uses the file-channel copy, because both files are on local disk
			// whatever the source Directory is.
			if ( copyFilesFromFS(nFile,sFile) ) {
				if ( nFile.delete() ) {
					sFile = new File(destFullPath,".clone.segments.gen");
					if ( !sFile.renameTo(nFile) ) {
						// Tries to put the backup back as segments.gen. The result of that rename
						// is ignored and the commit still reports failure.
						new File(destFullPath,".old.segments.gen").renameTo(nFile);
						return false;
					}
				}
				else return false;
			}
			else return false;
		}
		else {
			sFile = new File(destFullPath,".clone.segments.gen");
			if ( !sFile.renameTo(nFile) ) return false;
		}
		// Old files are deleted only after the new segments.gen is in place.
		return DeleteOldSegmentFiles(DelList);
	}

	public boolean LocalCommit(ArrayList<String> DelList) throws Exception
	{
		return Commit(DelList);
	}
	

    
    /**
     * Static direct buffer shared by all instances, used only by copyFilesFromFS.
     */
    private static ByteBuffer copyBuffer = ByteBuffer.allocateDirect(MaxBufSize);
    /**
     * Static array shared by all instances, used only by copyFilesFromRAM.
     */
    private static byte[] byteBuffer = new byte[MaxBufSize];
    /**
     * Chooses the copy path from the type of the original Directory. Any exception is printed and
     * reported as false.
     */
    public boolean copyFiles(File src , File dest)
    {
    	try {
    		Directory d = IndexPathObject.getOrgDirectory();
    		if ( d instanceof RAMDirectory ) {
    			return copyFilesFromRAM(src,dest);
    		}
    		else {
    			return copyFilesFromFS(src,dest);
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
	public boolean copyFilesFromRAM(File src , File dest)
	{
		RAMInputStream ris = null;
		FileOutputStream of = null;
		try {
    		RAMDirectory d = (RAMDirectory)IndexPathObject.getOrgDirectory();
    		// Only the file name of src is used. The file is opened inside the RAMDirectory, not
    		// on disk.
    		ris = (RAMInputStream)d.openInput(src.getName(), org.apache.lucene.store.IOContext.DEFAULT);
    		of = new FileOutputStream(dest);
    		long sz = ris.length();
    		long cn = 0;
    		while ( sz > 0  ) {
    			// Copies in chunks of at most 16 MiB. A 40 MiB file, for example, goes as 16, 16
    			// and 8 MiB.
    			if ( sz >= MaxBufSize ) cn = MaxBufSize;
    			else cn = sz;
    			ris.readBytes(byteBuffer, 0, (int)cn);
    			sz -= cn;
    			of.write(byteBuffer,0,(int)cn);
    		}
    		// Streams are closed and set to null here so the finally block does not close them a
    		// second time.
    		of.close();
    		of = null;
    		ris.close();
    		ris = null;
    		return true;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
		finally {
			try { if (of != null) of.close(); } catch (Exception e) { e.printStackTrace(); }
			try { if (ris != null) ris.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		return false;
	}
    
    public boolean copyFilesFromFS(File src , File dest)
    {
		boolean isOK = false;
		boolean bInterruptedException = false;
		FileChannel ifc = null, ofc = null;
		try {
			// Empties the shared buffer before use, since it keeps its state between calls.
			copyBuffer.clear();
			ifc = new FileInputStream(src).getChannel();
			ofc = new FileOutputStream(dest).getChannel();
			long sz = ifc.size(),cn = 0;
			// Runs until the bytes written reach the source size. compact keeps any bytes not yet
			// written for the next pass, and an end-of-file read stops the loop early.
			while (cn < sz) {
				if (ifc.read(copyBuffer) < 0)
					break;
				copyBuffer.flip();
				cn += ofc.write(copyBuffer);
				copyBuffer.compact();
			}
			// A short copy is raised as InterruptedException so that the finally block deletes the
			// partial destination. Other failures leave the destination as it is.
			if (!(cn ==sz)) {
				throw new InterruptedException("file copy failure");
			}
			isOK = true;
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException : " + src);
		} catch (InterruptedException e) {
			bInterruptedException = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ifc != null) ifc.close();
				if (ofc != null) ofc.close();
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
		// True only when exactly sz bytes were written.
		return isOK;
    }

}

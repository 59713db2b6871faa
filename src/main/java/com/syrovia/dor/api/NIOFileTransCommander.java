/*
 * Copies a file either into a local directory or to a remote server through a shared
 * NIOSocketClient, and records the saved path, a CRC string and the last error in public fields
 * that the getters expose. The local copy streams the file in 64 KB chunks, feeding each chunk to
 * CrcUtil and writing it to the destination. The remote send delegates to the socket client and
 * then copies its path, CRC and error back into these fields. newTrans resets the fields.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.Socket.NIOSocketClient;
import com.syrovia.util.CrcUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class NIOFileTransCommander
{
    /**
     * One client serves every remote send, so timeouts set through setTimeOut apply to all later
     * SendFile calls.
     */
    NIOSocketClient sender = new NIOSocketClient();

    public NIOFileTransCommander() {
        newTrans();
    }

    public void newTrans() {
        LastError = "OK";
        ServerFileName= null;
        FileCrcString= null;
    }

    public String LastError = "OK";
    public String ServerFileName= null;
    public String FileCrcString= null;

    /**
     * 64*1024 = 65536 bytes, the size of the chunk read and CRC-updated in each loop pass.
     */
    public static final int MAX_BUF_SIZE = 64*1024;


    /**
     * Splits the path into parent and name. A bare name like "a.txt" has a null parent, and new
     * File(null, "a.txt") then resolves against the working directory.
     */
    public String SendFileLocal(String fileName, String TargetFullPath) {
    	File tFile = new File(fileName);
    	return SendFileLocal(tFile.getParent(), tFile.getName(), TargetFullPath);
    }

    public String SendFileLocal(String pathName, String fileName, String TargetFullPath) {
    	try{
		    File sfile = new File(pathName, fileName);
		    String SendFileName = sfile.getCanonicalPath();
		    byte[] outbuf = new byte[MAX_BUF_SIZE];

		    // Creates the target directory and any missing parents. If mkdirs fails, the thrown
		    // message "Make TempFile Error" ends up in LastError.
		    File parentPath = new File(TargetFullPath);
		    if (!parentPath.exists()) {
		        if (!parentPath.mkdirs())
		            throw new Exception("Make TempFile Error");
		    }

    		// The copy keeps the source's file name inside the target directory.
    		File SavePathFile = new File(TargetFullPath + File.separator + fileName);
		    String SaveFileName = SavePathFile.getCanonicalPath();

		    CrcUtil genCrc = new CrcUtil();
		    int len;
		    try (BufferedInputStream bin = new BufferedInputStream(new FileInputStream(SendFileName));
		         RandomAccessFile fout = new RandomAccessFile(SaveFileName, "rw")) {
	        while ((len = bin.read(outbuf)) != -1) {
		          genCrc.UpdateCrc(outbuf, 0, len);
	              fout.write(outbuf, 0, len);
	        }
	        // Cuts off what an older, longer file left beyond the copied bytes.
	        fout.setLength(fout.getFilePointer());

	        bin.close();
	        fout.close();
		    }

	        // CRC and path are set only after the whole copy finishes. On an exception they keep
	        // their earlier values, and the method returns that earlier ServerFileName, which is
	        // null after newTrans.
	        FileCrcString = genCrc.GetCrcCode();
	        ServerFileName = SaveFileName;
    	}catch(Exception e){
    		LastError = e.getMessage();
    	}

    	return ServerFileName;
    }
    public void setTimeOut(int socketConnTimeOut, int socketReadTimeOut) {
		sender.setTimeOut(socketConnTimeOut, socketReadTimeOut);
	}
    /**
     * The server file name defaults to the whole fileName argument: "/tmp/a.txt" is sent as name
     * "a.txt" in path "/tmp" with server file name "/tmp/a.txt".
     */
    public String SendFile(String serverIP, int serverPort, String fileName, String ServerPathName){
    	return SendFile(serverIP, serverPort, fileName, ServerPathName, fileName);
    }
    public String SendFile(String serverIP, int serverPort, String fileName, String ServerPathName, String ServerfileName){
    	File tFile = new File(fileName);
    	return SendFile(serverIP, serverPort, tFile.getParent(), tFile.getName(), ServerPathName, ServerfileName);
    }
    public String SendFile(String serverIP, int serverPort, String pathName, String fileName, String ServerPathName, String ServerfileName) {
    	// The client is reset before each send. Its CRC, file name and error then overwrite this
    	// object's fields, even when the send fails.
    	sender.newTrans();
    	String Result = sender.SendFile(serverIP, serverPort, pathName, fileName, ServerPathName, ServerfileName);
    	FileCrcString = sender.getCrcNumber();
    	ServerFileName = sender.getServerFileName();
    	LastError = sender.getLastError();

    	return Result;
    }

    public String getCrcNumber(){
        return FileCrcString;
    }

    public String getServerFileName(){
        return ServerFileName;
    }

    public String getLastError(){
        return LastError;
    }
}

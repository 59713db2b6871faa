/*
 * Serves file contents over RMI from a single base directory that is fixed at construction. Each
 * requested name is resolved against that directory, made canonical, and checked to lie beneath
 * it. It is then read whole into a byte array. Every refusal or failure, whether access denied,
 * not found or a read error, yields null.
 */
package com.fentario.in2.filetransfer;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.server.UnicastRemoteObject;

public class RMIFileTransferImpl extends UnicastRemoteObject implements RMIFileTransfer {
	
		static final long serialVersionUID = 15L;
	private String basedir = null;

	public RMIFileTransferImpl(String basedir) throws Exception {
		super();
		this.basedir = basedir;
		System.out.println("Base Directory : " + basedir);
	}

	public byte[] getFileData(String fileName) {
		FileInputStream fis = null;
		int b;
		try {
			File file = new File(fileName);
			if(!file.isAbsolute()) file = new File(basedir, fileName );
			// The trailing separator keeps a sibling such as base-dir2 from passing the prefix
			// test for base-dir. Canonical paths also resolve '..' and links before the
			// comparison.
			String base = new File(basedir, "").getCanonicalPath();
			if (!base.endsWith(File.separator)) base += File.separator;
			if (!file.getCanonicalPath().startsWith(base)) {
				System.out.println("Access Denied : "+fileName);
				return null;
			}
			if (!file.exists()) {
				System.out.println("File Not Found : "+fileName);
				return null;
			}
			byte[] buf = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			int count = 0;
			while ((b = fis.read()) != -1) {
				buf[count] = (byte) b;
				count++;
			}
			System.out.println("GET : " + fileName);
			return buf;
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
			System.out.println();
		}finally{
			try{
			if(fis != null) fis.close();
			}catch(Exception e){}
		}

		return null;
	}
}

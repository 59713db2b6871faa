/*
 * Writes a string to a file or reads one back in a named charset, and deletes or copies a file or
 * whole directory tree recursively. retryRename tries File.renameTo three times, 500 ms apart,
 * then falls back to CopyAndDelete. CopyAndDelete runs copyFiles and then deleteTree, so the
 * source is removed only after the copy returned without an exception.
 */
package com.syrovia.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {
	/**
	 * The writer is closed in finally, so the handle is released even when writing fails; an
	 * existing file is overwritten.
	 */
	public static void String2File(String text,File file,String enc) throws Exception
	{
		// Every missing parent directory is created, with mkdirs.
		File filePath = file.getAbsoluteFile().getParentFile();
		if(!filePath.isDirectory())
		{
			filePath.mkdirs();
		}
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),enc));
		try {
			bw.write(text);
		} finally {
			bw.close();
		}
	}
	public static void String2File(String text,String fileName,String enc) throws Exception
	{
		String2File(text, new File(fileName), enc);
	}
	public static String File2String(String fileName,String encoding) throws Exception
	{
		return File2String(new File(fileName),encoding);
	}
	public static String File2String(File fileName,String encoding) throws Exception
	{
		FileInputStream fis = new FileInputStream(fileName);
		byte[] bytes;
		try {
			// The array takes its size from File.length(), so an empty file gives an empty string.
			bytes = new byte[(int)fileName.length()];
			fis.read(bytes);
		} finally {
			fis.close();
		}
		return new String(bytes,encoding);
	}
	/*
	 * 디렉토리 통채로 지울수 있는 이야기임-_-;;
	 */
	public static boolean deleteTree(String szDirName) {
		boolean fSuccess = true;
		File theFile = new File(szDirName);
		if (!theFile.exists())
			return true;
		if (theFile.isDirectory()) {
			String[] szFiles = theFile.list();
			// A trailing separator is cut, so tmp/ plus a gives tmp/a.
			if (szDirName.endsWith(File.separator))
				szDirName = szDirName.substring(0, szDirName.length() - 1);
			// The recursive call sits left of &&, so every child is still tried after one fails,
			// while fSuccess keeps any failure.
			for (int ii = 0; ii < szFiles.length; ii++)
				fSuccess = deleteTree(szDirName + File.separator + szFiles[ii]) && fSuccess;
		}
		// Children go first because File.delete fails on a non-empty directory.
		fSuccess = theFile.delete() && fSuccess;
		return fSuccess;
	}
	private static ByteBuffer copyBuffer = ByteBuffer.allocateDirect(0x1000000); // 16MB buffer
	public static void copyFiles(String srcPath, String dstPath) throws IOException {
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);

		if (srcFile.isDirectory()) {
			dstFile.mkdirs();
			String[] arrFiles = srcFile.list();
			for (int i = 0; i < arrFiles.length; i++) {
				String src = srcFile.getAbsolutePath() + File.separatorChar + arrFiles[i];
				String dst = dstFile.getAbsolutePath() + File.separatorChar + arrFiles[i];
				copyFiles(src, dst);
			}
		} else {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			FileChannel ifc = null;
			FileChannel ofc = null;
			try {
				fis = new FileInputStream(srcFile);
				fos = new FileOutputStream(dstFile);
				copyBuffer.clear();
				ifc = fis.getChannel();
				ofc = fos.getChannel();
				long sz = ifc.size();
				// n counts bytes written, and the loop stops when the source size is reached or
				// read reports end of stream. compact keeps bytes a write left behind for the next
				// pass.
				for (long n = 0; n < sz;) {
					if (ifc.read(copyBuffer) < 0) {
						break;
					}
					copyBuffer.flip();
					n += ofc.write(copyBuffer);
					copyBuffer.compact();
				}
			} catch (IOException e) {
				// Errors while copying one file are passed on.
				throw e;
			} finally {
				// Closing a channel also closes its stream, so the stream is closed directly only
				// when no channel exists; close errors are ignored.
				try {
					if (ifc != null) {
						ifc.close();
					} else if (fis != null) {
						fis.close();
					}
				} catch (IOException ioe) {
				}
				try {
					if (ofc != null) {
						ofc.close();
					} else if (fos != null) {
						fos.close();
					}
				} catch (IOException ioe) {
				}
			}
		}
	}
	public static boolean retryRename(File srcFile, File destFile)
	throws Exception {
		final int MAX_TRY = 3;
		int retryCount = 0;
		// A missing source counts as success, as it also does in CopyAndDelete.
		if (!srcFile.exists()) {
			return true; 
		}
		while(retryCount < MAX_TRY) {
			if (srcFile.renameTo(destFile)) {
				return true; 
			} else {
				LogUtil.log(LogUtil.WARN, "Fail to rename filename - try(" + retryCount + "): " + srcFile + " -> " + destFile);
				retryCount++;
				Thread.sleep(500);
			}
		}
		// 이름 변경이 계속 실패하면 대상 쪽에 복사한 뒤 원본을 지운다.
		return CopyAndDelete(srcFile, destFile);
	}
	private static boolean CopyAndDelete(File srcFile, File destFile) throws Exception {
		if (!srcFile.exists()) return true; 
		// Any exception from copying or deleting is printed and returned as false; true needs
		// every entry of the source deleted.
		String src = srcFile.getCanonicalPath();
		String dest = destFile.getCanonicalPath();
		
		try {
			copyFiles(src, dest);
			boolean returnFlag = deleteTree(src);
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

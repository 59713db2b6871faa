package com.syrovia.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {
	public static void String2File(String textData, File txtFile, String enc)
			throws Exception {
		// getAbsoluteFile gives a relative name a parent. mkdirs creates every missing
		// directory level.
		File filePath = txtFile.getAbsoluteFile().getParentFile();
		if (!filePath.isDirectory()) {
			filePath.mkdirs();
		}
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(txtFile), enc));
		try {
			bw.write(textData);
		} finally {
			bw.close();
		}
	}

	/**
	 * 문자열data와 저장할 file을 이용해서 파일로 저장한다.
	 * 
	 * @param textData
	 *            String : 저장할 문자열데이터
	 * @param fileName
	 *            String : 저장할 파일명
	 * @param enc
	 *            String : 인코딩타입
	 */
	public static void String2File(String textData, String fileName, String enc)
			throws Exception {
		String2File(textData, new File(fileName), enc);
	}

	public static void String2File(String textData, String fileName) throws Exception {
		String2File(textData, fileName, System.getProperty("file.encoding"));
	}

	public static String File2String(String fileName) throws Exception {
		return File2String(fileName, System.getProperty("file.encoding"));
	}

	/**
	 * file을 읽어서 문자열을 리턴한다.
	 * 
	 * @param fileName
	 *            String : file이름
	 * @param encoding
	 *            String : encoding
	 * @return String : 파일의 내용
	 */
	public static String File2String(String fileName, String encoding)
			throws Exception {
		return File2String(new File(fileName), encoding);
	}

	/**
	 * file을 읽어서 문자열을 리턴한다.
	 * 
	 * @param fileName
	 *            String : file이름
	 * @param encoding
	 *            String : encoding
	 * @return String : 파일의 내용
	 */
	public static String File2String(File fileName, String encoding)
			throws Exception {
		FileInputStream fis = null;
		byte[] bytes = null;
		fis = new FileInputStream(fileName);
		// The buffer is sized from the file length at the time of reading, and that length must
		// fit in an int.
		try {
			bytes = new byte[(int) fileName.length()];
			fis.read(bytes);
		} finally {
			fis.close();
		}
		return new String(bytes, encoding);
	}
	
	/**
	 * 디렉토리의 하부 content과 directory를 포함하여 삭제하는 함수.
	 * 
	 * @param szDirName
	 *            szDirName String : 삭제할 파일의 디렉토리명
	 * 
	 * @return boolean : 파일을 삭제하면 성공한 것으로 간주하고 모든 파일을 삭제하지 않았다면
	 *         실패한 것으로 본다.
	 */
	public static boolean deleteTree(String szDirName) {
		boolean fSuccess = true;

		File theFile = new File(szDirName);

		if (theFile.exists() == false) {
			// A missing path counts as already deleted.
			return true;
		}

		if (theFile.isDirectory()) {
			String[] szFiles = theFile.list();

			// A trailing separator is stripped so child paths are not built with a doubled
			// separator.
			if (szDirName.endsWith(File.separator)) {
				szDirName = szDirName.substring(0, szDirName.length() - 1);
			}

			for (int ii = 0; ii < szFiles.length; ii++) {
				// &= keeps deleting after a failure, so every removable entry is still removed,
				// while any single failure makes the result false. Children go first because
				// File.delete fails on a non-empty directory.
				fSuccess &= deleteTree(szDirName + File.separator + szFiles[ii]);
			}
		}

		fSuccess &= theFile.delete();

		return fSuccess;
	}
	
	/**
	 * One 16 MiB direct buffer (0x1000000 = 16,777,216 bytes), allocated once and reused by every
	 * file copy.
	 */
	private static ByteBuffer copyBuffer = ByteBuffer.allocateDirect(0x1000000);
	
	
	/**
	 * 디렉토리간 복사하는 함수.
	 * 
	 * @param srcPath
	 *            srcPath String : source 디렉토리명
	 * @param dstPath
	 *            dstPath String : dst 디렉토리명
	 */
	public static void copyFiles(String srcPath, String dstPath)
			throws IOException {
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);
		String[] arrFiles;

		if (srcFile.isDirectory()) {
			dstFile.mkdirs(); // 디렉토리 생성
			arrFiles = srcFile.list();

			for (int i = 0; i < arrFiles.length; i++) {
				String src = srcFile.getAbsolutePath() + File.separatorChar
						+ arrFiles[i];
				String dst = dstFile.getAbsolutePath() + File.separatorChar
						+ arrFiles[i];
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
				for (long n = 0; n < sz; ) 
				{
					if (ifc.read(copyBuffer) < 0)
						break;
					
					copyBuffer.flip();
					n += ofc.write(copyBuffer);
					// compact keeps any bytes the channel did not write and frees room for the
					// next read. The loop ends once the bytes written reach the size seen at open,
					// or at end of input.
					copyBuffer.compact();
				}
				
			} catch (IOException e) {
				// Errors while copying a single file are passed on, so the caller does not
				// treat a partial copy as complete.
				throw e;
			} finally {
				try {
					// Closing a channel also closes its stream, so the stream is closed directly
					// only when no channel was obtained.
					if (ifc != null) {
						ifc.close();
					} else if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
				try {
					if (ofc != null) {
						ofc.close();
					} else if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * srcFile를 destFile로 move시킴. 10회 시도, 실패시 copy and delete
	 */
	public static boolean retryRename(File srcFile, File destFile)
			throws Exception {
		final int MAX_TRY = 10;
		int retryCount = 0;

		// A missing source counts as success.
		if (!srcFile.exists()) {
			return true;
		}

		// Tries up to 10 renames 500 ms apart, about 5 seconds in all, before falling back to copy
		// and delete.
		while (retryCount < MAX_TRY) {
			if (srcFile.renameTo(destFile)) {
				return true;
			}

			retryCount++;
			Thread.sleep(500);
		}

		return CopyAndDelete(srcFile, destFile);
	}

	/**
	 * file을 복사하고, 복사된 file을 삭제하는 함수.
	 * 
	 * @param srcFile
	 *            File : source 파일
	 * @param destFile
	 *            File : copy될 후 source 파일
	 * 
	 * @return boolean : copy 성공여부.
	 */
	private static boolean CopyAndDelete(File srcFile, File destFile)
			throws Exception {
		if (!srcFile.exists()) {
			return true;
		}

		String src = srcFile.getCanonicalPath();
		String dest = destFile.getCanonicalPath();

		try {
			FileUtil.copyFiles(src, dest);
			// The source is removed only after the copy returns, and the result reflects the
			// deletion alone.
			return FileUtil.deleteTree(src);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/** Lines of the file (platform encoding). */
	public static ArrayList<String> File2ArrayList(File file) throws Exception {
		String text = File2String(file, System.getProperty("file.encoding"));
		ArrayList<String> list = new ArrayList<String>();
		if (text.length() > 0) list.addAll(Arrays.asList(text.split("\r?\n")));
		return list;
	}

	/** Writes the elements joined by CRLF, with no line break after the last. */
	public static void ArrayList2File(List<?> list, File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
			sb.append(i > 0 ? "\r\n" : "").append(list.get(i));
		String2File(sb.toString(), file, System.getProperty("file.encoding"));
	}

	public static String readLines(File file) throws Exception {
		return File2String(file, System.getProperty("file.encoding"));
	}

	public static void ByteArray2File(byte[] data, String fileName) throws Exception {
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	public static boolean delete(File file) {
		return file.delete();
	}

	public static boolean rename(File srcFile, File destFile) throws Exception {
		return retryRename(srcFile, destFile);
	}

	/** Number of files (not folders) under dir, all levels. */
	public static int countFileRecursive(File dir) {
		int count = 0;
		File[] files = dir.listFiles();
		if (files == null) return 0;
		for (File f : files)
			count += f.isDirectory() ? countFileRecursive(f) : 1;
		return count;
	}
}

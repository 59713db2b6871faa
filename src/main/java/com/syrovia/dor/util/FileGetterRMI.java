/*
 * Fetches a file from a remote RMI file-transfer service into the configured temp directory and
 * exposes it through FileGettable. getTempFile downloads at most once per instance and caches the
 * local File and byte count. getFileSize reports 0 until a download succeeds. deleteTempFile
 * removes the copy and clears the cache, so the next getTempFile fetches again.
 */
package com.syrovia.dor.util;

import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.fentario.in2.filetransfer.RMIFileTransfer;

import java.io.File;
import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.Naming;

public class FileGetterRMI implements FileGettable
{
	private String m_remoteIP = null;
	private String m_fileName = null;
	private String m_filePathName = null;
	private File m_localFile = null;
	private long m_fileSize = 0;

	public FileGetterRMI(String remoteIP, String filePathName, String fileName) {
		this.m_remoteIP = remoteIP;
		this.m_fileName = fileName;
		this.m_filePathName = filePathName;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("{RMI,").append(this.m_remoteIP).append(",").append(this.m_filePathName).append(",").append(this.m_fileName).append("}").toString();
	}

	public String getFileName() {
		return this.m_fileName;
	}
	
	public String getFilePath() {
		return this.m_filePathName;
	}
	
	public long getFileSize() {
		return this.m_fileSize;
	}
	
	/**
	 * Returns null without contacting the server when the remote IP or remote path is missing. Any
	 * lookup, download or write failure is logged and also yields null rather than throwing.
	 */
	public File getTempFile()
	{
		if (this.m_remoteIP == null)
			return null;
		if (this.m_filePathName == null)
			return null;
		if (this.m_localFile != null)
			return this.m_localFile;
		byte[] fileBody = null;
		RMIFileTransfer rmi_interface = null;
		// The lookup URL joins the remote IP with a fixed port and service name.
		String rmi = new StringBuilder("rmi://").append(this.m_remoteIP).append(":18101/IN2_RMI_FileTransfer").toString();
		try
		{
			String tempDir = IN2DORProperties.m_szTempDir;
			File localFile = new File(tempDir, this.m_fileName);
			// The local name is checked before any network call. A name such as ../x resolves
			// outside tempDir and is refused, so downloads land only under tempDir.
			if (!isInsideDir(new File(tempDir, "."), localFile))
			{
				LogUtil.log(LogUtil.WARN, new StringBuilder("Invalid file name : ").append(this.m_fileName).toString());
				return null;
			}
			rmi_interface = (RMIFileTransfer) Naming.lookup(rmi);
			// The server is asked for m_filePathName; only the local copy's name comes from
			// m_fileName.
			fileBody = rmi_interface.getFileData(this.m_filePathName);
			this.m_fileSize = fileBody.length;
			this.m_localFile = localFile;
			FileUtil.ByteArray2File(fileBody, this.m_localFile.getCanonicalPath());
			return this.m_localFile;
		}
		catch (ConnectException e)
		{
			LogUtil.log(LogUtil.FATAL, new StringBuilder("Can't connect FileTransfer : ").append(rmi).toString());
			return null;
		}
		catch (Exception e)
		{
			LogUtil.log(LogUtil.WARN, e.toString());
			return null;
		}
		finally
		{
			if (fileBody != null)
				fileBody = null;
			if (rmi_interface != null)
				rmi_interface = null;
		}
	}
	
	/**
	 * Compares canonical paths, so . and .. segments are resolved first. The separator appended to
	 * dirPath stops /tmp/ab/f from matching a directory /tmp/a. The length check rejects a name
	 * that resolves to the directory itself.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return filePath.startsWith(dirPath) && filePath.length() > dirPath.length();
	}
	
	public void deleteTempFile()
	{
		if (this.m_localFile == null)
			return;
		System.gc();
		this.m_localFile.delete();
		this.m_localFile = null;
	}
}

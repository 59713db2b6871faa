/*
 * Lists a directory's entries for an index management request and copies each entry's name,
 * absolute path, size, modification time, type and write flag into the output data set.
 * GetFileList first replaces the placeholders "$IN2HOME", "$IN2INDEX" and "$IN2INDEX_BACKUP" with
 * configured directories. getDirectory then reads the directory, optionally filtered by extension,
 * and puts a ".." entry for the parent first.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.Work.IndexManager.IndexManagerDataSetInput;
import com.syrovia.dor.Work.IndexManager.IndexManagerDataSetOutput;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.DateUtil;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectoryViewer
{
	private class FileInfo implements Serializable
	{
		private static final long serialVersionUID = -771128139614319857L;
		public String displayName = null;
		public String fullPath = null;
		public long size = 0;
		public String lastModified = null;
		public String type = null;
		public String attrib = null;
		
		public FileInfo(String displayName)
		{
			this.displayName = displayName;
		}
		public String toString()
		{
			return type + " - " + fullPath + " " + displayName + " - " + size + " - " + lastModified + " - " + attrib;
		}
	}

	private FileInfo newFileInfo(File file)
	{
		return newFileInfo(file, file.getName());
	}
	private FileInfo newFileInfo(File file, String displayName)
	{
		FileInfo fi = new FileInfo(displayName);
		// A null displayName falls back to the file's own name.
		fi.displayName = displayName != null ? displayName : file.getName();
		fi.fullPath = file.getAbsolutePath();
		fi.size = file.length();
		fi.type = file.isDirectory() ? "Directory" : (file.isFile() ? "File" : "Unknown");
		// "R" marks entries the process cannot write; writable entries get a single space.
		fi.attrib = file.canWrite() ? " " : "R";
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(file.lastModified());
		fi.lastModified = DateUtil.sdf_yyyyMMdd_HHmmss.format(cal.getTime());
		return fi;
	}
	private class FilenameFilterWithExtension implements FilenameFilter
	{
		private String regxFileExt;
		private boolean isIncludeDir;
		
		public FilenameFilterWithExtension(String fileExt, boolean isIncludeDir)
		{
			// The pattern must match the whole name, case-insensitively. With "cfs", "_0.cfs" and
			// "A.CFS" match, while "x.cfs.bak" and "a.cfsx" do not.
			this.regxFileExt = ".*\\." + fileExt + "\\b";
			this.isIncludeDir = isIncludeDir;
		}

		public boolean accept(File dir, String name)
		{
			if (isIncludeDir)
			{
				// Directories pass whatever their name, so the listing can still be navigated.
				if (new File(dir,name).isDirectory())
					return true;
				else
					return isCorrectExtension(name);
			}
			else
				return isCorrectExtension(name);
		}
		
		// fileExt에 해당하는 화일명이면 true를 반환한다.
		private boolean isCorrectExtension(String name)
		{
			Pattern pPath = Pattern.compile(regxFileExt, Pattern.CASE_INSENSITIVE);
            Matcher mPath = pPath.matcher(name);
            return mPath.matches();
		}
		
	} 
	
	private ArrayList<FileInfo> getDirectory(String directory, String fileExt) throws IOException
	{
		LogUtil.log(LogUtil.INFO, "Path(" + directory + ")");
		File dir = new File(directory);
		ArrayList<FileInfo> result = new ArrayList<FileInfo>();
		if (! dir.isDirectory() )
			throw new IOException("getDirectory() - 디렉토리가 아닙니다 : " + dir);
		// A null or empty extension lists every entry. Otherwise the filter keeps directories as
		// well as matching files.
		File[] files = (fileExt != null && fileExt.length() >= 1) ? 
				dir.listFiles(new FilenameFilterWithExtension(fileExt, true)) : dir.listFiles();
		// listFiles returns null when the directory cannot be read, and that case is reported as
		// an IOException.
		if (files == null)
			throw new IOException("getDirectory() - 디렉토리를 읽을 수 없습니다 : " + dir);
		File parentFile = dir.getParentFile();
		// A root directory has no parent, so it gets no ".." entry.
		if (parentFile != null)
			result.add(newFileInfo(parentFile, ".."));
		// Hidden entries are left out.
		for (int i=0; i<files.length; i++)
			if (! files[i].isHidden())
				result.add(newFileInfo(files[i]));
		return result;
	}	
	
	public void GetFileList(IndexManagerDataSetInput.iCls_GetFileList SearchInfo,IndexManagerDataSetOutput ResultInfo) throws Exception
	{
		// The placeholder is replaced inside the request object, so the caller sees the resolved
		// path afterwards.
		if ("$IN2HOME".equals(SearchInfo.getFilePath()))
			SearchInfo.setFilePath(IN2DORProperties.m_szHomeDir);
		else if ("$IN2INDEX".equals(SearchInfo.getFilePath()))
			SearchInfo.setFilePath(IN2DORProperties.m_szIndexBaseDir);
		else if ("$IN2INDEX_BACKUP".equals(SearchInfo.getFilePath()))
			SearchInfo.setFilePath(IN2DORProperties.m_szIndexBackupDir);
		
		ArrayList<FileInfo> list = getDirectory(SearchInfo.getFilePath(), SearchInfo.getFileExt());

		for (int i=0; i<list.size(); i++)
		{
			FileInfo item = list.get(i);

			ResultInfo.setGetFileList(item.displayName,item.fullPath,item.size,item.lastModified,item.type,item.attrib);
		}	
	}	
}

package com.syrovia.dor.util;

import com.syrovia.util.FileUtil;

import java.io.File;

/**
 * Gives local access to a file under a given name, copying it to the temp directory only when the
 * name's extension differs from the path's.
 */
public class FileGetterLocal {
	private String m_fileName = null;
	private String m_filePathName = null;
	private boolean m_bCopyTemp = false;
	private long m_fileSize =0;
	private File m_localFile = null;

	public FileGetterLocal(String filePathName, String fileName) {
		m_fileName = fileName;
		m_filePathName = filePathName;
		
		// 확장자 비교해서 틀리면 임시 파일로 저장
		String ext1;
		int sep = fileName.lastIndexOf('.');
		if(sep>=0)
			 ext1 = fileName.substring(sep+1);
		else
			 ext1 = "";
		
		String ext2;
		sep = filePathName.lastIndexOf('.');
		if(sep>=0)
			ext2 = filePathName.substring(sep+1);
		else
			ext2 = "";
		
		// Extensions compare case-insensitively, and a name and path that both lack a dot count as
		// matching. In the copy case m_fileSize stays 0.
		if(!ext1.equalsIgnoreCase(ext2))
		{
			m_bCopyTemp = true;
		}
		else
		{
			m_localFile = new File(filePathName);	
			m_fileSize = m_localFile.length();
		}
	}
	
	@Override
	public String toString() {
		return "{Local," +  m_filePathName + "," + m_fileName + "}";
	}
	public String getFileName()
	{
		return m_fileName;
	}
	
	public String getFilePath() {
		return m_filePathName;
	}

	public long getFileSize() {
		return m_fileSize;
	}
	
	/**
	 * 임시 파일 얻기
	 */
	public File getTempFile() {
		// 로컬 파일명이 같고, 파일 타입이 같은 경우 원본 파일 사용
		if(m_localFile!=null)			
			return m_localFile;
		
		// 임시디렉토리에 원본파일 로컬파일명으로 복제
		String tempDir = IN2DORProperties.m_szTempDir;
		
		// The copy takes m_fileName as its name in the temp directory.
		m_localFile = new File(tempDir, m_fileName);
		
		try {
			FileUtil.copyFiles(m_filePathName,  m_localFile.getCanonicalPath() );
		}
		catch ( Exception e) {			
			e.printStackTrace();	
			m_localFile = null;
			return null;
		}		
		
		if(!m_localFile.exists())
		{
			m_localFile = null;
			return null;
		}
		return m_localFile;
	}
	
	/**
	 * 임시 복제했던 파일 삭제
	 */
	public void deleteTempFile() {
		// Only a copy is deleted; the original at m_filePathName is never removed here.
		if(m_bCopyTemp==false)
			return;
		
		// 원본파일 사용하고 복제 파일 없는 경우 패스
		if(m_localFile==null)
			return;
		
		// 임시 로컬 파일 삭제
		m_localFile.delete();
		// Cleared so a later getTempFile copies again.
		m_localFile = null;
	}
}

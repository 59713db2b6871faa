/*
 * Output data set that holds a list of file entries. setGetFileList appends one entry per call,
 * getGetFileList returns the list itself, and getFileInfo reads one attribute of the entry at an
 * index by key. Each entry keeps its name, path, size, modified date, type and attributes, builds
 * a key table the first time it is looked up, and has no setters. close does nothing.
 */
package com.syrovia.dor.Work.IndexManager;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;
import java.util.Hashtable;

public final class IndexManagerDataSetOutput extends WorkDataSet {

	private static final long serialVersionUID = 7699829960825416580L;
    
    /**
     *  oCls_GetFileList - 파일 정보 클래스
     */
    public final class oCls_GetFileList {
    	private String 	displayName 	= null;
    	private String 	fullPath 		= null;
    	private long 	size 			= 0L;
    	private String	lastModified	= null;
    	private String  type			= null;
    	private String  attrib			= null;
    	/**
    	 * Stays null until the first getFileInfos call; since the fields never change, the table
    	 * built then stays in step with them.
    	 */
    	private Hashtable<String,String> FileInfos;

    	/**
    	 * Leaves every string null and size at 0.
    	 */
    	public oCls_GetFileList() {}
    	
    	public oCls_GetFileList(String name, String path, long size, String modDate, String type, String attrib) {
    		this.displayName = name;
    		this.fullPath	 = path;
    		this.size		 = size;
    		this.lastModified= modDate;
    		this.type		 = type;
    		this.attrib		 = attrib;
    	}
    	
    	public String getDisplayName() 	{ return this.displayName;}
    	public String getFullPath() 	{ return this.fullPath;}
    	public long getSize() 			{ return this.size;}
    	public String getLastModified() { return this.lastModified;}
    	public String getType()			{ return this.type;}
    	public String getAttrib()		{ return this.attrib;}
    	
    	public String getFileInfos(String key) {
    		// Hashtable rejects null values, so if any string field is null the first lookup
    		// throws NullPointerException.
    		if(this.FileInfos == null) {
    			this.FileInfos = new Hashtable<String,String>();
    			this.FileInfos.put("displayName", this.displayName);
    			this.FileInfos.put("fullPath", this.fullPath);
    			// size is stored as a decimal string, so 2048L becomes "2048".
    			this.FileInfos.put("size", String.valueOf(this.size));
    			this.FileInfos.put("lastModified", this.lastModified);
    			this.FileInfos.put("type", this.type);
    			this.FileInfos.put("attrib", this.attrib);
    		}
    		// A key not among the six names returns null.
    		return this.FileInfos.get(key);
    	}
    }
    
    private ArrayList<oCls_GetFileList> oObj_GetFileList = new ArrayList<oCls_GetFileList>();
	
	/**
	 * Set oCls_GetFileList
	 */
	public void setGetFileList(String DisplayName, String FullPath, long size, String modifiedDate, String Type, String Attrib) {
		oObj_GetFileList.add(new oCls_GetFileList(DisplayName, FullPath, size, modifiedDate, Type, Attrib));
	}
	
	/**
	 * Get oCls_GetFileList
	 * @return ArrayList<oCls_GetFileList>
	 */
	public ArrayList<oCls_GetFileList> getGetFileList() {
		// Returns the internal list, not a copy, so a caller's changes show up in this output.
		return oObj_GetFileList;
	}
	
	/**
	 * Get FileList Infomation
	 * @param idx, key
	 * @return String
	 */
	public String getFileInfo(int idx, String key) {
		// An idx outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.get.
		return oObj_GetFileList.get(idx).getFileInfos(key);
	}
	
    @Override
    public void close(){}

}

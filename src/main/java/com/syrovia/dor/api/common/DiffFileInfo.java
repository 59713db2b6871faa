/*
 * Keeps a list of file names, each tagged with one of the case codes, and stores it as a
 * tab-separated text file named CLONEFILE inside a given directory. writeCronFile writes one line
 * per entry and readCronFile parses that same format back, so the two must stay in step.
 */
package com.syrovia.dor.api.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DiffFileInfo{
	/**
	 * Case codes are written as plain integers, so a delete entry for "a.cfs" becomes the line
	 * "a.cfs\t2".
	 */
	public static final int JUST_IDLE = 0;
	public static final int MUST_UPDATE = 1;
	public static final int MUST_DEL = 2;
	public static final int MUST_CREATE = 3;
	public static final String CLONEFILE = "clone.in2";
	
	private String fileName;
	private int iCase;
	
	public DiffFileInfo(){
	}
	
	public DiffFileInfo(String fileName,int Case){
		this.fileName = fileName;
		this.iCase = Case;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public int getiCase(){
		return iCase;
	}
	
	//BATCH START 클론 동기화 파일 읽어 오기
		public static ArrayList<DiffFileInfo> readCronFile(String ParentPath) throws Exception{

			ArrayList<DiffFileInfo> diffInfo = new ArrayList<DiffFileInfo>();
			File CloneFile = new File(ParentPath, DiffFileInfo.CLONEFILE);
				
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(CloneFile)));
			String line =null;
			String[] splist = null;
		    try {
		    // The text before the first tab is the name and the text after it the code, so a line
		    // without a tab or with a non-numeric code throws; the finally block still closes the
		    // reader.
		    while ((line = in.readLine()) != null) {
		    	splist = line.split("\t");
		    	diffInfo.add(new DiffFileInfo(splist[0], Integer.parseInt(splist[1])));
		    }
		    } finally {
		    in.close();
		    }
			
		    return diffInfo;
		}
		//BATCH END 클론 동기화 파일 읽어 오기
		
		//BATCH START 클론 동기화 파일 생성
		public static File writeCronFile(String parentDir,ArrayList<DiffFileInfo> diffInfo) throws Exception {

			File CloneFile = new File(parentDir, DiffFileInfo.CLONEFILE);
			
			// Opening the stream truncates any existing clone file, so it ends up holding only the
			// entries passed in.
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(CloneFile)));
			
			for (int i = 0; i < diffInfo.size();i++) {
				out.write(diffInfo.get(i).getFileName());
				out.write((int)'\t');
				out.write(Integer.toString(diffInfo.get(i).getiCase()));
				out.write((int)'\n');
			}
			out.close();
			return CloneFile;
		}
		//BATCH END 클론 동기화 파일 생성
	
}

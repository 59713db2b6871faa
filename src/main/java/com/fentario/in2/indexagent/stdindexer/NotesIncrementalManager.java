/*
 * Keeps a running "latest modification time" across a sequence of Notes documents in static fields
 * shared by every caller, and saves per-database checkpoint strings to small files. Callers start
 * each pass with `getLastModifiedDate(..., 1)` and then feed later documents with any other index.
 * Key files live under the `IN2_HOME` trigger directory: `.nkey` for modified checkpoints, `.dkey`
 * for deletion checkpoints and `.multi` for database lists. Hitword text goes to the data
 * directory. Array, list and string helpers plus an in-place quicksort complete the class.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import lotus.domino.DateTime;
import lotus.domino.NotesException;

public class NotesIncrementalManager {

	/**
	 * The newest DateTime seen so far in the current pass; each new document is compared against
	 * it.
	 */
	private static DateTime prevLastModifiedDateTime = null;
	private static DateTime lastModifiedDateTime = null;
	private static Date lastModifiedDate = null;
	private static double timeDifferenceSeconds = 0;
    
	/**
	 * Returns the later of the stored maximum and the current time, or the current time when `i`
	 * is 1. If a NotesException occurs, it is logged and the Date from the previous call is
	 * returned unchanged.
	 */
	public static Date getLastModifiedDate(DateTime curLastModifiedDateTime, int i) {
		try
		{
			// (1) 최초 Document인 경우
			if (i == 1)
			{
				prevLastModifiedDateTime = curLastModifiedDateTime;
				lastModifiedDate = curLastModifiedDateTime.toJavaDate();
			}
			// (2) 최초 Document가 아닌 경우
			else
			{
				try
				{
					// Seeds the maximum with the current time when no previous value exists, for
					// example when the first call did not pass 1, so the difference below comes
					// out as zero.
					if (StrUtil.getString(prevLastModifiedDateTime).equals("")) {
						prevLastModifiedDateTime = curLastModifiedDateTime;
					}
				}
				catch (NullPointerException npe)
				{
					prevLastModifiedDateTime = curLastModifiedDateTime;
				}
				// This is the current time minus the previous time in seconds. For example,
				// current 10:00:05 against previous 10:00:10 gives -5, so the previous time is
				// kept.
				timeDifferenceSeconds 	= curLastModifiedDateTime.timeDifferenceDouble(prevLastModifiedDateTime);
				if (timeDifferenceSeconds < 0.0) // previous is latest
					lastModifiedDateTime = prevLastModifiedDateTime;
				else
					lastModifiedDateTime = curLastModifiedDateTime;
				
				// Carries the maximum forward so the next call compares against the latest time
				// and not just the last document.
				prevLastModifiedDateTime = lastModifiedDateTime;
				lastModifiedDate = lastModifiedDateTime.toJavaDate();
			}
		}
		catch (NotesException ne)
		{
			LogUtil.log(LogUtil.STATUS, "NotesIncrementalManager.getLastModifiedDate : " + ne.getMessage());
		}
		
		return lastModifiedDate;
	}
	
	/**
	 * Falls back to `..` relative to the working directory when `IN2_HOME` is unset. The trigger
	 * directory is created on demand so that `storeParam` can open the file.
	 */
	public static File getKeyFIle(String dbPath) throws Exception {
		String in2home = System.getProperty("IN2_HOME");
		if (in2home == null) in2home = ".." ;
		String in2trgDir  = in2home + File.separator + "conf_xml" + File.separator + "trigger" + File.separator ;
		File in2trgDirPath = new File(in2trgDir);
		if (!in2trgDirPath.isDirectory()) in2trgDirPath.mkdirs() ;
		
		return new File(in2trgDir+dbPath+".nkey");
	}
	
	/**
	 * Returns null when no `.nkey` file exists. Only the first line is read, and it is trimmed, so
	 * a stored "  abc  " comes back as "abc".
	 */
	public static synchronized String loadParam(String dbPath) throws Exception {
		String lastModifiedDateString = null;
		
		File keyFile = getKeyFIle(dbPath);
		
		if (keyFile.exists())
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(keyFile),"EUC-KR")); 
			try {
				lastModifiedDateString = in.readLine();
			} finally {
				in.close();
			}
			if (!StrUtil.getString(lastModifiedDateString).equals("")) lastModifiedDateString = lastModifiedDateString.trim(); 
		}
		
		return lastModifiedDateString;
	}
	
    /**
     * Replaces the whole file with the given string, without a newline, in EUC-KR. The encoding
     * matches `loadParam`, so the two round-trip.
     */
    public static synchronized void storeParam(String dbPath, String lastModifiedDateString) throws Exception {
    	File keyFile = getKeyFIle(dbPath);
    	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(keyFile),"EUC-KR"));
        try {
            writer.write(lastModifiedDateString);
        } finally {
            writer.close();
        }
    }
    
	public static File getDelKeyFIle(String dbPath) throws Exception {
		String in2home = System.getProperty("IN2_HOME");
		if(in2home == null) in2home = ".." ;
		String in2trgDir  = in2home + File.separator + "conf_xml" + File.separator + "trigger" + File.separator ;
		File in2trgDirPath = new File(in2trgDir);
		if (!in2trgDirPath.isDirectory()) in2trgDirPath.mkdirs() ;
		
		return new File(in2trgDir+dbPath+".dkey");
	}
	
	/**
	 * Works like `loadParam`, but on the `.dkey` file kept for deletion checkpoints.
	 */
	public static synchronized String loadDelParam(String dbPath) throws Exception {
		String lastModifiedDateString = null;
		
		File keyFile = getDelKeyFIle(dbPath);
		
		if (keyFile.exists())
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(keyFile),"EUC-KR")); 
			try {
				lastModifiedDateString = in.readLine();
			} finally {
				in.close();
			}
			if (!StrUtil.getString(lastModifiedDateString).equals("")) lastModifiedDateString = lastModifiedDateString.trim();
		}
		return lastModifiedDateString;
	}
	
	public static synchronized void storeDelParam(String dbPath, String lastModifiedDateString) throws Exception {
	    File keyFile = getDelKeyFIle(dbPath);
	    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(keyFile),"EUC-KR"));
	    try {
	        writer.write(lastModifiedDateString);
	    } finally {
	        writer.close();
	    }
	}
	
	public static File getMultiDBContentsFIle(String dbDirectory) throws Exception {
		String in2home = System.getProperty("IN2_HOME");
		if(in2home == null) in2home = ".." ;
		String in2trgDir  = in2home + File.separator + "conf_xml" + File.separator + "trigger" + File.separator ;
		File in2trgDirPath = new File(in2trgDir);
		if (!in2trgDirPath.isDirectory()) in2trgDirPath.mkdirs() ;
		
		return new File(in2trgDir+dbDirectory+".multi");
	}
	
	public static File getHitwordFIle(String indexName) throws Exception {
		String in2home = System.getProperty("IN2_HOME");
		if(in2home == null) in2home = ".." ;
		String in2dataDir  = in2home + File.separator + "data" + File.separator ;
		File in2dataDirPath = new File(in2dataDir);
		if (!in2dataDirPath.isDirectory()) in2dataDirPath.mkdirs() ;
		
		return new File(in2dataDir+indexName+".txt");
	}
	
	/**
	 * Joins the file's lines with "\n" and adds no trailing newline, so the lines a, b, c give
	 * "a\nb\nc". A missing file gives an empty string.
	 */
	public static synchronized String loadAllDBContents(String serverName) throws Exception {
		StringBuffer allFileContents = new StringBuffer();
		ArrayList    allDBArrayList  = new ArrayList();
		
		File allDBFile = getMultiDBContentsFIle(serverName);
		
		if (allDBFile.exists())
		{
			allDBArrayList = FileUtil.File2ArrayList(allDBFile);
			int allDBArraySize = allDBArrayList.size();
			// The last line is appended after the loop, so a separator appears only between lines.
			for (int i=0; i<allDBArraySize-1; i++)
			{
				allFileContents.append((String)allDBArrayList.get(i)+"\n");
			}
			if (allDBArraySize > 0)
				allFileContents.append((String)allDBArrayList.get(allDBArraySize-1));
		}
		else
		{
			allFileContents.append("");
		}
		
		return allFileContents.toString();
	}
	
	public static synchronized void storeMultiDBContents(String dbDirectory, String multiDBContents) throws Exception {
		File multiDBFile = getMultiDBContentsFIle(dbDirectory);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(multiDBFile),"UTF-8"));
        try {
            writer.write(multiDBContents);
        } finally {
            writer.close();
        }
	}
	
	public static synchronized void storeHitword(String indexName, String hitword) throws Exception {
		File hitwordFile = getHitwordFIle(indexName);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(hitwordFile),"ISO-8859-1"));
        try {
            writer.write(hitword);
        } finally {
            writer.close();
        }
	}
	
	/**
	 * Once the `.nkey` file is removed, the next `loadParam` for this database returns null.
	 */
	public static void deleteKeyFIle(String dbPath) throws Exception {
    	File keyFile = getKeyFIle(dbPath);
    	FileUtil.delete(keyFile);    
	}
	
	/**
	 * Joins the elements with CRLF and no trailing separator; an empty list writes an empty
	 * string.
	 */
	public static void ArrayList2File(ArrayList arr, File fileName, String enc) throws Exception {
		StringBuffer sb = new StringBuffer();
		
		int count = arr.size();
		
		for(int i=0;i<count-1;i++)
		{
			sb.append((String)arr.get(i)+"\r\n");
		}
		
		if (count > 0)
			sb.append((String) arr.get(count-1));
				
		FileUtil.String2File(sb.toString(), fileName, enc);
	}
    
	/**
	 * Puts the delimiter only between elements, so ["a","b"] with "," gives "a,b"; an empty array
	 * gives "".
	 */
	public static String Array2String(String[] strArray, String delim) {
		StringBuffer sb = new StringBuffer();
		
		for (int i=0;i<strArray.length;i++)
		{
			if (i != 0) sb.append(delim);
				sb.append(strArray[i]);
		}
		
		return sb.toString();
	}
	
	public static ArrayList Array2List(String[] strArray) {
		ArrayList list = new ArrayList();
		
		for (int i=0;i<strArray.length;i++)
		{
			list.add(strArray[i]);
		}
		return list;
	}
	
	/**
	 * Sorts in place by `String.compareTo`. An empty array passes `hi0` = -1, so nothing happens.
	 */
	public static void sortStrings(String[] strings) {
		sortStrings(strings, 0, strings.length - 1);
	}

	/**
	 * Partitions around the value of the middle element and recurses on each side. For
	 * ["c","a","b"] the pivot is "a", and swapping positions 0 and 1 gives ["a","c","b"]. The call
	 * on positions 1..2 then uses pivot "c", and its swap gives ["a","b","c"].
	 */
	public static void sortStrings(String[] a, int lo0, int hi0) {
		int lo = lo0;
		int hi = hi0;
		if (hi0 > lo0)
		{
			String mid = a[(lo0 + hi0) / 2];
			
			while (lo <= hi)
			{
				// The `hi0` and `lo0` bounds keep both scans inside the range being sorted.
				while (lo < hi0 && a[lo].compareTo(mid) < 0)
					++lo;
				
				while (hi > lo0 && a[hi].compareTo(mid) > 0)
					--hi;
				
				// After a swap both indexes move past the swapped pair; the loop ends once they
				// cross, leaving `lo0`..`hi` and `lo`..`hi0` to be sorted.
				if (lo <= hi) {
					swap(a, lo, hi);
					++lo;
					--hi;
				}
			}
			
			if (lo0 < hi)
				sortStrings(a, lo0, hi);
			
			if (lo < hi0)
				sortStrings(a, lo, hi0);
		}
	}
	
	public static void swap(String[] a, int i, int j) {
		String T;
		T = a[i];
		a[i] = a[j];
		a[j] = T;
	}
    
}

/*
 * Recursively walks a folder of files, cuts the text between the subject and body tags out of each
 * one and adds it as a document to the JAPAN2 index through a multi-indexer container run in
 * direct mode. setServer must be called before any indexing because it creates the container, and
 * EndOfIndex closes it. main starts the module without a socket server, indexes one folder, asks a
 * commander to release the JAPAN2 index writer, then prints document, error and time totals.
 */
package com.syrovia.dor.test.cases;

import com.syrovia.dor.api.IN2MultiIndexer;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.test.DORTestCase;

import java.io.File;
import java.io.FileInputStream;

public class DorTestForJapan {
	private String IndexServerIp = "127.0.0.1";
	private int IndexServerPort = 10002;
	
	public int ErrorCount = 0;
	public int docCount = 0;
	private IN2MultiIndexer Container = null;

	public void setServer(String Ip, int Port, int ServerNum) {
		this.IndexServerIp = Ip;
		this.IndexServerPort = Port;
		
		// Only the first call builds the container; later calls change the stored address fields
		// but leave the existing container as it was.
		if (Container == null) {
			Container = new IN2MultiIndexer(ServerNum);
			Container.setServer(this.IndexServerIp, this.IndexServerPort);
			Container.setDirectCommand();
		}
	}
	
	public void EndOfIndex() {
		this.Container.close();
	}

	public void IndexDocument(File infile) {
		try {
			/***** Index document to write *****/
			String Title = null;
			String Body = null;

			//--- Read Data
			FileInputStream fis = new FileInputStream(infile);
			// The whole file is read into one buffer sized from its length and decoded as UTF-8.
			byte[] bytes = new byte[(int)infile.length()];
			fis.read(bytes);
			fis.close();
			String Content = new String(bytes, "UTF-8");

			//--- Parsing Subject
			int st = Content.indexOf("<subject>", 0);
			// 9 and 6 are the lengths of the opening tags, so the offsets step past them; each
			// search starts after the previous match, so the body must come after the subject.
			st += 9;
			int et = Content.indexOf("</subject>", st);
			Title = Content.substring(st, et);
	
			//--- Parsing Body
			st = Content.indexOf("<body>", et);
			st += 6;
			et = Content.indexOf("</body>", st);
			Body = Content.substring(st, et);
	
			IN2StdIndexer indexer = this.Container.getIndexer();
			indexer.setIndex("JAPAN2");
			indexer.addSource("SUBJECT", Title, "TEXT");
			indexer.addSource("BODY", Body, "TEXT");
			indexer.addSource("FILENAME", infile.getCanonicalPath(), "TEXT");
			
			indexer.addFieldFTR("SUBJECT", "SUBJECT", "JMA_BIGRAM", true, true);
			indexer.addFieldFTR("BODY", "BODY", "JMA_BIGRAM", true, true);
			indexer.addFieldFTR("FILENAME", "FILENAME", "KEYWORD", true, true);
			indexer.addFieldFTR("INTEGRATION", "SUBJECT/BODY", "JMA_BIGRAM", true, false);
			indexer.addFieldTMS("TMS", "JAP", "BODY", true);
			indexer.setCloseAtOnce(false);
					
			this.Container.addDocument();
			
			//--- Result check
			this.docCount++;
			if (this.docCount % 100 == 0) {
				System.out.println("Add document " + this.docCount);
			}
		} catch ( Exception e ) {
			//--- Handling Exception
			this.ErrorCount++;
			// A failure on one file, such as a missing closing tag making substring throw, is
			// counted and the walk moves on to the next file.
			e.printStackTrace();
		} 
	}
		
	private void processDir(File dir) {
		File[] filesOrDir = dir.listFiles();
		for(int i=0;i<filesOrDir.length;i++) {
			File fileOrDir = filesOrDir[i];
			
			if(fileOrDir.isDirectory() == true) {
				processDir(fileOrDir);
			}
			else {
				IndexDocument(fileOrDir);
			}
		}
	}
	
	public static void main(String[] args) {
		
		DORTestCase.onlyStartModule();
		
		//-- Read data folder
		long time1 = System.currentTimeMillis();
		
		String dataDir = "../data/news.goo.ne.jp/life";
		DorTestForJapan idx = new DorTestForJapan();
		idx.setServer("127.0.0.1", 10002, 1);
		idx.processDir(new File(dataDir));
		idx.EndOfIndex();
		
		IN2StdCommander commander = new IN2StdCommander();
		commander.setServer("127.0.0.1", 10002);
		commander.setDirectCommand();
		commander.releaseIndexWriter("JAPAN2");
		
		System.out.println("Total Document = " + idx.docCount);
		System.out.println("Error in " + idx.ErrorCount + " Documnet");
		
		long time2 = System.currentTimeMillis();
		System.out.println("Total Time = " + (time2 - time1));
		
	}
	
	
}

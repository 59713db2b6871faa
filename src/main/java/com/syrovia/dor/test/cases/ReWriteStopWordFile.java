/*
 * Builds a stop-word set, writes it to a fixed UTF-8 file by way of a temporary file and a backup,
 * then asks the search server to reload its clustering engine. DumpAndReloadStopWord runs these
 * steps in order and turns any exception into false plus a message read through getErrorMessage.
 * main performs only the reload step.
 */
package com.syrovia.dor.test.cases;

import com.syrovia.dor.api.IN2StdCommander;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

public class ReWriteStopWordFile {

	private static final String SearchServerIp = "127.0.0.1";
	private static final int SearchServerPort = 10000; 

	private static final String StopWordFilePath = "E:\\WORK_HOME\\WORK2\\[IN2] Discovery 2.0\\data\\StopWord_KOR.txt";
	
	private String ErrorMessage = null;
	
	public String getErrorMessage() {
		return this.ErrorMessage;
	}

	public boolean DumpAndReloadStopWord() {
		
		try {
			TreeSet<String> stopwords = new TreeSet<String>();
			
			getStopWordList(stopwords); 
			
	        //Stop word file rewrite and engine reload
	        File StopWordFile = new File(StopWordFilePath);
	        writeStopWord(StopWordFile, stopwords);
	        stopwords.clear();
	        ReloadClusterEngine();
	        
	        return true;
		}	catch (Exception e) {
			e.printStackTrace();
			this.ErrorMessage = e.getMessage();
			return false;
		}
	}
	
	public void ReloadClusterEngine() throws Exception {
	
        IN2StdCommander commander = new IN2StdCommander();
        commander.newQuery();
        commander.setServer(SearchServerIp, SearchServerPort);
        
        // A false return is turned into an exception carrying the commander's last error message,
        // so callers see one failure path.
        if (! commander.ReloadClusteringEngine()) {
        	throw new Exception(commander.getLastErrorMessage());
        }
	}
	
	private void getStopWordList(TreeSet<String> stopwords) throws Exception {
		
        // Up to 100 random integers are added as text; the TreeSet drops duplicates and keeps
        // string order, so "-5" sorts before "12".
        for (int i=0; i<100; i++) {
        	stopwords.add(Integer.toString((new Random()).nextInt()));
        }
        stopwords.add("\ufffd\ufffd\ufffd\ufffd\ufffd");
        
	}
	
	private void writeStopWord(File OutFile, TreeSet<String> stopwords) throws Exception {
        BufferedWriter bwriter = null;
       
        // temp file
        File tF = new File(OutFile.getParent(), OutFile.getName() + ".tmp");
        try {
        	bwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tF), "UTF-8"));
        	Iterator<String> it = stopwords.iterator();
        	bwriter.write("#\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \u016c\ufffd\ufffd\ufffd\ufffd\ufffd\u0378\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd \ufffd\u04bf\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u01ae \ufffd\u0534\u03f4\ufffd. \u00f9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u00f5\u01f0\ufffd, UTF-8\ufffd\ufffd \ufffd\u06fc\ufffd\ufffd\ufffd \ufffd\u05bc\ufffd\ufffd\ufffd\r\n");
        	while (it.hasNext()) {
        		bwriter.write(it.next());
        		bwriter.write("\r\n");
        	}
        	bwriter.close();
        } catch (Exception e) {
        	if (bwriter != null) {
        		bwriter.close();
        		bwriter = null;
        	}
        	throw e;
        }        

        // backup
        File bF = new File(OutFile.getParent(), OutFile.getName() + ".bak");
        // The old file becomes the .bak, replacing any earlier one, before the temporary file is
        // renamed into place; with no existing target the backup step is skipped.
        if (bF.exists()) {
        	bF.delete();
        }
        if (! OutFile.exists() || OutFile.renameTo(bF)) {
        	if (! tF.renameTo(OutFile)) {
        		throw new Exception("rename error " + tF + " to " + OutFile);
        	}
        } else {
        	throw new Exception("rename error " + OutFile + " to " + bF);
        }
	}
	
	
	public static void main(String[] args) throws Exception {
		
		ReWriteStopWordFile stopwordDumper = new ReWriteStopWordFile();
		stopwordDumper.ReloadClusterEngine();
		
	}

}

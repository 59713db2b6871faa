/*
 * Indexes every file under a source directory tree, one document per file. Each indexed file is
 * then moved to the same relative location under a target directory. The constructor reads the
 * index name, schedule settings, SRCPATH, TRGPATH and FIELD tables from the task's XML element.
 * run checks both directories, counts files for the progress estimate and hands the tree to
 * directoryIndex, which recurses into subdirectories and calls fileIndex for each file. The
 * counters live in instance fields shared across that recursion, and finalSchedule is called at
 * the end of every run.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.DateUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.NumUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.Customize;
import com.fentario.in2.indexagent.schedule.Schedule;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TimerTask;

import org.jdom.Element;

/**
 * FileIndexer
 *
 */
public class FileIndexer extends Indexer 
{
    
    // ###### value ######
    
    
    /**
     * A TimerTask that indexes each file under SRCPATH as one document. It then moves the file
     * into the same relative path under TRGPATH, unless both paths are equal or the add failed.
     */
    
    private String srcPath;
    
    private String trgPath;
    
    private LinkedList listField;
    
    private Schedule schedule;
    
    /**
     * Set at the start of run and used by every progress estimate during that run.
     */
    private long l_starttime;
    
    /**
     * Counts the files that got through indexing and the move step. It serves as the numerator of
     * the progress estimate.
     */
    private int  runningCount  = 0;

    private int  totalCount    = 0;

    private int	 successCount  = 0;

    private int	 failCount     = 0;

    /**
     * Static, so one sequence of IDs is shared by every FileIndexer in the process. It is guarded
     * by the synchronized nextFileId.
     */
    private static long lastFileId = 0;

    // ######## constructor ########
    
    public FileIndexer(Element root, String xmlFileName, Schedule schedule) throws Exception {
        
        // ###### set parameter ######
        
        this.indexName = XMLUtil.getSingleText(root, "INDEX_NAME");
        this.functionName = XMLUtil.getSingleText(root, "FUNCTION");
        this.scheduleType = XMLUtil.getSingleText(root, "SCHEDULE", "TYPE");
        this.startDate = XMLUtil.getSingleText(root, "SCHEDULE", "DATE");
        this.startTime = XMLUtil.getSingleText(root, "SCHEDULE", "TIME");
        this.periodTime = XMLUtil.getSingleText(root, "SCHEDULE", "PERIOD");
        
        this.srcPath = XMLUtil.getSingleText(root, "SRCPATH");
        
        this.trgPath = XMLUtil.getSingleText(root, "TRGPATH");
        
        this.listField = XMLUtil.getListOfTable(root, "DOCUMENT", "FIELD");
        
        this.xmlFileName = xmlFileName;
        
        this.schedule = schedule;
        
        // ###### verify parameter ######
        
        if ( this.indexName == null ) throw new Exception("error in INDEX_NAME");
        
        // Both paths are required, even when the file should stay where it is. In that case
        // SRCPATH and TRGPATH must be set to the same string.
        if ( this.srcPath == null ) throw new Exception("error in SRCPATH");
        
        if ( this.trgPath == null ) throw new Exception("error in TRGPATH");
 
    }
    
    // ######## method ########
    
    @Override
    public void run() { 
		LogUtil.log(LogUtil.STATUS, "start : FILETimerTask - "+this.xmlFileName);
    	
    	Date starttime = new Date();
    	
        try {
            
            // ###### set parameter ######
        	
        	this.l_starttime = System.currentTimeMillis();

            // ###### verify source path ######
            
            File f_sourceDir = new File(srcPath);            

            // A missing or non-directory source aborts the run before anything is counted, but
            // finalSchedule is still called.
            if ( f_sourceDir.isDirectory() == false ) throw new Exception("Not a Directory : "+f_sourceDir);
            
            // ###### get target directory ######
            
            File f_targetDir = new File(trgPath);
            
            // A missing target is created. If a plain file has that name, the check below rejects
            // it.
            if ( !f_targetDir.exists() ) {
                f_targetDir.mkdirs();
            }
           
            // ###### verify target path ######
            
            if ( f_targetDir.isDirectory() == false ) throw new Exception("Not a Directory : "+f_targetDir);
            
            // Counting file
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            LogUtil.log(LogUtil.STATUS,"Counting Row");
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            
            // This count includes files that may later fail, so the estimate assumes every file
            // gets processed.
            totalCount = FileUtil.countFileRecursive(f_sourceDir);

            LogUtil.log(LogUtil.STATUS,"There is(are) "+totalCount+" count(s) of data to be indexed.\n");

            // Index Task
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            LogUtil.log(LogUtil.STATUS,"Index Task");
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            
            
            // Exceptions thrown per entry inside directoryIndex are logged there and do not reach
            // this catch.
            directoryIndex(f_sourceDir, f_targetDir);
            
        }
        catch ( Exception ex ) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
        }

        // ###### final schedule ######
        
        try {
            // This runs whether or not indexing succeeded, and its failures are only logged.
            this.schedule.finalSchedule(xmlFileName);
        }
        catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
        }

		Date endtime = new Date();
		long difftime = endtime.getTime() - starttime.getTime();
		String diffstring = DateUtil.getHHmmss(difftime);
		
		LogUtil.log(LogUtil.STATUS,"-----------------------------");
		LogUtil.log(LogUtil.STATUS,"Complete FileIndexer!");
		LogUtil.log(LogUtil.STATUS,"-----------------------------");
		LogUtil.log(LogUtil.STATUS,"Index Name    : "+indexName);
		LogUtil.log(LogUtil.STATUS,"Total Count   : "+totalCount);
		LogUtil.log(LogUtil.STATUS,"Success Count : "+successCount);
		LogUtil.log(LogUtil.STATUS,"Fail Count    : "+failCount+"\n");
		LogUtil.log(LogUtil.STATUS,"index time    : "+diffstring+"\n");

    }
    
    private void directoryIndex(File srcDirPath, File trgDirPath) {
        
		// Each call works on one directory level. The target directory passed in mirrors the
		// source directory's relative position.
		File[] srcFiles = srcDirPath.listFiles(); 
		
		for ( int i = 0 ; i < srcFiles.length ; i++ ) {
			
			try {
				if ( srcFiles[i].isDirectory() == true ) {
					// A subdirectory maps to the same-named subdirectory under the current target.
					// Example: src/a/b.txt moves to trg/a/b.txt.
					directoryIndex(srcFiles[i], new File(trgDirPath, srcFiles[i].getName()));
				}
				else {
					// fileIndex throws when the add fails, which skips the move and runningCount
					// for that file.
					fileIndex(srcFiles[i]);
				

					// ###### move file ######
            
		            if ( srcPath.equals(trgPath) == false ) {
		                // Target subdirectories are created lazily. Only directories holding files
		                // that reach this step appear under the target.
		                if ( !trgDirPath.exists() ) {
		                    trgDirPath.mkdirs();
		                }
		                FileUtil.rename(srcFiles[i], new File(trgDirPath, srcFiles[i].getName()));
		            }
					
					runningCount ++;
					// Uses the number of files handled so far out of totalCount and the time since
					// l_starttime.
					String leftTime = NumUtil.calcLeftTime(l_starttime,runningCount,totalCount); 
					LogUtil.log(LogUtil.STATUS,indexName+" : "+srcFiles[i]+" " + leftTime);
				}
			}
			catch ( Exception e ) {
				// A failure is logged and the loop continues with the next entry, so one bad file
				// never stops the directory.
				LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			}
		}        
    }
    
    private void fileIndex(File filePath) throws Exception {
        
        // A new IndexBroker is created for each file, and the file's document is added through it
        // at the end of this method.
        IndexBroker indexer = new IndexBroker();
        indexer.setIndex(indexName);
        
        // The ID is based on the indexing time in milliseconds, kept unique, and is not derived from the file.
        String s_file_id = nextFileId();
        indexer.addField("KEYWORD", "ID", s_file_id);
        
        long l_file_date = filePath.lastModified();
        java.sql.Date date = new java.sql.Date(l_file_date);
        // java.sql.Date prints yyyy-mm-dd in the default time zone. Removing the dashes leaves an
        // eight-digit yyyymmdd value.
        String s_file_date = date.toString();
        s_file_date = StrUtil.replaceStr(s_file_date, "-", "");
        indexer.addField("KEYWORD", "FILE_DATE", s_file_date);
       
        
        // The file is referenced by its canonical path, so relative or linked paths resolve to one
        // form.
        indexer.setDORFile(null, filePath.getCanonicalPath(), filePath.getName(), "DEFAULT");
        
        
        if ( this.listField != null ) {
            for ( int i = 0 ; i < this.listField.size() ; i++ ) {
                Hashtable table = (Hashtable)this.listField.get(i);
                String data = (String)table.get("DATA");
                String type = (String)table.get("TYPE");
                String name = (String)table.get("NAME");
                String analyzer = (String)table.get("ANALYZER");
                String index = (String)table.get("INDEX");
                String token = (String)table.get("TOKENIZE");
                String store = (String)table.get("STORE");
            
                // A FIELD entry without TYPE or NAME throws, which abandons this file after its ID
                // and date fields were set. The file is then left unmoved.
                if ( type == null ) throw new Exception("TYPE is null (<FIELD> needs <TYPE>)");
                if ( name == null ) throw new Exception("NAME is null (<FIELD> needs <NAME>)");
               
                // Only the configured DATA text is used, so every file receives the same value for
                // a given field unless a customize class changes it.
                data = XMLUtil.spCharDecode(data);

                // ###### User Customize ######
                String customizeClass = (String)table.get("CUSTOMIZE_CLASS");
                String customizeParam = (String)table.get("CUSTOMIZE_PARAM");
                // The customize class is instantiated again for every field of every file, using
                // its no-argument constructor.
                if ( customizeClass != null ) {
                    Class c = Class.forName(customizeClass); 
                    Customize customize = (Customize)c.newInstance();
                    data =  customize.customize(data, customizeParam);
                }
                
                // Most types are passed through as the field kind. HTML is indexed as TEXT after
                // its tags are stripped, and an unrecognized TYPE adds no field at all.
                if ( type.equals("KEYWORD") ) {
                    indexer.addField("KEYWORD",name,data);
                }
                else if ( type.equals("TEXT") ) {
                    indexer.addField("TEXT",name,data);
                }
                else if ( type.equals("STORE") ) {
                    indexer.addField("STORE",name,data);
                }
                else if ( type.equals("TOKENS") ) {
                    indexer.addField("TOKENS",name,data);
                }
                else if ( type.equals("HTML") ) {
                    data = HTMLTagRemover.tagRemove(data);
                    indexer.addField("TEXT",name,data);
                }
                else if ( type.equals("BIGRAM") ) {
                    indexer.addField("BIGRAM",name,data);
                }                
                else if ( type.equals("UNIGRAM") ) {
                    indexer.addField("UNIGRAM",name,data);
                }                
                else if ( type.equals("KMA_BIGRAM") ) {
                    indexer.addField("KMA_BIGRAM",name,data);
                }                
                else if ( type.equals("JMA_BIGRAM") ) {
                    indexer.addField("JMA_BIGRAM",name,data);
                }
            }
        }
        
    
        // A failed add is counted and logged, the file is not moved, and processing continues with the next file.
        if(indexer.addDocument() == true){
        	this.successCount ++;    	
        }
        else {
        	LogUtil.log(LogUtil.FATAL,
        			"this task is stoped because Exception occupied ~!");
            this.failCount ++;    	
            throw new Exception("addDocument failed : "+filePath);
        }
         
    }
    
    
    /**
     * Example: with lastFileId 1000 and the clock reading 1000 twice, successive calls return 1001
     * and then 1002. This keeps IDs increasing even within one millisecond.
     */
    private static synchronized String nextFileId() {
        long id = System.currentTimeMillis();
        if ( id <= lastFileId ) id = lastFileId + 1;
        lastFileId = id;
        return id+"";
    }

    /**
     * The task entry point just delegates to run, so both paths behave the same way.
     */
    public void runIndexing() { run(); }
    public Indexer getClone() throws Exception { return (Indexer) this.clone(); }
}

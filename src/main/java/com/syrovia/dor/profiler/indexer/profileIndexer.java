/*
 * Profiles a set of text documents with a pluggable BaseProfiler subclass, configured from a
 * properties file. The profiler class is named in that file and created by reflection. Documents
 * come either from one UTF-8 file, one line per document (SOURCE.TEXT), or from a recursive walk
 * that reads each matching .txt file whole (SOURCE.PATH). Every document goes through
 * runBaseProfiler, which counts, times and tallies it under m_WriterLock. run fixes the call
 * order: load properties, start the log and shutdown hook, open, process, close, then end the
 * task. If the JVM is terminated mid-run, the shutdown hook stops further documents and still
 * closes the profiler and logs statistics.
 */
package com.syrovia.dor.profiler.indexer;

import com.syrovia.dor.profiler.ProfileLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Properties;

public class profileIndexer {
   
	/**
	 * Puts directories before files; two entries of the same kind are ordered by name through the
	 * default-locale Collator, so the walk order follows locale collation rather than raw char
	 * order.
	 */
	private static class FileComparator implements Comparator<File> {
		private Collator c = Collator.getInstance();

		@Override
		public int compare(File o1, File o2) {
			if(o1 == o2) return 0;

			if(o1.isDirectory() && o2.isFile()) return -1; 
			else if(o1.isFile() && o2.isDirectory()) return 1;

			return c.compare(o1.getName(), o2.getName());
		}
	}
	
	
    /**
     * Lets a document being processed and close() from the shutdown thread exclude each other, so
     * the hook waits for the current document to finish before closing the profiler.
     */
    private Object m_WriterLock = new Object();
    /**
     * Set only by the shutdown thread; once set, runBaseProfiler returns true without counting or
     * processing.
     */
    private boolean m_bShutdown = false;

    private long m_timeTaskStart = 0;
    private long m_timeProcess = 0;
    private long m_timeClose = 0;
    private int  m_failCount = 0; 
    private int m_countOfDocument = 0;
    private long m_charsOfSource = 0;
    private long m_bytesOfSource = 0;
    private long m_maxIndexTime = 0;
    /**
     * Reusable read buffer: it grows to the largest file read so far and never shrinks.
     */
    private byte[] m_readBuff = null;
    private String m_szSourceText = null;
    private String m_szSourcePath = null;
    private String m_szSourceType = "TEXT";
    /**
     * For SOURCE.TEXT these bounds are compared with each line's character count, for SOURCE.PATH
     * with each file's byte length.
     */
    private long m_sourceSizeMin = 0;
    private long m_sourceSizeMax = Long.MAX_VALUE;
    private String m_szProfilerClass = null;
    /**
     * These initial values are replaced in LoadProperties, where the LOG.PRINT_FOR_DOCS default is
     * 10000.
     */
    private int LOG_PRINT_FOR_DOCS = 2000000;
	private int CONSOLE_PRINT_FOR_DOCS = 5000;
	private int STOP_DOCUMENT_COUNT = Integer.MAX_VALUE - 10;

    private ProfileLogger m_profileLogger= new ProfileLogger();
    private BaseProfiler m_profilerClass = null;
    
    /**
     * Missing and whitespace-only values both yield defaultValue; for example "  " returns the
     * default and " 5 " returns "5".
     */
    static final String getPropertyTrim(Properties oProperties,String key, String defaultValue){
    	
    	String szValue = oProperties.getProperty(key);
    	if(szValue == null) return defaultValue;
    	
    	szValue = szValue.trim();
    	if(szValue.length()<= 0) return defaultValue;
    	
    	return szValue;
    }
    
    /**
     * Returns false and prints the stack trace when the class is not found or cannot be
     * instantiated.
     */
    public boolean createClass(String szClassName){
    	
        Class<?> c = null;
        try {
            c = Class.forName(szClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if(c == null) return false;
        
        try {
            m_profilerClass = (BaseProfiler) c.newInstance();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        if(m_profilerClass == null) return false;
        
        // m_szSourceType is already loaded by the time LoadProperties calls this, so the profiler
        // receives the configured type.
        m_profilerClass.m_szSourceType = m_szSourceType;
        
        return true;
    }
    
    private boolean LoadProperties(String filePath) throws Exception{
    	
    	File oFile = new File(filePath);
    	if(oFile.exists() == false){
    		throw new Exception("ini file not exists [" + filePath + "]");
    	}
    	
        InputStream is = new FileInputStream(oFile);
        Properties oProperties = new Properties();
        try {
            oProperties.load(is);
        } finally {
            is.close();
        }
        
        // SOURCE.TEXT takes precedence: SOURCE.PATH is read only when the text key is missing or
        // blank.
        m_szSourceText = getPropertyTrim(oProperties, "SOURCE.TEXT", null);
		if (m_szSourceText == null){
			m_szSourcePath = getPropertyTrim(oProperties, "SOURCE.PATH", null);
		}

		if (m_szSourceText == null && m_szSourcePath == null) {
			throw new Exception("SOURCE.TEXT OR SOURCE.PATH is empty!");
		}
		
		m_szSourceType = getPropertyTrim(oProperties, "SOURCE.TYPE", "TEXT");
		m_sourceSizeMin = Long.parseLong(getPropertyTrim(oProperties, "SOURCE.MIN_LENGTH", "0"));
		// A missing or zero MAX_LENGTH means no upper bound, so the next line widens it to
		// Long.MAX_VALUE.
		m_sourceSizeMax = Long.parseLong(getPropertyTrim(oProperties, "SOURCE.MAX_LENGTH", "0"));
		if(m_sourceSizeMax == 0) m_sourceSizeMax = Long.MAX_VALUE;
		
	    m_szProfilerClass = getPropertyTrim(oProperties, "PROFILER.CLASS", null);
		if (m_szProfilerClass == null) {
			throw new Exception("PROFILER.CLASS is empty!");
		}

		if(createClass(m_szProfilerClass) == false){
			throw new Exception("Can't create class :" + m_szProfilerClass);
		}

		// The profiler reads its own keys from the same Properties; this needs the instance that
		// createClass made just above.
		m_profilerClass.LoadProperties(oProperties);
		
		LOG_PRINT_FOR_DOCS = Integer.parseInt(getPropertyTrim(oProperties, "LOG.PRINT_FOR_DOCS", "10000"));
		CONSOLE_PRINT_FOR_DOCS = Integer.parseInt(getPropertyTrim(oProperties, "CONSOLE.PRINT_FOR_DOCS", "5000"));		
		// Zero, negative or missing means no stop limit; the value becomes Integer.MAX_VALUE - 10.
		STOP_DOCUMENT_COUNT = Integer.parseInt(getPropertyTrim(oProperties, "STOP.DOCUMENT_COUNT", "-1"));
		if(STOP_DOCUMENT_COUNT <= 0) STOP_DOCUMENT_COUNT = Integer.MAX_VALUE - 10;

    	return true;
    }
    
    private void printStartLog() {
    	
    	m_profileLogger.writeSystemInfo();
    	
    	m_profileLogger.writeLog("Profiler                  : " + m_szProfilerClass);
    	if(m_szSourceText != null)m_profileLogger.writeLog("File\t                    : " + m_szSourceText);
    	if(m_szSourcePath != null)m_profileLogger.writeLog("Path\t                    : " + m_szSourcePath);
    	m_profileLogger.writeLog("Type                      : " + m_szSourceType);
    	m_profileLogger.writeLog("SOURCE.MIN_LENGTH         : " + Long.toString(m_sourceSizeMin));
    	m_profileLogger.writeLog("SOURCE.MAX_LENGTH         : " + Long.toString(m_sourceSizeMax));
    	m_profileLogger.writeLog("STOP.DOCUMENT_COUNT       : " + Long.toString(STOP_DOCUMENT_COUNT));
    	m_profileLogger.writeLog("Log File Name             : " + m_profileLogger.getFileName());
    	m_profileLogger.writeLog("");
    	
    	// The profiler appends its own settings after the indexer's.
    	m_profilerClass.printStartLog(m_profileLogger);
    	
    	m_profileLogger.writeLog("");
    }

    private void printEndLog(){
    	
    	printStatusLog();
    	m_profileLogger.writeLog("MaxMemory[MB}    : " + Runtime.getRuntime().maxMemory() / 1024 / 1024);
    	m_profileLogger.writeLog("TotalMemory[MB}  : " + Runtime.getRuntime().totalMemory() / 1024 / 1024);
    	m_profileLogger.writeLog("FreeMemory[MB}   : " + Runtime.getRuntime().freeMemory() / 1024 / 1024);
    }
    
    private void printStatusLog(){
    	
    	m_profileLogger.writeLog("");
    	// m_timeTaskStart is set in startTask, so this is wall time since the task began.
    	m_profileLogger.writeLog("App run time[sec]         : " + (System.currentTimeMillis() - m_timeTaskStart) / 1000);
    	m_profileLogger.writeLog("Data Process Time[sec]    : " + m_timeProcess / 1000);
    	m_profileLogger.writeLog("Max Data Process Time[sec]: " + (m_maxIndexTime / 1000));
    	m_profileLogger.writeLog("Close Process Time[sec]   : " + m_timeClose / 1000);
    	m_profileLogger.writeLog("Fail Document[docs]       : " + m_failCount);
    	m_profileLogger.writeLog("Success Document[docs]    : " + m_countOfDocument);
    	m_profileLogger.writeLog("Chars[chars]              : " + m_charsOfSource);
    	if(m_szSourcePath != null) m_profileLogger.writeLog("File sizes[bytes]         : " + m_bytesOfSource);
    	
    	// Requiring more than 1000 ms keeps the integer-second divisor at 1 or more; for example,
    	// 2500 ms gives 2 s, so 100 documents log as 50 docs/sec.
    	if(m_timeProcess > 1000)m_profileLogger.writeLog("Average docs[docs/sec]    : " + (m_countOfDocument / (m_timeProcess / 1000)));
    	if(m_timeProcess > 1000)m_profileLogger.writeLog("Average chars[chars/sec]  : " + (m_charsOfSource / (m_timeProcess / 1000)));
    	if(m_countOfDocument > 0)m_profileLogger.writeLog("Average chars[chars/doc]  : " + (m_charsOfSource / m_countOfDocument));

    	m_profileLogger.writeLog("");
    	m_profileLogger.flush();
    }

    private void open() throws Exception{
    	
    	// The profiler is opened before the start log, so an open failure propagates out of run
    	// before any settings are logged.
    	m_profilerClass.open();
        printStartLog();
    }
    
    private void close() {
    	
    	// Holds the start timestamp for now; the finally block replaces it with the elapsed
    	// milliseconds.
    	m_timeClose = System.currentTimeMillis();
        try {
        	synchronized (m_WriterLock) {
            	m_profilerClass.close();
            }
        } 
        catch (Exception e) {
        	m_profileLogger.writeLog(ProfileLogger.getTrace(e));
        }
        finally{
        	m_timeClose = System.currentTimeMillis() - m_timeClose;
        	// Runs in finally, so the end statistics are logged even when the profiler's close
        	// throws.
        	printEndLog();
        }
    }

    /**
     * Runs one document through the profiler and returns its result. The counter goes up before
     * processing, so documents that later fail are counted here as well as in m_failCount.
     */
    private boolean runBaseProfiler(String fieldValue,long fileSize) {

    	boolean bProcessOK = true;

    	synchronized (m_WriterLock) {
    		if(m_bShutdown) return true;
    		m_countOfDocument ++;
    		
    		// With the default 5000, the console prints 5000, 10000 and so on.
    		if (m_countOfDocument % CONSOLE_PRINT_FOR_DOCS == 0) {
    			System.out.println(Long.toString(m_countOfDocument));
    		}

    		try {
    			long t1 = System.currentTimeMillis();
    			
    			bProcessOK = m_profilerClass.process(fieldValue);
    			
    			long t2 = System.currentTimeMillis() - t1;
    			m_timeProcess = m_timeProcess + t2;
    			if(m_maxIndexTime < t2 ){
    				m_maxIndexTime = t2;
    			}
    			// Characters and bytes are added only when process returns without throwing; in
    			// line mode fileSize is 0.
    			m_charsOfSource += fieldValue.length();
				m_bytesOfSource += fileSize;
    			
				// Logs the cumulative status every LOG_PRINT_FOR_DOCS documents, while still
				// holding the lock.
				if(m_countOfDocument % LOG_PRINT_FOR_DOCS == 0) {
    				printStatusLog();
    			}
    		} 
    		catch (Exception e) {
    			// An exception from the profiler counts as a failure, and the stack trace is
    			// logged with a memory snapshot.
    			bProcessOK = false;

    			String szMessage = ProfileLogger.getTrace(e) + "\n";
    			szMessage += "TotalMemory : " + Runtime.getRuntime().totalMemory() + "\n";
    			szMessage += "FreeMemory  : " + Runtime.getRuntime().freeMemory() + "\n";

    			m_profileLogger.writeLog(szMessage);
    		} 

    		if(bProcessOK == false) m_failCount ++;
    		
    		return bProcessOK;
    	}
    }


    /**
     * Treats each UTF-8 line as one document and skips lines outside the configured
     * character-length range. Any I/O exception ends the reading and is logged.
     */
    private void readSource(String filePathName) {

    	BufferedReader f_input = null;
    	InputStreamReader s_input = null;

    	try {

    		f_input = new BufferedReader(new InputStreamReader(new FileInputStream(filePathName), "UTF-8"));
    		String line = null;
    		while ((line = f_input.readLine()) != null) {
    			
    			if (line.length() < m_sourceSizeMin || line.length() > m_sourceSizeMax) {
    				continue;
    			}

				runBaseProfiler(line,0);

				// Checked after every accepted line, so reading stops as soon as the count reaches
				// the limit.
				if (STOP_DOCUMENT_COUNT <= m_countOfDocument) {
					break;
				}
    		}

    	} 
    	catch (Exception e) {
    		m_profileLogger.writeLog(ProfileLogger.getTrace(e));
    	} 
    	finally {
    		try {
    			if (f_input != null) {
    				f_input.close();
    			}
    		} 
    		catch (Exception e) {
    		}
    		try {
    			if (s_input != null) {
    				s_input.close();
    			}
    		} 
    		catch (Exception e) {
    		}
    	}
    }

    /**
     * Filters the file by byte length before reading it, then decodes the whole file as UTF-8 into
     * one document.
     */
    private void addToIndex(File oTextFile) {

        if (oTextFile.length() < m_sourceSizeMin) {
            return;
        }
    	if (oTextFile.length() > m_sourceSizeMax) {
            return;
        }

        BufferedReader f_input = null;
        InputStreamReader s_input = null;
        String szReadText = null;
        
        try {
        	
        	FileInputStream fis = new FileInputStream(oTextFile);
        	
        	// The buffer is reallocated only when this file is larger than any file read before.
        	if(m_readBuff == null || m_readBuff.length < oTextFile.length()){
        		m_readBuff = new byte[(int)oTextFile.length()];
        	}
        	        	
        	int fileLen = (int)oTextFile.length();
        	int readBytes = 0;
        	int n;
        	// read may return fewer bytes than asked for, so the loop continues until the file
        	// length is reached or read returns -1 at end of stream.
        	while (readBytes < fileLen && (n = fis.read(m_readBuff, readBytes, fileLen - readBytes)) > 0) {
        		readBytes += n;
        	}
        	fis.close();
        	
    		szReadText = new String(m_readBuff,0,readBytes,"UTF-8");
        }
        catch (Exception e) {
        	m_profileLogger.writeLog(ProfileLogger.getTrace(e)+oTextFile.getAbsolutePath());
        }
        catch (OutOfMemoryError oom){
        	m_profileLogger.writeLog(oom.toString());
        }
        finally {
            try {
                if (f_input != null) {
                	f_input.close();
                }
            } 
            catch (Exception e) {
            }
            try {
                if (s_input != null) {
                    s_input.close();
                }
            } 
            catch (Exception e) {
            }
        }

        // The profiler runs outside the read's try block, so its errors are handled by
        // runBaseProfiler rather than logged as read failures.
        if (szReadText != null) {
        	runBaseProfiler(szReadText,oTextFile.length());
        }
    }

	/**
	 * Walks the tree depth-first, visiting directories before files, and indexes only files whose
	 * names end in ".txt" (case-sensitive).
	 */
	private void searchDocument(File f) throws Exception {
		File[] dir = f.listFiles();
		f = null;

		if (dir == null) {
			return;
		}

		Arrays.sort(dir, new FileComparator());

		for (int i = 0; i < dir.length; i++) {

			if (dir[i].isDirectory()) {
				System.out.println(dir[i].getCanonicalPath());
				searchDocument(dir[i]);
			} 
			else {
				if (dir[i].getName().endsWith(".txt")) {

					addToIndex(dir[i]);
				}
			}

			// Also checked after returning from a subdirectory, so reaching the limit deep in the
			// tree stops every enclosing level.
			if (STOP_DOCUMENT_COUNT <= m_countOfDocument) {
				break;
			}

			// Clears each entry after use so the File objects can be collected during a long walk.
			dir[i] = null;
		}
		dir = null;
	}


    /**
     * Only one source is read: the text file when SOURCE.TEXT is set, otherwise the directory
     * tree. A missing path throws before anything is processed.
     */
    private void process() throws Exception{
    	
    	File f = null;
        if(m_szSourceText != null){
            f = new File(m_szSourceText);
            if(f.exists() == false){
            	throw new Exception("source is not exists [" + m_szSourceText + "]");
            }
            readSource(m_szSourceText);
        }
        else if(m_szSourcePath != null){
        	f = new File(m_szSourcePath);
            if(f.exists() == false){
            	throw new Exception("source is not exists [" + m_szSourcePath + "]");
            }
            searchDocument(f);
        }

    }
   
    private Thread m_shutdownThread = null;
    
    /**
     * Resets the count and start time, registers the shutdown hook, and opens a log named with a
     * yyyyMMdd-HHmmss timestamp.
     */
    private void startTask(){
    	m_countOfDocument = 0;
    	m_timeTaskStart = System.currentTimeMillis();   	
    	
        m_shutdownThread = new ShutdownThread(this);
        Runtime.getRuntime().addShutdownHook(m_shutdownThread);    
        
        Calendar calendar = Calendar.getInstance(); 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String timestamp = sdf.format(calendar.getTime());
        
        m_profileLogger.open("profileIndexer_"+timestamp+".log");
    }
    
    private void endTask() {
    	try {
			m_profileLogger.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Removing the hook after a normal finish keeps it from closing the profiler and logger a
    	// second time when the JVM exits.
    	Runtime.getRuntime().removeShutdownHook(m_shutdownThread);
    }

    /**
     * Runs when the JVM is terminating while the task may still be active. Setting m_bShutdown
     * stops further documents, and close() then waits on m_WriterLock until the current document
     * has finished.
     */
    class ShutdownThread extends Thread {
        private profileIndexer oProfiler = null;
        public ShutdownThread(profileIndexer oProfiler) {
            this.oProfiler = oProfiler;
        }
        @Override
        public void run() {
        	m_profileLogger.writeLog("[Shutdown thread] Shutdown start! Wait For index mergeing");
            oProfiler.m_bShutdown = true;
            
            oProfiler.close();
        
        	m_profileLogger.close();
        	
        	System.out.println("[Shutdown thread] Shutdown complete");
        }
    }

    
	/**
	 * The order matters: properties must create the profiler before the log and hook start, open
	 * must precede process, and close logs the statistics before endTask closes the logger.
	 */
	public void run(String ini) throws Exception{
	
    	LoadProperties(ini);
		startTask();
		open();	
		process();		
		close();
		endTask();
    }
    
    
    public static void main(String[] args) throws Exception {
       
    	// Expects exactly one argument, the properties file path; otherwise it prints usage and
    	// exits.
    	if(args.length != 1 ) {
    		System.out.println("Useage : java com.syrovia.dor.profiler.profileIndexer profileIndexer.ini");
    		return;
    	}

        try {
        	profileIndexer oProfiler = new profileIndexer();

        	oProfiler.run(args[0]);
        }
        catch (Exception e) {
        	System.out.println(ProfileLogger.getTrace(e));
        }
    }
}

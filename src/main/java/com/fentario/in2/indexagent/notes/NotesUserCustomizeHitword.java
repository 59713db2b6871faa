/*
 * Builds a hit-word index from keywords that TMS extracts from a Notes document's body column and
 * from its readable attachments. Keywords are lowercased. Any keyword not yet in a list shared by
 * all instances is written as a hit-word entry to every configured DOR server, then added to that
 * list. The list is loaded from the index's hit-word file whenever a call finds it empty. The
 * finally block writes it back in EUC-KR after every call that leaves it non-empty. Each hit word
 * also carries its Hangul syllables split into jamo, forward and reversed, built by chkFore.
 */
package com.fentario.in2.indexagent.notes;

import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.tms.TMSOptionParser;
import com.syrovia.dor.util.tms.TMSWrapper30;
import com.syrovia.util.DateUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;
import com.fentario.docfilter.DocFilter;
import com.fentario.in2.indexagent.IndexAgent;
import com.fentario.in2.indexagent.stdindexer.IndexBroker;
import com.fentario.in2.indexagent.stdindexer.NotesIncrementalManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class NotesUserCustomizeHitword implements NotesUserCustomize {

	/**
	 * Static, so every instance and every index handled in this JVM share one list;
	 * finalizeInstance empties it and sets it to null.
	 */
	private static ArrayList tmsKeywordList = new ArrayList();
	/**
	 * Overwritten by each customize call.
	 */
	private static String indexName;
	private static TMSWrapper30 oTMSWrapper30;
	/**
	 * Assigned only when the list is (re)loaded, and used by the write-back in customize's finally
	 * block.
	 */
	private static File hitwordFIle;
	
	
	/**
	 * Constructor
	 */
	public NotesUserCustomizeHitword() {}

	/**
	 * Extracts TMS keywords from the body text and the attachments and indexes
	 * the ones not yet known as hit words.
	 */
	public boolean customize(IndexBroker indexBroker, NotesFileGetter notesFileGetter, String foreignKey, Hashtable preLoadDBData, Hashtable table) throws Exception {
		try {
			indexName = (String)table.get("INDEX_NAME");
		    String tmpOption  = (String)table.get("TMS_OPTION");
		    // When TMS_USE is not "true", nothing is analyzed and the method returns true once the
		    // finally block has run.
		    boolean isUseTMS  = Boolean.valueOf((String)table.get("TMS_USE")).booleanValue();

		    IN2StdIndexer in2StdIndexer = new IN2StdIndexer();
			if(isUseTMS == true){
				// COLUMN_TEXT names the preloaded column that holds the body text.
				String bodyContents = (String) preLoadDBData.get(table.get("COLUMN_TEXT"));
				String tmsKeyword = "";
				// Loads only while the list is empty; if the file does not exist, the list stays
				// empty and every keyword is treated as new.
				if(tmsKeywordList.size()==0 || StrUtil.getString(tmsKeywordList).equals("")==true){
					hitwordFIle = NotesIncrementalManager.getHitwordFIle(indexName);
					if(hitwordFIle.exists()){
						tmsKeywordList = FileUtil.File2ArrayList(hitwordFIle);
						LogUtil.log(LogUtil.STATUS, "start : NotesUserCustomizeHitword - "+hitwordFIle+" loading......");
					}
				}
				if(StrUtil.getString(bodyContents).equals("")==false) {
					oTMSWrapper30 = new TMSWrapper30();
					oTMSWrapper30.analyzeText(bodyContents, 1.0, "KOR", TMSOptionParser.parseOptions(tmpOption));
					tmsKeyword = oTMSWrapper30.getKeyword();
					
					if(StrUtil.getString(tmsKeyword).equals("")==false) {
						// TMS returns keywords as one comma-separated string, trimmed as a whole
						// before splitting.
						String [] tmsKeywordArray = StrUtil.tokenize(tmsKeyword.trim(), ",");
						for(int k=0;k<tmsKeywordArray.length;k++){
							// Computed once, before the server loop. The first hitword_Indexing
							// call adds the keyword to the list, so a check inside the loop would
							// index a new keyword on the first server only.
							boolean isKnown = tmsKeywordList.contains(tmsKeywordArray[k].toLowerCase());
							for (int nServer = 0; nServer < IndexAgent.m_dorServerIp.length; nServer++) {
								
								in2StdIndexer.newDocument();
								in2StdIndexer.setServer(IndexAgent.m_dorServerIp[nServer], IndexAgent.m_dorServerPort[nServer]);
								in2StdIndexer.setIndex(indexName);
								
								String keyword = tmsKeywordArray[k].toLowerCase();
								if(tmsKeywordList.size()==0 || StrUtil.getString(tmsKeywordList).equals("")==true){
									hitword_Indexing(in2StdIndexer, keyword, k);
								}else{
									if(isKnown==false){
										hitword_Indexing(in2StdIndexer, keyword, k);
									}
								}
							}						
						}
					}
				}
				int attachCount = 0;
				String attachCounts = (String) preLoadDBData.get("AttachCount");
				
				if(!StrUtil.getString(attachCounts).equals("")==true){
					attachCount = Integer.parseInt(attachCounts);
				}
				if(attachCount > 0) {
					String attachNames = (String) preLoadDBData.get("AttachNames");
					String [] attachNamesArray = StrUtil.tokenize(attachNames, ";");
					String attachPath = notesFileGetter.getDownloadDir();
					
					for (int i = 0; i < attachCount; i++) {
						String filePath = attachPath;
						String fileName = attachNamesArray [i];
						String filePathName = filePath + fileName;
						// Same guard as for the body: a name resolving outside the download
						// directory is skipped.
						if (!isInsideDir(filePath, filePathName)) {
							LogUtil.log(LogUtil.ERROR, "Attachment name resolves outside the download directory : " + fileName);
							continue;
						}
						if (DocFilter.bIsDocumentFileName(fileName)) {
							// The file is read from the download directory as it stands, since
							// this method never extracts it; a missing or unreadable file throws
							// and the call returns false.
							File docFile = new File(filePathName);
							oTMSWrapper30 = new TMSWrapper30();
							String dorXML = DocFilter.docToDORText(docFile);
							// TMS analyzes the text DocFilter produced from the file, not the raw
							// bytes.
							oTMSWrapper30.analyzeText(dorXML, 1.0, "KOR", TMSOptionParser.parseOptions(tmpOption));
							tmsKeyword = oTMSWrapper30.getKeyword();
							if(StrUtil.getString(tmsKeyword).equals("")==false) {
								String [] tmsKeywordArray = StrUtil.tokenize(tmsKeyword.trim(), ",");
								for(int k=0;k<tmsKeywordArray.length;k++){
									boolean isKnown = tmsKeywordList.contains(tmsKeywordArray[k].toLowerCase());
									for (int nServer = 0; nServer < IndexAgent.m_dorServerIp.length; nServer++) {
										in2StdIndexer.newDocument();
										in2StdIndexer.setServer(IndexAgent.m_dorServerIp[nServer], IndexAgent.m_dorServerPort[nServer]);
										in2StdIndexer.setIndex(indexName);
										String keyword = tmsKeywordArray[k].toLowerCase();
										if(tmsKeywordList.size()==0 || StrUtil.getString(tmsKeywordList).equals("")==true){
											hitword_Indexing(in2StdIndexer, keyword, k);
										}else{
											if(isKnown==false){
												hitword_Indexing(in2StdIndexer, keyword, k);
											}
										}
									}						
								}
							}
						}
					}
				}
				// The finally block still runs before this return.
				return true;			    		
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		} finally {
			// Runs on success, on failure and on the TMS-off path, so keywords added before an
			// exception are still saved.
			if(tmsKeywordList.size()!=0 && StrUtil.getString(tmsKeywordList).equals("")==false){
				NotesIncrementalManager.ArrayList2File(tmsKeywordList, hitwordFIle,"EUC-KR");
			}
		}
		return true;
	}

	/**
	 * Lookup tables for the Unicode Hangul syllable formula in chkFore: 19 initials, 21 medials,
	 * and 28 finals where index 0 means no final.
	 */
	static final String[] chosung = new String[] { "ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ","ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ" };
	static final String[] moeum = new String[] { "ㅏ", "ㅐ", "ㅑ", "ㅒ", "ㅓ", "ㅔ","ㅕ", "ㅖ", "ㅗ", "ㅘ", "ㅙ", "ㅚ", "ㅛ", "ㅜ", "ㅝ", "ㅞ","ㅟ", "ㅠ", "ㅡ", "ㅢ", "ㅣ" };
	static final String[] badchim = new String[] { "", "ㄱ", "ㄲ", "ㄳ", "ㄴ", "ㄵ", "ㄶ","ㄷ", "ㄹ", "ㄺ", "ㄻ", "ㄼ", "ㄽ", "ㄾ", "ㄿ", "ㅀ", "ㅁ","ㅂ", "ㅄ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅊ", "ㅋ" , "ㅌ", "ㅍ", "ㅎ" };
	
	/**
	 * @param in2StdIndexer
	 * @param keyword
	 */
	private static boolean hitword_Indexing(IN2StdIndexer in2StdIndexer, String keyword, int k) {
		// Spaces are removed after decomposition, so a two-word keyword gives one unbroken jamo
		// string.
		String nKeyword = StrUtil.doReplace(chkFore(keyword), " ", "");
		// Characters are reversed before decomposing, so the jamo inside each syllable keep their
		// order; e.g. 한국 is decomposed as 국한.
		String nKeyword_R = StrUtil.doReplace(chkFore((new StringBuffer(keyword)).reverse().toString()), " ", "");
		
		in2StdIndexer.addSource("HIT_WORD", keyword, "TEXT");
		// Every new hit word starts with count 0, today's date and HIT_ADMIN 2.
		in2StdIndexer.addSource("HIT_COUNT", "0", "TEXT");
		in2StdIndexer.addSource("HIT_DATE", DateUtil.getFormatDateString("yyyy-MM-dd"), "TEXT");
		in2StdIndexer.addSource("HIT_ADMIN", "2", "TEXT");
		in2StdIndexer.addSource("HIT_WORD_CHAR", nKeyword, "TEXT");
		in2StdIndexer.addSource("HIT_WORD_RCHAR", nKeyword_R, "TEXT");
		
		in2StdIndexer.addFieldFTR("HIT_WORD", "HIT_WORD", "NONE", true, true, 1.0f);
		in2StdIndexer.addFieldFTR("HIT_COUNT", "HIT_COUNT", "NONE", true, true, 1.0f);
		in2StdIndexer.addFieldFTR("HIT_DATE", "HIT_DATE", "NONE", true, true, 1.0f);
		in2StdIndexer.addFieldFTR("HIT_ADMIN", "HIT_ADMIN", "NONE", true, true, 1.0f);
		// The jamo fields are indexed but not stored.
		in2StdIndexer.addFieldFTR("HIT_WORD_CHAR", "HIT_WORD_CHAR", "NONE", true, false, 1.0f);
		in2StdIndexer.addFieldFTR("HIT_WORD_RCHAR", "HIT_WORD_RCHAR", "NONE", true, false, 1.0f);
		
		// The keyword is recorded before addDocument, so it counts as known even if that add
		// fails, and later calls skip it.
		if(!tmsKeywordList.contains(keyword)) tmsKeywordList.add(keyword);
		boolean isSuccess = in2StdIndexer.addDocument();
		if (!isSuccess) {
			LogUtil.log(LogUtil.FATAL, in2StdIndexer.getLastErrorMessage());
			return false;
		} else {
			// The logged number is the list size, not the position k.
			LogUtil.log(LogUtil.STATUS, "keyword["+tmsKeywordList.size()+"] ==> index success! : "+keyword);
		}
		return true;
	}
    
	private static boolean isInsideDir(String dir, String filePathName) throws IOException {
		// E.g. directory /data/dl/ and name ../x resolve to /data/x, which lacks the /data/dl/
		// prefix, so the check fails.
		String base = new File(dir).getCanonicalPath();
		String target = new File(filePathName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private static File getDocFilterFile() throws Exception{
        // Falls back to the parent of the working directory when IN2_HOME is not set. A missing
        // conf directory or in2docfilter.ini throws instead of returning a file.
        String in2home = System.getProperty("IN2_HOME");
        if( in2home == null )
        {
            in2home = "..";
        }
        String in2ConfDir = in2home + File.separator + "conf" + File.separator;
        File in2ConfDirPath = new File(in2ConfDir);		        
        if (!in2ConfDirPath.exists()) 
        {
			throw new Exception("conf Directory not exists");
        }
		
		File docFilterFile = new File(in2ConfDir, "in2docfilter.ini");
        if(!docFilterFile.exists()) 
        {
			throw new Exception("in2docfilter.ini file not exists");
        }
		return docFilterFile;
	}
	
	static {		
		try {
			// Runs once when the class loads, pointing DocFilter at in2docfilter.ini in the
			// configured conf directory. A failure is only printed, so the class still loads.
			IN2DORProperties in2prop = IN2DORProperties.getInstance();
			in2prop.load();
			DocFilter.setConfigFile(new File(in2prop.m_szConfDir, "in2docfilter.ini"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decomposes each Hangul syllable into its initial, medial and final jamo;
	 * other characters are copied unchanged.
	 */
	private static String chkFore(String szWordName) {
		String t = "";
		for (int i = 0; i < szWordName.length(); i++) {
			char c = szWordName.charAt(i);
			int n = c & 0xffff;
			// This range holds the 11172 precomposed syllables, each 0xAC00 + (initial*21 +
			// medial)*28 + final. Example: 한 is 0xD55C, offset 10588; 10588/588 = 18 (ㅎ),
			// remainder 4; 4/28 = 0 (ㅏ); 4%28 = 4 (ㄴ).
			if ((n >= 0xAC00) && (n <= 0xD7A3)) {
				n = n - 0xAC00;
				int n1 = n / (21 * 28);
				n = n % (21 * 28);
				int n2 = n / 28;
				int n3 = n % 28;
				t += chosung[n1] + moeum[n2] + badchim[n3];
			} else {
				t += c;
			}
		}
		return t;
	}

	/* (non-Javadoc)
	 * @see com.fentario.in2.indexagent.notes.NotesUserCustomize#finalizeInstance()
	 */
	public boolean finalizeInstance() {
		// Empties the shared keyword list and releases it for every instance.
		tmsKeywordList.clear();
		tmsKeywordList = null;
		return true;
	}

}

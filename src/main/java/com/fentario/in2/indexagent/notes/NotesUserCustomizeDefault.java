/*
 * Turns one Notes document, described by its preloaded column values, into index entries on every
 * configured DOR server. When the preloaded status is "D", the document's entries are only
 * deleted. Otherwise the document is opened and its old entries are deleted. Each listed
 * attachment whose name passes the document filter is then extracted into the download directory,
 * indexed with fixed fields plus the configured columns, and registered with the index broker.
 * Deleting and indexing both walk the server address and port arrays held statically by
 * IndexAgent, pairing them by the same position.
 */
package com.fentario.in2.indexagent.notes;

import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;
import com.fentario.docfilter.DocFilter;
import com.fentario.in2.indexagent.IndexAgent;
import com.fentario.in2.indexagent.stdindexer.IndexBroker;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;

/**
 * Keeps no fields, so one instance can serve any number of documents; the helpers it calls are
 * static.
 */
public class NotesUserCustomizeDefault implements
		com.fentario.in2.indexagent.notes.NotesUserCustomize {

	/**
	 * Constructor
	 */
	public NotesUserCustomizeDefault() {}

	/**
	 * Indexes the attachments of a Notes document, or removes the document from the index
	 * when it is marked as deleted.
	 */
	public boolean customize(IndexBroker indexBroker, NotesFileGetter notesFileGetter, String foreignKey, Hashtable preLoadDBData, Hashtable table) throws Exception
	{
		// Any exception inside is logged and turned into a false return. This includes a
		// NumberFormatException from a non-numeric AttachCount and an index past the end of the
		// attachment-name list.
		try {
			Database db = null;
			Document doc = null;
		    String indexName = (String)table.get("INDEX_NAME");
			String dbPath = (String) preLoadDBData.get("DBPath");
		    // Boolean.valueOf is true only for "true" in any case, so a missing TRIGGER_INDEXING
		    // value means no entries are deleted, either before indexing or for a deleted
		    // document.
		    boolean isTrigerIndexing  = Boolean.valueOf((String)table.get("TRIGGER_INDEXING")).booleanValue();
		    
		    String in2_docStatus = ((String) preLoadDBData.get("IN2_DocStatus"));
		    // Status "D" in any case marks a deleted document: its entries are removed, nothing is
		    // indexed and the method returns true.
		    if(!StrUtil.getString(in2_docStatus).equals("")==true && in2_docStatus.equalsIgnoreCase("D")==true){
		    	if(isTrigerIndexing == true) {
					deleteFromDOR_INDEX(indexName, foreignKey);
				}
		    } else {
				try {
					db = notesFileGetter.getDB(dbPath);
					doc = db.getDocumentByUNID(foreignKey);
				} catch (NotesException ne) {
					// With id 4091 the exception is not rethrown and true is returned. Any other
					// NotesException ends in the outer catch, which returns false.
					if (ne.id == 4091) {
						// On 4091 the entries for this key are still removed when trigger indexing
						// is on, and no attachments are processed.
						if (isTrigerIndexing == true) {
							if(deleteFromDOR_INDEX(indexName, foreignKey)==false){
								doc=null;
							}
						}
						return true;
					} else {
						doc=null;
						throw ne;
					}
				}
				// With no AttachCount the count stays 0 and nothing is indexed. Old entries are
				// not deleted either, because the pre-index delete below runs only when there are
				// attachments.
				int attachCount = 0;
				String attachCounts = (String) preLoadDBData.get("AttachCount");
				if(!StrUtil.getString(attachCounts).equals("")==true)
					attachCount = Integer.parseInt(attachCounts);
				if(attachCount>0) {
					String attachNames = (String) preLoadDBData.get("AttachNames");
					// Names are split on ";" and read by position up to attachCount, so the list
					// must hold at least that many names.
					String [] attachNamesArray = StrUtil.tokenize(attachNames, ";");
					String attachPath = notesFileGetter.getDownloadDir();
					String analyzer = (String)table.get("ANALYZER");
					boolean isUseTMS = Boolean.valueOf((String)table.get("TMS_USE")).booleanValue();
					boolean isUseATTACHED = Boolean.valueOf((String)table.get("ATTACHED_USE")).booleanValue();
					String tmpNames = (String)table.get("NAMES");
					// NAMES, COLUMNS, ANALYZERS, INDEXS, STORES and DOC_TYPES are parallel
					// "^"-separated lists, where entry j of each describes one extra field. The
					// column loop below reads every list at the same j, so none may be shorter
					// than COLUMNS.
					String [] nameArray = StrUtil.tokenize(tmpNames, "^");
					String tmpColumns = (String)table.get("COLUMNS");
					String [] columnArray = StrUtil.tokenize(tmpColumns, "^");
					String tmpAnalyzers = (String)table.get("ANALYZERS");
					String [] analyzerArray = StrUtil.tokenize(tmpAnalyzers, "^");
					String tmpIndexs = (String)table.get("INDEXS");
					String [] indexArray = StrUtil.tokenize(tmpIndexs, "^");
					String tmpStores = (String)table.get("STORES");
					String [] storeArray = StrUtil.tokenize(tmpStores, "^");
					String tmpDoctypes = (String)table.get("DOC_TYPES");
					String [] doctypeArray = StrUtil.tokenize(tmpDoctypes, "^");
					LogUtil.log(LogUtil.STATUS, "start : NotesUserCustomizeDefault");
					LogUtil.log(LogUtil.STATUS, "There is(are) "+attachCount+" count(s) of files to be filtered at \"" + foreignKey + "\".");
					if(isTrigerIndexing == true) {
						// Removing every entry with this NOTEUNID first makes the loop below a
						// replacement, so attachments no longer on the document leave no entries
						// behind.
						deleteFromDOR_INDEX(indexName, foreignKey);
					}
					IN2StdIndexer in2StdIndexer = new IN2StdIndexer();
					for (int i = 0; i < attachCount; i++) {
						String filePath = attachPath;
						String fileName = attachNamesArray [i];
						String filePathName = filePath + fileName;
						// Joins document key and file name, e.g. key ABC and report.doc give
						// ABC_report.doc, so each attachment gets its own entry under the shared
						// NOTEUNID.
						String fileID = foreignKey + "_" + fileName;
						boolean isSuccess = false;
						// A name such as ../x that resolves outside the download directory is
						// skipped, and the remaining attachments are still processed.
						if (!isInsideDir(filePath, filePathName)) {
							LogUtil.log(LogUtil.ERROR, "Attachment name resolves outside the download directory : " + fileName);
							continue;
						}
						
						if (DocFilter.bIsDocumentFileName(fileName)) {
							// The same document is rebuilt for each server: newDocument clears the
							// indexer and setServer aims it at the next address and port pair.
							for (int nServer = 0; nServer < IndexAgent.m_dorServerIp.length; nServer++) {
								
								isSuccess = false;
								
								in2StdIndexer.newDocument();
								
								in2StdIndexer.setServer( IndexAgent.m_dorServerIp[nServer], IndexAgent.m_dorServerPort[nServer]);
			
								in2StdIndexer.setIndex(indexName);
					
								in2StdIndexer.addSource("FILE_ID", fileID, "TEXT");
					
								in2StdIndexer.addSource("NOTEUNID", foreignKey, "TEXT");
								
								in2StdIndexer.addSource("DBPATH", dbPath, "TEXT");
								in2StdIndexer.addSource("IN2_INDEX", indexName, "TEXT");		
								in2StdIndexer.addSource("TITLE", fileName, "TEXT");
								
					
								in2StdIndexer.addFieldFTR("FILE_ID", "FILE_ID", "NONE", true, true, 1.0f);
								in2StdIndexer.addFieldFTR("NOTEUNID", "NOTEUNID", "NONE", true, true, 1.0f);
								
								
								in2StdIndexer.addFieldFTR("DBPATH", "DBPATH", "NONE", true, true, 1.0f);
								in2StdIndexer.addFieldFTR("IN2_INDEX", "IN2_INDEX", "NONE", true, true, 1.0f);
								// TITLE is added twice: once analyzed with KMA_BIGRAM, indexed and
								// stored, and once unanalyzed, indexed but not stored.
								in2StdIndexer.addFieldFTR("TITLE", "TITLE", "KMA_BIGRAM", true, true, 1.0f);
								in2StdIndexer.addFieldFTR("TITLE", "TITLE", "NONE", true, false, 1.0f);
								
								for(int j=0;j<columnArray.length;j++) {
									// A column absent from the preloaded data passes null as the
									// source value.
									String columnValue = (String) preLoadDBData.get(columnArray[j]);
									in2StdIndexer.addSource(nameArray[j], columnValue, doctypeArray[j]);
						    		in2StdIndexer.addFieldFTR(nameArray[j], nameArray[j], analyzerArray[j], Boolean.valueOf(indexArray[j]).booleanValue(), Boolean.valueOf(storeArray[j]).booleanValue(), 1.0f);
								}
								
												
								// The attachment is extracted again for every server before its
								// path is handed to the indexer.
								notesFileGetter.extractFiles(doc, fileName);
								in2StdIndexer.addSourceFile(fileName, filePathName, fileName);
								
								in2StdIndexer.addFieldDOR(fileName);
									                                    
								
								if(isUseTMS == true){
									in2StdIndexer.addFieldTMS ("TMS", "KOR", fileName, true);
								}
								isSuccess = in2StdIndexer.addDocument();
								if (!isSuccess) {
									LogUtil.log(LogUtil.FATAL, in2StdIndexer.getLastErrorMessage());
									// A failed add stops the remaining servers for this attachment
									// only; the next attachment is still tried and this file is
									// still registered below.
									break;
								} else {
									LogUtil.log(LogUtil.STATUS, "file["+(i+1)+"] ==> index success! : "+fileID);
								}
							}
							// Runs once per accepted attachment, after the server loop, whatever
							// the indexing result.
							setFileAttach(indexBroker, filePathName, fileName, analyzer, isUseATTACHED);
						}
					}
					LogUtil.log(LogUtil.STATUS, "------------------------------------------");
					LogUtil.log(LogUtil.STATUS, "One Set of "+indexName+" has Completed!");
					LogUtil.log(LogUtil.STATUS, "------------------------------------------\n");
				}
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.fentario.in2.indexagent.notes.NotesUserCustomize#finalizeInstance()
	 */
	public boolean finalizeInstance() {
		return true;
	}

	/**
	 * Canonical paths resolve .. and symbolic links. The separator appended to the base stops a
	 * sibling such as /data/dl2 from matching /data/dl. The caller joins directory and name with
	 * no separator, so the directory must end in one, or every check fails.
	 */
	private static boolean isInsideDir(String dir, String filePathName) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(filePathName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Registers the attached file with the index broker.
	 * @return false if the file name or path is empty
	 */
	private static boolean setFileAttach(IndexBroker indexBroker, String filePathName, String fileName, String analyzer, boolean isUseAttached) throws Exception {
		// Both strings must be non-empty; otherwise nothing is registered.
		if(fileName.equals("")==true ||filePathName.equals("")==true){
			LogUtil.log(LogUtil.STATUS, "fileName , filePathName is \"\"");
			return false;
		}
		if(isUseAttached == true){
			// ATTACH_FILES receives the file only when ATTACHED_USE is true, while IN2_INTEGRATION
			// always receives it.
			indexBroker.addAttachedFile("ATTACH_FILES",null,filePathName,fileName, analyzer);
		}
		indexBroker.addAttachedFile("IN2_INTEGRATION",null,filePathName,fileName, analyzer);
		return true;
	}

	/**
	 * Deletes the documents with the given NOTEUNID from the index on every DOR server.
	 * @param indexName
	 * @param foreignKey
	 * @return
	 * @throws Exception
	 */
	private static boolean deleteFromDOR_INDEX(String indexName, String foreignKey) throws Exception {
		// One deleter serves all servers; newQuery resets it before each server's query.
		IN2StdDeleter in2StdDeleter = new IN2StdDeleter();
		
		for (int nServer = 0; nServer < IndexAgent.m_dorServerIp.length; nServer++) {
			
			in2StdDeleter.newQuery();
	
			in2StdDeleter.setServer(IndexAgent.m_dorServerIp[nServer], IndexAgent.m_dorServerPort[nServer]);
	
			in2StdDeleter.setIndex(indexName);
	
			in2StdDeleter.addQuery("NOTEUNID", foreignKey);
	
			// Matching on NOTEUNID removes the entries of all attachments of the document in one
			// call.
			long deleteCount = in2StdDeleter.deleteDocument();
	
	
			// A negative count marks a failed delete. It is logged and the loop moves on to the
			// remaining servers, and the method still returns true.
			if(deleteCount >= 0) {
				LogUtil.log(LogUtil.STATUS, "There is(are) "+deleteCount+" set(s) of indexDoc to be deleted in \"" + indexName + "\".");
			} else {
				LogUtil.log(LogUtil.ERROR , in2StdDeleter.getLastErrorMessage());
			}
		}
		return true;
	}
	
}

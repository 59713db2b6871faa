/*
 * Exports stored fields of Lucene indexes to text files, driven by a properties file. main loads
 * the settings, then for each listed index dump walks every live document, getDocument merges its
 * string fields into a name-to-value map, and writeToText applies the size and regex filters
 * before getDocumentFile picks a unique path under OUTPUT_PATH, index name and subfolder. Each
 * written file holds the configured fields, one per line in UTF-8. The counters for written files,
 * per-folder files and the folder number live in the instance and carry over from one index to the
 * next.
 */
package com.syrovia.dor.profiler;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.util.Bits;

public class dumpDocument {
	private String[]            m_indexList          = null;  // Dump Index List
	private String[]            m_field              = null;  // Fields , text file writing f1, f2, f3...
	private String              m_outputPath         = null;
	private String              m_outputFileNameField = null;
	/**
	 * Files per numbered subfolder before rolling to the next; set from
	 * OUTPUT_PATH.SUBFOLDER.COUNT in COUNT mode, otherwise left at 10000.
	 */
	private int                 m_subFolderMAX        = 10000;
	private String              m_subFolderField     = null; // set only when sub folder mode is FIELD
	/**
	 * Character range from begin up to end of the subfolder field's trimmed value, used as the
	 * folder name; end defaults to no limit.
	 */
	private int                 m_subFolderBegin     = 0;
	private int                 m_subFolderEnd       = Integer.MAX_VALUE;
	
	/**
	 * Inclusive length bounds on the size-filter field's value; a maximum of zero or less in the
	 * file means no upper bound.
	 */
	private int                 m_filterSizeMin      = 0;     
	private int                 m_filterSizeMax      = Integer.MAX_VALUE;
	private String              m_filterSizeField   = null; 
	
	private String              m_filterStringValue    = null;
	private String              m_filterStringField    = null; 
	/**
	 * Current numbered folder and the files written into it, used whenever no field-based folder
	 * name is available.
	 */
	private int                 m_subFolderNum      = 0;
	private int                 m_folderFileCount   = 0;
	
	private int                 m_writeFileCount    = 0;
	/**
	 * maxDoc of the index being dumped, used only in progress output.
	 */
	private int                 m_maxDocument       = 0;

	/**
	 * Returns the trimmed value, or the default when the key is missing or only whitespace.
	 */
	private final String getPropertyTrim(Properties oProperties, String key, String defaultValue) {
		String szValue = oProperties.getProperty(key);
		if ( szValue == null ) return defaultValue;
		szValue = szValue.trim();
		if ( szValue.length() <= 0 ) return defaultValue;
		return szValue;
	}

	/**
	 * Indexed keys are scanned twice over suffixes 0 to 200, first to size the array and then to
	 * fill it, so gaps are allowed: INDEX_PATH.0 and INDEX_PATH.5 give a two-entry list in suffix
	 * order.
	 */
	private boolean LoadProperties(String filePath) throws  Exception {
		File   oFile = new File(filePath);
		
		if ( oFile.exists() == false ) {
			throw new Exception("ini file not exists [" + filePath + "]");
		}
		InputStream is = new FileInputStream(oFile);
    	Properties  oProperties =new Properties();
    	oProperties.load(is);
    	
    	int  nMax = 0;
    	int  i = 0;
    	int  j = 0;

    	// ===== dump index list ======================
    	for( i = 0; i <= 200; i++) {
    		String szValue = oProperties.getProperty("INDEX_PATH." + i);
    		if ( szValue == null ) continue;
    		nMax++;
    	}
    	if ( nMax == 0 ) {
    		throw new Exception("Check INDEX_PATH!");
    	}
    	m_indexList = new String[nMax];
    	j = 0;
    	for( i = 0; i <= 200; i++) {
    		String szValue = oProperties.getProperty("INDEX_PATH." + i);
    		if ( szValue == null ) continue;
    		if ( j >= nMax ) break;
    		m_indexList[j] = szValue.trim();
			j++;
			
    	}
    	if ( m_indexList == null ) {
    		throw new Exception("Check INDEX_PATH!");
    	}
    	// ====== FIELD NAME LIST ====================
    	nMax = 0;
    	for( i = 0; i <= 200; i++) {
    		String szValue = oProperties.getProperty("FIELD." + i);
    		if ( szValue == null ) continue;
    		nMax++;
    	}
    	if ( nMax > 0 ) {
    		m_field = new String[nMax];
    		j = 0;
    		for( i = 0; i <= 200; i++) {
        		String szValue = oProperties.getProperty("FIELD." + i);
        		if ( szValue == null ) continue;
        		if ( j >= nMax ) break;
    			// Field names are stored untrimmed, unlike index paths, so they must match the
    			// document's field names exactly.
    			m_field[j] = szValue;
    			j++;
        	}
    	}
    	m_outputPath  = oProperties.getProperty("OUTPUT_PATH");
    	if ( m_outputPath == null ) {
    		throw new Exception("Check OUTPUT_PATH!");
    	}
    	m_outputFileNameField = oProperties.getProperty("OUTPUT_FILE_NAME_FIELD");
    	if ( m_outputFileNameField != null ) {
    		m_outputFileNameField = m_outputFileNameField.trim();
    	}
    	if ( m_outputFileNameField != null && m_outputFileNameField.length() <= 0 ) m_outputFileNameField = null;
    	String szValue = oProperties.getProperty("OUTPUT_PATH.SUBFOLDER");
    	if ( szValue == null ) {
    		throw new Exception("Check OUTPUT_PATH.SUBFOLDER!");
    	}
    	// Any value other than COUNT or FIELD is accepted and leaves count mode with the default
    	// limit.
    	if ( szValue.equals("COUNT") ) {
    		m_subFolderMAX = Integer.parseInt(getPropertyTrim(oProperties, "OUTPUT_PATH.SUBFOLDER.COUNT", "10000"));
    	}
    	else if ( szValue.equals("FIELD")) {
    		m_subFolderField = oProperties.getProperty("OUTPUT_PATH.SUBFOLDER.FIELD");
    		if ( m_subFolderField == null ) {
    			throw new Exception("Check OUTPUT_PATH.SUBFOLDER.FIELD!");
    		}
    		m_subFolderBegin = Integer.parseInt(getPropertyTrim(oProperties, "OUTPUT_PATH.SUBFOLDER.FIELD.BEGIN", "0"));
    		// An END of zero or less, including the -1 default, means the value is used up to its
    		// end.
    		m_subFolderEnd = Integer.parseInt(getPropertyTrim(oProperties, "OUTPUT_PATH.SUBFOLDER.FIELD.END", "-1"));
    		if ( m_subFolderEnd <= 0 ) {
    			m_subFolderEnd       = Integer.MAX_VALUE;
        	}
    	}
    	m_filterSizeField  = oProperties.getProperty("FILTER.SIZE.FIELD");
    	m_filterSizeMin       = Integer.parseInt(getPropertyTrim(oProperties, "FILTER.SIZE.MIN", "0"));
    	m_filterSizeMax       = Integer.parseInt(getPropertyTrim(oProperties, "FILTER.SIZE.MAX", "-1"));
    	if ( m_filterSizeMax <= 0 ) {
    		m_filterSizeMax       = Integer.MAX_VALUE;
    	}
		m_filterStringField   = oProperties.getProperty("FILTER.STRING.FIELD");
		// The string filter applies only when both the field and the regex are set.
		m_filterStringValue   = oProperties.getProperty("FILTER.STRING.VALUE");
    	
    	is.close();
    	return true;
	}	
	private void dump(String IndexPathOrName) throws Exception {
		// A null result means the name did not resolve; that index is skipped with a message
		// rather than stopping the run.
		IndexPathInfo IndexPathObject =  IndexPathManager.getPathObject(IndexPathOrName, false);
		
		if ( IndexPathObject == null ) {
			System.out.println("Can't find Index=" + IndexPathOrName);
			return;
		}
	    IndexReader reader = DirectoryReader.open(IndexPathObject.getDirectory());
	    m_maxDocument = reader.maxDoc();
	    System.out.print("Index: " + IndexPathObject.getIndexName());
	    System.out.print("Documents: " + m_maxDocument);
	    
	    Document              doc       = null;
	    Map<String, String>  oDocInfo  = null;
	    // A null liveDocs means the index has no deletions, so every document number below maxDoc
	    // is read.
	    Bits                 liveDocs  = MultiFields.getLiveDocs(reader);
	    for(int docNo=0; docNo < m_maxDocument; docNo++) {
	    	if ( (liveDocs != null) && (!liveDocs.get(docNo)) ) {
	    		continue;
	    	}
	    	doc       = reader.document(docNo);
	    	if ( doc == null ) continue;
	    	
	    	oDocInfo = getDocument(doc);
	    	writeToText(oDocInfo, IndexPathObject.getIndexName(), docNo);
	    	oDocInfo = null;
	    }
	    
	    reader.close();
	}

	/**
	 * Fields whose stringValue is null are dropped; repeated names are concatenated with no
	 * separator, so values a and b give ab.
	 */
	private  Map<String, String> getDocument(Document doc) {
		Map<String, String> oDocInfo  = new HashMap<String, String>();
		IndexableField       oField     = null;
	
		List<IndexableField> fields    = doc.getFields();
		for(int i=0; i < fields.size(); i++) {
			oField = fields.get(i);
			if ( oField.stringValue() == null ) {
				
				continue;
			}
			String  value = oDocInfo.get(oField.name());
			if ( value == null ) {
				oDocInfo.put(oField.name(), oField.stringValue());
			}
			else {
				oDocInfo.put(oField.name(), value + oField.stringValue());
			}
		}
		
		return oDocInfo;
	}
	
	/**
	 * The file name is the trimmed OUTPUT_FILE_NAME_FIELD value when it has 1 to 49 characters,
	 * with colon, slash, asterisk, question mark, double quote and angle brackets replaced by
	 * underscores; otherwise it is docNo padded to ten digits, e.g. 42 gives 0000000042.
	 */
	private File  getDocumentFile(Map<String, String> oDocInfo, String indexName, int docNo) {
		
		String  fileName;
		String  subFolderName;
		
		if ( m_outputFileNameField == null ) {
			fileName = String.format("%010d", docNo);
		}
		else {
			fileName = oDocInfo.get(m_outputFileNameField);
			if ( fileName != null ) fileName = fileName.trim();
			if ( fileName != null && fileName.length() > 0 && fileName.length() < 50 ) {
				
		    	fileName = fileName.replace(':',  '_');
		    	fileName = fileName.replace('/',  '_');
		    	fileName = fileName.replace('*',  '_');
		    	fileName = fileName.replace('?',  '_');
		    	fileName = fileName.replace('"',  '_');
		    	fileName = fileName.replace('<',  '_');
		    	fileName = fileName.replace('>',  '_');
			}
			else {
				fileName = String.format("%010d", docNo);
			}
		}
		subFolderName = null;
		if ( m_subFolderField != null ) {
			subFolderName = oDocInfo.get(m_subFolderField);
			if ( subFolderName != null ) {
				subFolderName = subFolderName.trim();
				// Example with BEGIN 2 and END 5: ABCDEFG gives CDE, ABCD gives CD through the
				// no-end branch, and A gives an empty name, which falls back to a numbered folder.
				if ( m_subFolderBegin > subFolderName.length() ) {
					subFolderName = "";
				}
				else if ( m_subFolderEnd >= subFolderName.length() ) {
					subFolderName = subFolderName.substring(m_subFolderBegin);
				}
				else {
					subFolderName = subFolderName.substring(m_subFolderBegin, m_subFolderEnd);
				}
			}
		}
		if ( subFolderName == null || subFolderName.length() <= 0 ) {
			// The check runs before writeToText increments the count, so with the default 10000 a
			// numbered folder rolls over only after holding 10001 files; the name is the folder
			// number padded to eight digits.
			if ( m_folderFileCount > m_subFolderMAX ) {
				m_subFolderNum++;
				m_folderFileCount = 0;
			}
			subFolderName = String.format("%08d", m_subFolderNum);
		}
		String       basePath = m_outputPath + File.separator + indexName + File.separator + subFolderName;
		File         oFile    = new File(basePath);
		// mkdirs also creates any missing parent directories.
		if ( (oFile.exists() == false) ) {
			oFile.mkdirs();
			
		}
		String          textPath = basePath + File.separator + fileName + ".txt";
		// A taken name is retried with a millisecond and try-number suffix. After 100 tries null is returned, and
		// the document is skipped.
		for(int i=0; i <= 100; i++) {
			oFile    = new File(textPath);
			if ( i >= 100 ) {
				return null;
			}
			if ( oFile.exists() == false ) {
				break;
			} 
			textPath = basePath + File.separator + fileName + "_" + Long.toString(System.currentTimeMillis()) + "_" + Integer.toString(i + 1) + ".txt";
		}
		return oFile;
	}
	
	private void writeToText(Map<String, String> oDocInfo, String indexName, int docNo) {
		// A document is skipped when the size field is missing or empty, or its length falls
		// outside min and max; e.g. with MIN 100 a 99-character value is dropped.
		if ( m_filterSizeField != null ) {
			String  value  = null;
			int     valueLength = 0;
			value = oDocInfo.get(m_filterSizeField);
			if ( value == null ) return;
			valueLength = value.length();
			if ( valueLength == 0 ) return;
			if (valueLength  < m_filterSizeMin) return;
			if ( m_filterSizeMax < valueLength) return;
		}
		
		if ( m_filterStringField != null && m_filterStringValue != null ) {
			String  value  = oDocInfo.get(m_filterStringField);
			if ( value == null ) return;
			// String.matches needs the whole value to match the regex, not just part of it.
			if ( value.matches(m_filterStringValue) == false ) return;
		}
		
		File    oFile  = getDocumentFile(oDocInfo, indexName, docNo);
		if ( oFile == null ) return;
		
		// Checked before the increment, so progress prints for the 1st, 101st, 201st written file,
		// as written count/docNo/maxDoc:path.
		if ( m_writeFileCount % 100 == 0 ) {
			System.out.println(Integer.toString(m_writeFileCount) + "/" + Integer.toString(docNo) +"/" + Integer.toString(m_maxDocument) + ":" + oFile.getAbsolutePath());
		}
		FileOutputStream   fos    = null;
		BufferedWriter     writer = null;
		try {
		    // Counters rise before the file opens, so a file that fails to open still counts
		    // toward folder rollover.
		    m_writeFileCount++;
		    m_folderFileCount++;
			fos    = new FileOutputStream(oFile);
			writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));;
			
			String   value;
			// Every configured field yields exactly one line, left empty when the document lacks
			// it, so line N belongs to FIELD entry N.
			for(int i=0; m_field != null && i < m_field.length; i++) {
				value  = oDocInfo.get(m_field[i]);
				if ( value != null ) {
					writer.write(value.trim());
				}
				writer.newLine();
			}
			writer.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if ( writer != null ) writer.close();
				if ( fos != null ) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * An exception from loading or dumping ends the run with its trace printed, so indexes after
	 * the failing one are not dumped.
	 */
	public static void main(String[] args) throws Exception {
		if ( args.length < 1 ) {
			System.out.println("Useage : java com.syrovia.dor.profiler.dumpDocument dumpDocument.ini ");
			return;
		}
		try {
			dumpDocument oDumpDocument = new dumpDocument();
			oDumpDocument.LoadProperties(args[0]);
			for(int i=0; i < oDumpDocument.m_indexList.length; i++) {
				oDumpDocument.dump(oDumpDocument.m_indexList[i]);
			}
		}
		catch(Exception e) {
			System.out.println(ProfileLogger.getTrace(e));
		}
	}
}

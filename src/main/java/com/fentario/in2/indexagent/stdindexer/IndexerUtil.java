/*
 * Turns one preloaded database row, a Hashtable from column name to string value built by
 * loadDBData, into index content according to lists of configuration entries, each a Hashtable
 * keyed by tag names such as NAME, COLUMN or TYPE. Each set method walks its list in order, looks
 * the configured column up in the row, may pass the value through a Customize class loaded by
 * name, and hands the result to IndexBroker. The file methods instead resolve a path and a file
 * name from the row and register the file locally or over RMI. getKeyMap, getKeyString and
 * getKeyFieldArray pick out the entries that carry a numeric KEY, which identify a row. All
 * methods are static and keep no state, and any configuration error throws a plain Exception
 * partway through a row, leaving whatever was already added in the broker.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.LogUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.Customize;
import com.fentario.in2.indexagent.UserCustomize;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

public class IndexerUtil {

	/**
	 * For each FIELD entry, reads the COLUMN value from the row, decodes it with
	 * XMLUtil.spCharDecode, applies an optional Customize class, and adds the result under NAME
	 * with the field kind named by TYPE. Returns true whenever it completes; every failure is
	 * thrown as an exception instead.
	 */
	public static boolean setField(IndexBroker indexer,
			String[] columnNames, Hashtable preLoadDBData,
			LinkedList listField) throws Exception {		

		for(int i=0; i<listField.size(); i++)
		{
			Hashtable table = (Hashtable)listField.get(i);
            String type = (String)table.get("TYPE");
            String name = (String)table.get("NAME");
            String column = (String)table.get("COLUMN");

			// TYPE, NAME and COLUMN are all checked before any lookup, so a missing tag throws
			// even when the column exists in the row.
			if (type == null)
				throw new Exception("TYPE is null (<FIELD> needs <TYPE>)");

			if (name == null)
				throw new Exception("NAME is null (<FIELD> needs <NAME>)");

			if (column == null)
				throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");

	        String data = "";
	        
	        // Lookup tries the column name as configured, then its upper-case form, so "title"
	        // still finds a key "TITLE". If neither exists, only a warning is logged and the field
	        // is indexed with an empty value rather than skipped.
	        if(preLoadDBData.containsKey(column))
	        	data = (String)preLoadDBData.get(column);
	        else if(preLoadDBData.containsKey(column.toUpperCase()))
	        	data = (String)preLoadDBData.get(column.toUpperCase());
	        else
	        	LogUtil.log(LogUtil.WARN, "Cannot be found in sql column : " + column);

	        data = XMLUtil.spCharDecode(data);
			
			//Customize 
			String customizeClass = (String)table.get("CUSTOMIZE_CLASS");
			String customizeParam = (String)table.get("CUSTOMIZE_PARAM");
			
			if(customizeClass != null)
			{
				// The class is loaded and instantiated by name for each entry on every call. It
				// needs a public no-argument constructor and must implement Customize, or the cast
				// throws ClassCastException; CUSTOMIZE_PARAM may be null and is passed on as it
				// is.
				Class c = Class.forName(customizeClass);
				Customize customize = (Customize)c.newInstance();
				data = customize.customize(data, customizeParam);
			}

			// TYPE comparison is case-sensitive, so "text" falls through to the unknown-type
			// exception; most known types are passed to addField unchanged.
			if (type.equals("KEYWORD"))
				indexer.addField("KEYWORD", name, data);
			else if (type.equals("TEXT"))
				indexer.addField("TEXT", name, data);
			else if (type.equals("STORE"))
				indexer.addField("STORE", name, data);
			else if (type.equals("TOKENS"))
				indexer.addField("TOKENS", name, data);
			else if (type.equals("HTML"))
	        {
				// HTML is the one translated type: tags are stripped by HTMLTagRemover and the
				// result is stored as a TEXT field.
				data = HTMLTagRemover.tagRemove(data);
				indexer.addField("TEXT", name, data);
	        }
	        else if (type.equals("BIGRAM"))
	        	indexer.addField("BIGRAM", name, data);
	        else if (type.equals("UNIGRAM"))
	        	indexer.addField("UNIGRAM", name, data);
	        else if (type.equals("KMA_BIGRAM"))
	        	indexer.addField("KMA_BIGRAM", name, data);
	        else if (type.equals("JMA_BIGRAM"))
	        	indexer.addField("JMA_BIGRAM", name, data);
			else
				throw new Exception("Unknown Type : " + type);
		}

		return true;
	}
	

	/**
	 * Each entry names a UserCustomize class in CLASS_NAME. The decoded COLUMN value is passed to
	 * it as the foreign key, together with the broker, the connection manager, the whole row and
	 * the entry's own table, so the customizer can add fields itself. A missing column still
	 * invokes the customizer, with an empty key.
	 */
	public static boolean setUserCustom(IndexBroker indexer,
			DBConnectionManager dbManager, Hashtable preLoadDBData,
			LinkedList listUserCustom) throws Exception {	
		boolean success = true;
		
		for(int i=0; i<listUserCustom.size(); i++)
		{
			Hashtable table = (Hashtable)listUserCustom.get(i);
            String column = (String)table.get("COLUMN");

			if (column == null)
				throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");

	        String foreignkey = "";
	        
	        if(preLoadDBData.containsKey(column))
	        	foreignkey = (String)preLoadDBData.get(column);
	        else if(preLoadDBData.containsKey(column.toUpperCase()))
	        	foreignkey = (String)preLoadDBData.get(column.toUpperCase());
	        else
	        	LogUtil.log(LogUtil.WARN, "Cannot be found in sql column : " + column);

	        foreignkey = XMLUtil.spCharDecode(foreignkey);
			
			String customizeClass = (String)table.get("CLASS_NAME");
			
			// A fresh instance is created for each entry on every call; nothing is cached between
			// rows.
			Class c = Class.forName(customizeClass);
			UserCustomize customize = (UserCustomize)c.newInstance();
			// A false result from any customizer makes the method return false. An
			// empty list returns true.
			if (!customize.customize(indexer, dbManager, foreignkey, preLoadDBData, table))
				success = false;
		}

		return success;
	}
	
	/**
	 * Does the same per-entry work as setUserCustom but returns the instantiated customizers, so
	 * the caller can keep using them after this row. The array has one slot per entry, and slot i
	 * holds the instance built from listUserCustom.get(i).
	 */
	public static UserCustomize[] setUserCustomClasses(IndexBroker indexer,
			DBConnectionManager dbManager, Hashtable preLoadDBData,
			LinkedList listUserCustom) throws Exception {
		
		UserCustomize[] returnRefs = new UserCustomize[listUserCustom.size()];
		boolean success = true;
		
		for(int i=0; i<listUserCustom.size(); i++)
		{
			Hashtable table = (Hashtable)listUserCustom.get(i);
            String column = (String)table.get("COLUMN");

			if (column == null)
				throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");

	        String foreignkey = "";
	        
	        if(preLoadDBData.containsKey(column))
	        	foreignkey = (String)preLoadDBData.get(column);
	        else if(preLoadDBData.containsKey(column.toUpperCase()))
	        	foreignkey = (String)preLoadDBData.get(column.toUpperCase());
	        else
	        	LogUtil.log(LogUtil.WARN, "Cannot be found in sql column : " + column);

	        foreignkey = XMLUtil.spCharDecode(foreignkey);
			
			String customizeClass = (String)table.get("CLASS_NAME");
			
			Class c = Class.forName(customizeClass);
			UserCustomize customize = (UserCustomize)c.newInstance();
			returnRefs[i] = customize;
			success = customize.customize(indexer, dbManager, foreignkey, preLoadDBData, table);	
		}

		return returnRefs;
	}
	
	/**
	 * Handles FIELD_EX entries, which spell out indexing options per field instead of a fixed
	 * TYPE. NAME, COLUMN, INDEX, STORE and ANALYZER are required, while DOC_TYPE and BOOST are
	 * optional; lookup, decoding and customizing match setField.
	 */
	public static boolean setFieldEx(IndexBroker indexer,
			String[] columnNames, Hashtable preLoadDBData,
			LinkedList listFieldEx) throws Exception {
		
		for(int i=0; i<listFieldEx.size(); i++)
		{
			Hashtable table = (Hashtable)listFieldEx.get(i);
            String name = (String)table.get("NAME");
            String column = (String)table.get("COLUMN");
            String index = (String)table.get("INDEX");
            String store = (String)table.get("STORE");
            String analyzer = (String)table.get("ANALYZER");
            String doc_type = (String)table.get("DOC_TYPE");
            String boost = (String)table.get("BOOST");
			
			if (name == null)
				throw new Exception("NAME is null (<FIELD_EX> needs <NAME>)");

			if (column == null)
				throw new Exception("COLUMN is null (<FIELD_EX> needs <COLUMN>)");
			
			if (index == null)
				throw new Exception("INDEX is null (<FIELD_EX> needs <INDEX>)");
			
			if (store == null)
				throw new Exception("STORE is null (<FIELD_EX> needs <STORE>)");
			
			if (analyzer == null)
				throw new Exception("ANALYZER is null (<FIELD_EX> needs <ANALYZER>)");
			
	        String data = "";
	        
	        if(preLoadDBData.containsKey(column))
	        	data = (String)preLoadDBData.get(column);
	        else if(preLoadDBData.containsKey(column.toUpperCase()))
	        	data = (String)preLoadDBData.get(column.toUpperCase());
	        else
	        	LogUtil.log(LogUtil.WARN, "Cannot be found in sql column : " + column);

	        data = XMLUtil.spCharDecode(data);
			
			//Customize 
			String customizeClass = (String)table.get("CUSTOMIZE_CLASS");
			String customizeParam = (String)table.get("CUSTOMIZE_PARAM");
			
			if(customizeClass != null)
			{
				Class c = Class.forName(customizeClass);
				Customize customize = (Customize)c.newInstance();
				data = customize.customize(data, customizeParam);
			}
			
			// Defaults: DOC_TYPE falls back to "TEXT" and BOOST to "1.0".
			if(doc_type == null)
				doc_type = "TEXT";
			if(boost == null)
				boost = "1.0";
			
			// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" mean
			// false. A BOOST that is not a float, such as "high", makes parseFloat throw
			// NumberFormatException. Example: INDEX="TRUE", STORE="no" and no BOOST give true,
			// false and 1.0.
			boolean bindex = Boolean.valueOf(index);
			boolean bstore = Boolean.valueOf(store);
			float fboost = Float.parseFloat(boost);
			
			indexer.addFieldEx(name, data, analyzer, bindex, bstore, doc_type, fboost);
		}

		return true;
	}
	
	/**
	 * For each FILE entry, FILE_PATHNAME and the optional FILE_NAME name row columns, not paths;
	 * their values give the file passed to setDORFile. Unlike the field methods, these lookups use
	 * only the exact key, with no upper-case retry, and a missing key throws instead of logging.
	 */
	public static boolean setFile(IndexBroker indexer,
			String[] columnNames, Hashtable preLoadDBData,
			LinkedList listFile) throws Exception
	{
		//<FILE PROTOCOL="LOCAL, RMI">
		//   <PROTOCOL>...</PROTOCOL>
		//   <REMOTE_IP>...</REMOTE_IP>
		//   <FILE_NAME>...</FILE_NAME>
		//   <FILE_PATHNAME>...</FILE_PATHNAME>
		//   <ANALYZER>...</ANALYZER>
		//</FILE>		
		for(int i=0; i<listFile.size(); i++)
		{
			Hashtable table = (Hashtable) listFile.get(i);
			
            String protocol = (String)table.get("PROTOCOL");
	        String remoteIP = (String)table.get("REMOTE_IP");
            String column_file_name = (String)table.get("FILE_NAME");
            String column_file_pathname = (String)table.get("FILE_PATHNAME");
            String analyzer = (String)table.get("ANALYZER");

	        // PROTOCOL and FILE_PATHNAME must be non-empty. REMOTE_IP and ANALYZER are not checked
	        // and are passed on as found, possibly null.
	        if(protocol==null || protocol.length()<=0){
	        	throw new Exception("Check value of <PROTOCOL> in <FILE>!");
	        }
	               
            if(column_file_pathname==null || column_file_pathname.length()<=0){
                throw new Exception("Check value of <FILE_PATHNAME> in <FILE>!");
	        }

            String fileName = null;
            String filePathName = null;
        
            filePathName = (String)preLoadDBData.get(column_file_pathname);
        
            if(filePathName == null){
                throw new Exception("Can not get value of " + column_file_pathname + " => Oracle인 경우 대문자만 사용, SQL Server는 대소문자 구분을 확인");
            }
        		
    		// An empty path value means the row has no file, so the entry is skipped without
    		// error.
    		if(filePathName.length()<=0){
    			continue;
    		}
    	
	        if(column_file_name!=null && column_file_name.length()>0)
	        {
	            fileName = (String)preLoadDBData.get(column_file_name);
	            if(fileName == null)
	                throw new Exception("Can not get value of " + column_file_name + " => Oracle인 경우 대문자만 사용, SQL Server는 대소문자 구분을 확인");
	        }
	        
	        // When the row gives no file name, it is taken from the text after the last separator
	        // in the path, backslash first, then slash. "C:\docs\a.pdf" gives "a.pdf" and
	        // "/data/b.txt" gives "b.txt"; a bare "a.pdf" has no separator, so the name stays
	        // unset and the entry is skipped.
	        if(fileName==null || fileName.length()<=0)
	        {
	        	int sep = filePathName.lastIndexOf("\\");
                if (sep < 0) {
                    sep = filePathName.lastIndexOf("/");
                }
                if (sep >= 0) {
	                fileName = filePathName.substring(sep + 1);
                }
            }
	        
	        // The protocol is compared only here, so an unknown protocol throws just for rows that
	        // reach this point with a file name. LOCAL passes null as the remote address.
	        if(fileName!=null && fileName.length()>0){
		        if(protocol.equals("RMI")){
		        	indexer.setDORFile(remoteIP, filePathName, fileName, analyzer);
		        }else if(protocol.equals("LOCAL")){
                    indexer.setDORFile(null, filePathName, fileName, analyzer);
		        }else{
		        	throw new Exception("Unknown File Protocol! "+protocol);
		        }
	        }
		}

		return true;
	}

	/**
	 * Uses the same path and name resolution as setFile, but adds each file as an attachment under
	 * FIELD_NAME through addAttachedFile. FIELD_NAME is checked before PROTOCOL and FILE_PATHNAME.
	 */
	public static boolean setFileAttach(IndexBroker indexer,
			String[] columnNames, Hashtable preLoadDBData,
			LinkedList listFileAttach) throws Exception
	{
		//<FILE_ATTACHED PROTOCOL="LOCAL, RMI">
		//   <PROTOCOL>...</PROTOCOL>
		//   <REMOTE_IP>...</REMOTE_IP>
		//   <FILE_NAME>...</FILE_NAME>
		//   <FILE_PATHNAME>...</FILE_PATHNAME>
		//   <FIELD_NAME>...</FIELD_NAME>
		//   <ANALYZER>...</ANALYZER>
		//</FILE_ATTACHED>		
		
        for(int i=0; i<listFileAttach.size(); i++)
        {
            Hashtable table = (Hashtable)listFileAttach.get(i);
            
            String protocol = (String)table.get("PROTOCOL");
            String remoteIP = (String)table.get("REMOTE_IP");
            String column_file_name = (String)table.get("FILE_NAME");
            String column_file_pathname = (String)table.get("FILE_PATHNAME");
            String fieldName = (String)table.get("FIELD_NAME");
            String analyzer = (String)table.get("ANALYZER");
            
			if(fieldName==null || fieldName.length()<=0){
				throw new Exception("Check value of <FIELD_NAME> in <FILE_ATTACHED>!");
			}
            
	        if(protocol==null || protocol.length()<=0){
	        	throw new Exception("Check value of <PROTOCOL> in <FILE_ATTACHED>!");
	        }
	               
            if(column_file_pathname==null || column_file_pathname.length()<=0){
                throw new Exception("Check value of <FILE_PATHNAME> in <FILE_ATTACHED>!");
	        }

            String fileName = null;
            String filePathName = null;
        
            // The path column is read under its exact configured name, so "FILEPATH" and
            // "filepath" are different keys here.
            filePathName = (String)preLoadDBData.get(column_file_pathname);
        
            if(filePathName == null){
                throw new Exception("Can not get value of " + column_file_pathname + " => Oracle인 경우 대문자만 사용, SQL Server는 대소문자 구분을 확인");
            }
        		
    		if(filePathName.length()<=0){
    			continue;
    		}
    	
	        if(column_file_name!=null && column_file_name.length()>0)
	        {
	            fileName = (String)preLoadDBData.get(column_file_name);
	            if(fileName == null)
	                throw new Exception("Can not get value of " + column_file_name + " => Oracle인 경우 대문자만 사용, SQL Server는 대소문자 구분을 확인");
	        }
	        
	        // The name falls back to the text after the last backslash or, failing that, the last
	        // slash, as in setFile.
	        if(fileName==null || fileName.length()<=0)
	        {
	        	int sep = filePathName.lastIndexOf("\\");
                if (sep < 0) {
                    sep = filePathName.lastIndexOf("/");
                }
                if (sep >= 0) {
	                fileName = filePathName.substring(sep + 1);
                }
            }
	        
	        if(fileName!=null && fileName.length()>0){
		        if(protocol.equals("RMI")){
		        	indexer.addAttachedFile(fieldName, remoteIP, filePathName, fileName, analyzer);
		        }else if(protocol.equals("LOCAL")){
		        	indexer.addAttachedFile(fieldName, null, filePathName, fileName, analyzer);
		        }else{
		        	throw new Exception("Unknown File Protocol! "+protocol);
		        }
	        }
        }

		return true;
	}	
	
	/**
	 * Uses the same resolution as setFile, ending in addTMSFileEx under FIELD_NAME with OPTION.
	 * ANALYZER is not read for these entries.
	 */
	public static boolean setFileTMS(IndexBroker indexer,
			String[] columnNames, Hashtable preLoadDBData,
			LinkedList listFileTMS)  throws Exception
	{
//		<FILE_TMS PROTOCOL="LOCAL, RMI">
//		   <PROTOCOL>...</PROTOCOL>
//		   <REMOTE_IP>...</REMOTE_IP>
//		   <FIELD_NAME>...</FIELD_NAME>
//		   <FILE_NAME>...</FILE_NAME>
//		   <FILE_PATHNAME>...</FILE_PATHNAME>
//		   <OPTION>...</OPTION>
//		</FILE_TMS>	
		
		 for(int i=0; i<listFileTMS.size(); i++)
		 {
	         Hashtable table = (Hashtable)listFileTMS.get(i);
	         
	         String protocol = (String)table.get("PROTOCOL");
	         String remoteIP = (String)table.get("REMOTE_IP");
	         String fieldName = (String)table.get("FIELD_NAME");
	         String column_file_name = (String)table.get("FILE_NAME");
	         String column_file_pathname = (String)table.get("FILE_PATHNAME");
	         String option =  (String)table.get("OPTION");
	
	         if(fieldName==null || fieldName.length()<=0){
	        	throw new Exception("Check value of <FIELD_NAME> in <FILE_TMS>!");
	         }
	         
	         if(protocol==null || protocol.length()<=0){
	        	 throw new Exception("Check value of <PROTOCOL> in <FILE_TMS>!");
	         }
	         
	         if(column_file_pathname==null || column_file_pathname.length()<=0){
	        	 throw new Exception("Check value of <FILE_PATHNAME> in <FILE_TMS>!");
	         }
	         
	         // Only null is rejected, so an empty OPTION passes through to addTMSFileEx.
	         if(option == null){
	        	 throw new Exception("Check value of <OPTION> in <FILE_TMS>");
	         }
	         
	         String fileName = null;
	         String filePathName = null;     
	         filePathName = (String)preLoadDBData.get(column_file_pathname);
        
	         if(filePathName == null){
	    		 throw new Exception("Can not get value of " + column_file_pathname + " => Oracle인 경우 대문자만 사용, SQL Server는 대소문자 구분을 확인");
	         }
	
	         if(filePathName.length()<=0){
	        	 continue;
	         }
	    	
		     if(column_file_name!=null && column_file_name.length()>0)
		     {
			    fileName = (String)preLoadDBData.get(column_file_name);
			                        
			    if(fileName == null)
			    	throw new Exception("Can not get value of " + column_file_name + " => Oracle인 경우 대문자만 사용, SQL Server는 대소문자 구분을 확인");
		     }
	        
		     if(fileName==null || fileName.length()<=0)
		     {
			    int sep = filePathName.lastIndexOf("\\");
	            if (sep < 0) {
	                sep = filePathName.lastIndexOf("/");
	            }
	            if (sep >= 0) {
			    	fileName = filePathName.substring(sep + 1);
	            }
	         }
		
		     if(fileName!=null && fileName.length()>0){
	        	 if(protocol.equals("RMI")){
	        		indexer.addTMSFileEx(fieldName, remoteIP, filePathName, fileName, option);
	        	 }else if(protocol.equals("LOCAL")){
	        		indexer.addTMSFileEx(fieldName, null, filePathName, fileName, option);
	        	 }else{
	        		throw new Exception("Unknown File Protocol! "+protocol);
	        	 }
	         }
	     }

		 return true;
	}

	/**
	 * Sends a column value to addTMSTextEx under FIELD_NAME with OPTION, and DOC_TYPE defaults to
	 * "TEXT". Lookup and decoding match setField, but no Customize step runs even if
	 * CUSTOMIZE_CLASS is present, and a missing column sends an empty string.
	 */
	public static boolean setTextTMS(IndexBroker indexer,
			String[] columnNames, Hashtable preLoadDBData,
			LinkedList listTextTMS)  throws Exception
	{
		 for(int i=0; i<listTextTMS.size(); i++)
		 {
		     Hashtable table = (Hashtable)listTextTMS.get(i);
		     String name = (String)table.get("FIELD_NAME");
		     String column = (String)table.get("COLUMN");
		     String doc_type = (String)table.get("DOC_TYPE");
		     String option = (String)table.get("OPTION");
			
		     if (name == null)
		    	 throw new Exception("FIELD_NAME is null (<TEXT_TMS> needs <FIELD_NAME>)");
		
		     if (column == null)
					throw new Exception("COLUMN is null (<TEXT_TMS> needs <COLUMN>)");
			
		     if (option == null)
					throw new Exception("OPTION is null (<TEXT_TMS> needs <OPTION>)");
			
		     String data = "";
		        
		     if(preLoadDBData.containsKey(column))
		        	data = (String)preLoadDBData.get(column);
		     else if(preLoadDBData.containsKey(column.toUpperCase()))
		        	data = (String)preLoadDBData.get(column.toUpperCase());
		     else
		        	LogUtil.log(LogUtil.WARN, "Cannot be found in sql column : " + column);
		
		     data = XMLUtil.spCharDecode(data);
			
		     if(doc_type == null)
		        	doc_type = "TEXT";
			
		     indexer.addTMSTextEx(name, data, doc_type, option);
		  }
		
		 return true;
	}
			
	/**
	 * Builds a map from field NAME to value for each FIELD entry and then each FIELD_EX entry that
	 * has a KEY. Each value is computed the way setField computes it (lookup, decode, customize),
	 * so the key matches the indexed text. Entries without KEY are ignored and need no NAME or
	 * COLUMN, and a FIELD_EX with the same NAME as a FIELD overwrites it because it is put second.
	 */
	public static Hashtable getKeyMap(Hashtable preLoadDBData, LinkedList listField, LinkedList listFieldEx) throws Exception {
		Hashtable keyMap = new Hashtable();
		
		for(int i=0; i<listField.size(); i++)
		{
			Hashtable table = (Hashtable)listField.get(i);
            String name = (String)table.get("NAME");
            String column = (String)table.get("COLUMN");
            String key = (String)table.get("KEY");
			
			if (key != null) 
			{		
				if (name == null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");
	
				if (column == null)
					throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");
				
				// KEY must parse as an int, such as "1" or "-2", but the number is neither stored
				// nor used for ordering; "a" throws.
				try {
					Integer.parseInt(key);
				} catch (NumberFormatException nfe) {
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}
				
		        String data = "";
		        
		        if(preLoadDBData.containsKey(column))
		        	data = (String)preLoadDBData.get(column);
		        else if(preLoadDBData.containsKey(column.toUpperCase()))
		        	data = (String)preLoadDBData.get(column.toUpperCase());
		        else
		        	LogUtil.log(LogUtil.WARN, "Cannot be found in sql column : " + column);
	
		        data = XMLUtil.spCharDecode(data);
	
		        //Customize 
				String customizeClass = (String)table.get("CUSTOMIZE_CLASS");
				String customizeParam = (String)table.get("CUSTOMIZE_PARAM");
				
				// The customizer runs here separately from setField and is instantiated again, so
				// the key equals the indexed value only when the customizer returns the same
				// output for the same input.
				if(customizeClass != null)
				{
					Class c = Class.forName(customizeClass);
					Customize customize = (Customize)c.newInstance();
					data = customize.customize(data, customizeParam);
				}
			
				keyMap.put(name, data);
			}
		}
		
		for(int i=0; i<listFieldEx.size(); i++)
		{
			Hashtable table = (Hashtable)listFieldEx.get(i);
            String name = (String)table.get("NAME");
            String column = (String)table.get("COLUMN");
            String key = (String)table.get("KEY");
			
			if (key != null) 
			{		
				if (name == null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");
	
				if (column == null)
					throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");
				
				try {
					Integer.parseInt(key);
				} catch (NumberFormatException nfe) {
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}
				
		        String data = "";
		        
		        if(preLoadDBData.containsKey(column))
		        	data = (String)preLoadDBData.get(column);
		        else if(preLoadDBData.containsKey(column.toUpperCase()))
		        	data = (String)preLoadDBData.get(column.toUpperCase());
		        else
		        	LogUtil.log(LogUtil.WARN, "Cannot be found in sql column : " + column);
	
		        data = XMLUtil.spCharDecode(data);
	
		        //Customize 
				String customizeClass = (String)table.get("CUSTOMIZE_CLASS");
				String customizeParam = (String)table.get("CUSTOMIZE_PARAM");
				
				if(customizeClass != null)
				{
					Class c = Class.forName(customizeClass);
					Customize customize = (Customize)c.newInstance();
					data = customize.customize(data, customizeParam);
				}

				keyMap.put(name, data);
			}
		}			
		return keyMap;
	}
	
	/*
	 * CLOB 컬럼 및 일반 문자열 컬럼 값을 Read 해서 컬럼명별로 Return
	 */
	public static Hashtable loadDBData(ResultSet rs, String[] columnNames, String[] columnTypes)
	{
		// Every name in columnNames gets an entry, never null. columnTypes is matched by index and
		// must be at least as long as columnNames. Only the row under the ResultSet cursor is
		// read, so this must be called before the cursor moves.
		Hashtable table = new Hashtable();
		String val = "";
	
		for (int i=0; i<columnNames.length; i++) 
		{
			val = "";

	        // A "CLOB" type (exact case) is read as a character stream in 1024-char chunks into
	        // one string; any other type goes through getString. If the stream is null, as for a
	        // SQL NULL, or the read fails, the value stays "", and a read failure is only printed.
	        if (columnTypes[i].equals("CLOB"))
	        {
				Reader input = null;
				try {
					char[] buffer = null;
					StringBuffer sb = new StringBuffer();
					input = rs.getCharacterStream(columnNames[i]);
					if(input!=null){
						buffer = new char[1024];
						int charsRead;
						while((charsRead=input.read(buffer, 0, 1024)) != -1){
							sb.append(buffer, 0, charsRead);
						}
						val = sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// Closing is attempted on every path, and a failure to close is ignored.
					try{if(input!=null)input.close();}catch(Exception ex){}
				}
	        } else {
	            try {
	   	        	val = rs.getString(columnNames[i]);
	            } catch (SQLException e) {
	            	val = "";
	            	if (e.getMessage().indexOf("input stream returned zero") > -1) {
	            		LogUtil.log(LogUtil.INFO, e.getMessage());
	            		LogUtil.log(LogUtil.INFO, e.getSQLState());
	            		LogUtil.log(LogUtil.INFO, "ColumnName : " + columnNames[i]);
	            		LogUtil.log(LogUtil.INFO, "ColumnType : " + columnTypes[i]);
	            	}
	            	else {
						LogUtil.log(LogUtil.FATAL, e.getMessage());
						LogUtil.log(LogUtil.FATAL, e.getSQLState());
						LogUtil.log(LogUtil.FATAL, "ColumnName : " + columnNames[i]);
						LogUtil.log(LogUtil.FATAL, "ColumnType : " + columnTypes[i]);
	            	}
	            }
	        }

			// A SQL NULL from getString becomes "", so the set methods' get calls always find a
			// String for a loaded column.
			if(val == null) val = "";

			// Values that start or end with a backspace character are kept exactly. All others
			// lose leading and trailing whitespace, so "  abc " becomes "abc".
			if(val.startsWith("\b") || val.endsWith("\b"))
			{
				//Do nothing;
			} else {
				val = val.trim();
			}
		
			table.put(columnNames[i], val);
		}
	
		return table;
	}
	
	/**
	 * Joins the values of a key map with commas in the order the Hashtable enumerates its keys,
	 * which follows its hash layout rather than insertion or KEY order. A map {a=1, b=2} may give
	 * "1,2" or "2,1", and an empty map gives "". Values are appended as they are, with no escaping
	 * of commas.
	 */
	public static String getKeyString(Hashtable keymap)
	{
		StringBuffer 	sb = new StringBuffer();
		Enumeration 	em = keymap.keys();
		int 			i = 0;
		
		while(em.hasMoreElements())
		{
			String name = (String)em.nextElement();
			String data = (String)keymap.get(name);
			
			// A comma goes before every value except the first.
			if(i!=0) sb.append(",");

			sb.append(data);
			
			i++;
		}
		
		return sb.toString();
	}
	
	/*
	 * <FIELD>, <FIELD_EX> 중 KEY 설정된 필드의 NAME을 배열로 추출해서 Return
	 */
	public static String[] getKeyFieldArray(LinkedList listField, LinkedList listFieldEx) throws Exception
	{
		// Names are collected in list order, all FIELD keys first and then FIELD_EX keys, and
		// duplicate names are kept. KEY is checked as an int as in getKeyMap but does not sort the
		// result, and COLUMN is not required here.
		ArrayList keyFieldList = new ArrayList();

		for(int i=0; i<listField.size(); i++)
		{
            Hashtable table = (Hashtable)listField.get(i);
            String name = (String)table.get("NAME");
            String key = (String)table.get("KEY");

			if (key != null) 
			{
				if (name == null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");

				try {
					Integer.parseInt(key);
				} catch (NumberFormatException nfe) {
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}
				
				keyFieldList.add(""+name);
			}
		}		

		for(int i=0; i<listFieldEx.size(); i++)
		{
            Hashtable table = (Hashtable)listFieldEx.get(i);
            String name = (String)table.get("NAME");
            String key = (String)table.get("KEY");

			if (key != null) 
			{
				if (name == null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");

				try {
					Integer.parseInt(key);
				} catch (NumberFormatException nfe) {
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}
				
				keyFieldList.add(""+name);
			}
		}		
		
		// Copies the list into a String array; with no keyed entries the result is an empty array,
		// not null.
		String[] KeyFieldArray = new String[keyFieldList.size()];
		for(int i=0; i<KeyFieldArray.length; i++){
			KeyFieldArray[i] = (String)keyFieldList.get(i);
		}
		
		return KeyFieldArray;
	}
}

/*
 * Turns one preloaded row of column values into index fields and file entries on an IndexBroker,
 * driven by lists of Hashtable entries whose keys (TYPE, NAME, COLUMN, FILE_NAME and so on)
 * describe each field. Each set* method walks one list, looks the column up in the row by exact
 * then upper-case name, decodes it with XMLUtil.spCharDecode, may pass it through a Customize or
 * NotesUserCustomize class loaded by name, and hands it to the broker. The file methods call
 * getDownloadDir first, which stores a NotesFileGetter in a static field that they then use to
 * extract the file from the Domino Document. getKeyMap, getKeyString and getKeyFieldArray gather
 * the entries that carry a numeric KEY.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.Customize;
import com.fentario.in2.indexagent.notes.NotesFileGetter;
import com.fentario.in2.indexagent.notes.NotesUserCustomize;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import lotus.domino.Document;

/**
 * Only static methods are used; the two static fields below are shared by every caller, so calls
 * for different index functions overwrite each other's getter and directory.
 */
public class NotesIndexerUtil {

	/**
	 * Set only by getDownloadDir; setFile, setFileTMS and setFileAttach read it for extractFiles
	 * right after calling getDownloadDir, so that call must come first.
	 */
	private static NotesFileGetter notesFileGetter=null;
	/**
	 * Last directory resolved; it is returned unchanged when indexFunction matches no branch in
	 * getDownloadDir.
	 */
	private static String downloaddir=null;
	
	static{
		// Runs once when the class is loaded; a failure to load the properties is only printed, so
		// the class still loads and the methods still run.
		try{
			IN2DORProperties in2prop=IN2DORProperties.getInstance();
			in2prop.load();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the getter by substrings of indexFunction: "CORBA" plus "DB" takes the DB indexer's
	 * getter, "CORBA" plus "Trigger" the trigger indexer's, and DB wins when both appear. Any
	 * other value leaves both static fields as they were, which may still be null, and a null
	 * indexFunction throws NullPointerException.
	 */
	public static String getDownloadDir(String indexFunction) throws Exception{
		if(indexFunction.indexOf("CORBA")!=-1){
			if(indexFunction.indexOf("DB")!=-1){
				notesFileGetter = NotesCORBADBIndexer.getFileGetter();
				downloaddir=notesFileGetter.getDownloadDir();
			}else if(indexFunction.indexOf("Trigger")!=-1){
				notesFileGetter = NotesCORBATriggerIndexer.getFileGetter();			
				downloaddir=notesFileGetter.getDownloadDir();
			}
		}
		return downloaddir;
	}
		
	/**
	 * Adds one field per list entry; TYPE, NAME and COLUMN are required, and an error on any entry
	 * stops the loop after the earlier entries were already added to the indexer.
	 */
	public static boolean setField(IndexBroker indexer, Hashtable preLoadDBData, LinkedList listField) throws Exception{

		Hashtable table=null;
		
		String type,name,column,data,customizeClass,customizeParam;
		for(int i=0; i< listField.size(); i++){
			table=(Hashtable)listField.get(i);
			
			type=(String)table.get("TYPE");
			name=(String)table.get("NAME");
			column=(String)table.get("COLUMN");
	
			if(type==null)
				throw new Exception("TYPE is null (<FIELD> needs <TYPE>)");
			if(name==null)
				throw new Exception("NAME is null (<FIELD> needs <NAME>)");
			if(column == null)
				throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");
			
			// A column absent under both spellings leaves the value as the empty string, so the
			// field is still added, only with empty content.
			data="";    
	
			// Exact name first, then upper case: for COLUMN "title" and a row keyed "TITLE", the
			// second branch supplies the value.
			if(preLoadDBData.containsKey(column)){
				data = (String)preLoadDBData.get(column);			
			}else if(preLoadDBData.containsKey(column.toUpperCase())){
				data = (String)preLoadDBData.get(column.toUpperCase());							
			}else{
				LogUtil.log(LogUtil.WARN,"Cannot be found in sql column : "+column);
			}
			//-- Output String Data --//
			data = XMLUtil.spCharDecode(data);

			// The customize class is loaded by name and needs a public no-argument constructor and
			// the Customize type, or the reflection or cast throws; it runs before the TYPE
			// switch, so an unknown TYPE still fails only after customizing.
			customizeClass=(String)table.get("CUSTOMIZE_CLASS");
			customizeParam=(String)table.get("CUSTOMIZE_PARAM");
			if(customizeClass != null){
				//Customize class 가 있을 경우...
				Class c = Class.forName(customizeClass);
				Customize customize=(Customize)c.newInstance();
				data=customize.customize(data,customizeParam);
			}
			//List Type
			if(type.equals("KEYWORD")){
				indexer.addField("KEYWORD",name,data);
			}else if(type.equals("TEXT")){
				indexer.addField("TEXT",name,data);
			}else if(type.equals("STORE")){
				indexer.addField("STORE",name,data);
			}else if(type.equals("TOKENS")){
				indexer.addField("TOKENS",name,data);				
			}else if(type.equals("HTML")){
				// HTML is not an indexer type of its own: tags are removed and the text is added
				// as a TEXT field.
				data=HTMLTagRemover.tagRemove(data);
				indexer.addField("TEXT",name,data);
			}else if(type.equals("BIGRAM")){
				indexer.addField("BIGRAM",name,data);
			}else if(type.equals("UNIGRAM")){
				indexer.addField("UNIGRAM",name,data);
			}else if(type.equals("KMA_BIGRAM")){
				indexer.addField("KMA_BIGRAM",name,data);
			}else if(type.equals("JMA_BIGRAM")){
				indexer.addField("JMA_BIGRAM",name,data);
			}else{
				throw new Exception("Unknown Type : "+type);
			}
		}
		return true;
	}
	
	/**
	 * Runs every USER_CUSTOM entry in list order, giving each customizer the indexer, the getter,
	 * the decoded column value as a foreign key and the whole row plus its own entry; the getter
	 * passed in is the parameter, not the static field.
	 */
	public static boolean setUserCustom(IndexBroker indexer, NotesFileGetter notesFileGetter, Hashtable preLoadDBData, LinkedList listUserCustom) throws Exception{
		boolean success=true;
	
		Hashtable table=null;
		NotesUserCustomize customize=null;
		Class c=null;
		String column,foreignkey,customizeClass;
		
		for(int i=0; i<listUserCustom.size(); i++){
			table=(Hashtable)listUserCustom.get(i);

			column=(String)table.get("COLUMN");

			if(column==null)
				throw new Exception("COLUMN is null (<USER_CUSTOM> needs <COLUMN>)");
	
			// Same lookup as setField: a missing column logs a warning and passes an empty foreign
			// key instead of failing.
			foreignkey="";
			
			if(preLoadDBData.containsKey(column)){
				foreignkey = (String)preLoadDBData.get(column);
			}else if(preLoadDBData.containsKey(column.toUpperCase())){
				foreignkey = (String)preLoadDBData.get(column.toUpperCase());							
			}else{
				LogUtil.log(LogUtil.WARN,"Cannot be found in sql column : "+column);
			}

			//-- Output String Data --//
			foreignkey = XMLUtil.spCharDecode(foreignkey);
			customizeClass=(String)table.get("CLASS_NAME");
			c = Class.forName(customizeClass);
			customize=(NotesUserCustomize)c.newInstance();
	
			// A false result from any customizer makes the method return false. An empty list
			// returns true.
			if (!customize.customize(indexer,notesFileGetter,foreignkey,preLoadDBData,table))
				success = false;

		}
		return success;
	}

	/**
	 * setUserCustom 과 같은 처리를 하되,
	 * 실행한 커스터마이즈 클래스 인스턴스들을 배열로 반환한다.
	 * @param indexer
	 * @param notesFileGetter
	 * @param preLoadDBData
	 * @param listUserCustom
	 * @return 실행한 커스터마이즈 클래스 인스턴스 배열
	 * @throws Exception
	 */

	public static NotesUserCustomize[] setUserCustomClasses(IndexBroker indexer, NotesFileGetter notesFileGetter, Hashtable preLoadDBData, LinkedList listUserCustom) throws Exception{
		// The array has one slot per entry, and slot i holds the instance built for entry i; if
		// any entry throws, no array is returned.
		NotesUserCustomize[] returnRefs=new NotesUserCustomize[listUserCustom.size()];

		boolean success=true;
	
		Hashtable table=null;
		NotesUserCustomize customize=null;
		Class c=null;
		String column,foreignkey,customizeClass;
		
		for(int i=0; i<listUserCustom.size(); i++){
			table=(Hashtable)listUserCustom.get(i);

			column=(String)table.get("COLUMN");

			if(column==null)
				throw new Exception("COLUMN is null (<USER_CUSTOM> needs <COLUMN>)");
	
			foreignkey="";
			
			if(preLoadDBData.containsKey(column)){
				foreignkey = (String)preLoadDBData.get(column);
			}else if(preLoadDBData.containsKey(column.toUpperCase())){
				foreignkey = (String)preLoadDBData.get(column.toUpperCase());							
			}else{
				LogUtil.log(LogUtil.WARN,"Cannot be found in sql column : "+column);
			}

			//-- Output String Data --//
			foreignkey = XMLUtil.spCharDecode(foreignkey);
			customizeClass=(String)table.get("CLASS_NAME");
			c = Class.forName(customizeClass);
			customize=(NotesUserCustomize)c.newInstance();

			returnRefs[i]=customize;
			
			// Each customizer runs right after it is stored, so the instances in the array have
			// already done their work when the caller gets them.
			success = customize.customize(indexer,notesFileGetter,foreignkey,preLoadDBData,table);
		}
		return returnRefs;
	}
	
	/**
	 * Like setField, but index, store, analyzer, document type and boost come from the entry
	 * instead of a fixed TYPE; NAME, COLUMN, INDEX, STORE and ANALYZER must all be present.
	 */
	public static boolean setFieldEx(IndexBroker indexer, Hashtable preLoadDBData, LinkedList listFieldEx) throws Exception{

		Hashtable table=null;
		
		String name,column,index,store,analyzer,doc_type,boost,data,customizeClass,customizeParam;

		for(int i=0; i< listFieldEx.size(); i++){
			table=(Hashtable)listFieldEx.get(i);
			
			name=(String)table.get("NAME");
			column=(String)table.get("COLUMN");
			index=(String)table.get("INDEX");
			store=(String)table.get("STORE");
			analyzer=(String)table.get("ANALYZER");
			doc_type=(String)table.get("DOC_TYPE");
			boost=(String)table.get("BOOST");

			if(name==null)
				throw new Exception("NAME is null (<FIELD_EX> needs <NAME>)");
			if(column == null)
				throw new Exception("COLUMN is null (<FIELD_EX> needs <COLUMN>)");
			if(index == null)
				throw new Exception("INDEX is null (<FIELD_EX> needs <INDEX>)");
			if(store == null)
				throw new Exception("STORE is null (<FIELD_EX> needs <STORE>)");
			if(analyzer == null)
				throw new Exception("ANALYZER is null (<FIELD_EX> needs <ANALYZER>)");
			
			data="";  			
      
			if(preLoadDBData.containsKey(column)){
				data = (String)preLoadDBData.get(column);			
			}else if(preLoadDBData.containsKey(column.toUpperCase())){
				data = (String)preLoadDBData.get(column.toUpperCase());							
			}else{
				LogUtil.log(LogUtil.WARN,"Cannot be found in sql column : "+column);
			}
			//-- Output String Data --//
			data = XMLUtil.spCharDecode(data);
      
			customizeClass=(String)table.get("CUSTOMIZE_CLASS");
			customizeParam=(String)table.get("CUSTOMIZE_PARAM");
			if(customizeClass != null){
				//Customize class 가 있을 경우...
				Class c = Class.forName(customizeClass);
				Customize customize=(Customize)c.newInstance();
				data=customize.customize(data,customizeParam);
			}
      
			//Custom List Type
			if(doc_type==null)doc_type="TEXT";
			if(boost==null)boost="1.0";
			
			// Boolean.valueOf is true only for "true" in any case, so a value such as "yes" or "1"
			// turns indexing or storing off without an error.
			boolean bindex=Boolean.valueOf(index).booleanValue();
			boolean bstore=Boolean.valueOf(store).booleanValue();
			// A BOOST that is not a float, such as "high", throws NumberFormatException and stops
			// the loop.
			float fboost=Float.parseFloat(boost);
   
			indexer.addFieldEx(name,data,analyzer,bindex,bstore,doc_type,fboost);
      
		}
		return true;
	}
	
	/**
	 * Registers one file per FILE entry as a DOR file; FILE_NAME and FILE_COUNT name row columns,
	 * not the file itself. Missing PROTOCOL, REMOTE_IP or FILE_NAME ends the loop with true, even
	 * when the protocol is LOCAL.
	 */
	public static boolean setFile(IndexBroker indexer, String indexFunction, Hashtable preLoadDBData, LinkedList listFile, Document doc) throws Exception{
		Hashtable table=null;

		String protocol,remoteIP,column_file_name,column_file_count,fileName,filePathName,fileCountPerDoc,analyzer;

		for(int i=0;i<listFile.size();i++){
			
			table=(Hashtable)listFile.get(i);
			
			protocol=(String)table.get("PROTOCOL");
			remoteIP=(String)table.get("REMOTE_IP");
			column_file_name=(String)table.get("FILE_NAME");
			analyzer=(String)table.get("ANALYZER");
			column_file_count=(String)table.get("FILE_COUNT");
			
			if (column_file_name == null || protocol == null || remoteIP == null){
				LogUtil.log(LogUtil.STATUS,"FILE_NAME , PROTOCOL , REMOTEIP is NULL");
				break;
			}
			
			if(column_file_name.equals("")){
				LogUtil.log(LogUtil.STATUS,"FILE_NAME is \"\"");
				break;
			}else{

				fileName= (String)preLoadDBData.get(column_file_name);
				// FILE_COUNT must hold a number in the row: a missing column or text such as "two"
				// makes parseInt throw NumberFormatException.
				fileCountPerDoc=(String)preLoadDBData.get(column_file_count);

				//fileCountPerDoc가 1 보다 클 경우는 ";" 구분자로 각 파일명을 인식....
				int fileCount=Integer.parseInt(fileCountPerDoc);
				// With count "3" and names "a.doc;b.doc;c.doc" only a.doc is handled here; a count
				// of zero or less returns true at once, skipping every later entry.
				if(fileCount>1){
					//구분자 ";"로 객체[]로 저장...
					String fileNameArray[] = StrUtil.tokenize(fileName, ";");

					//임의로 첫번째 파일명을 먼저 처리... 
					fileName=fileNameArray[0];
				}else if(fileCount==1){
					//정상적으로 singleFile
				}else{
					//fileCountPerDoc 가 0인 경우 아무런 처리하지 않음..
					return true;
				}

				// The directory comes from getDownloadDir, which also selects the getter used by
				// extractFiles below.
				filePathName = getDownloadDir(indexFunction)+fileName;

				if (fileName == null){
					throw new Exception ("No Matching Column Name : "+column_file_name);
				}

				if (fileName.equals("") || filePathName.equals("")){
					LogUtil.log(LogUtil.STATUS,"FILE_NAME , FILE_PATHNAME is \"\"");
					break;
				}
				
				// The file is extracted before the protocol is checked, so a protocol other than
				// RMI or LOCAL extracts it but registers nothing.
				notesFileGetter.extractFiles(doc, fileName);
				if (protocol.equals("RMI")) {
					indexer.setDORFile(remoteIP, filePathName, fileName, analyzer);
				}
				else if (protocol.equals("LOCAL")) {
					indexer.setDORFile(null, filePathName, fileName, analyzer);
				}
			}
		}
		return true;
	}

	/**
	 * Adds a TMS text field per entry; FIELD_NAME, COLUMN and OPTION are required and DOC_TYPE
	 * defaults to TEXT, with the same exact-then-upper-case column lookup.
	 */
	public static boolean setTextTMS(IndexBroker indexer, Hashtable preLoadDBData, LinkedList listTextTMS) throws Exception{
		Hashtable table=null;
		String name,column,doc_type,data,option;

		for (int i=0;i<listTextTMS.size();i++){
			table=(Hashtable)listTextTMS.get(i);
			
			name=(String)table.get("FIELD_NAME");
			column=(String)table.get("COLUMN");
			doc_type=(String)table.get("DOC_TYPE");
			option=(String)table.get("OPTION");

			if(name==null)
				throw new Exception("FIELD_NAME is null (<TEXT_TMS> needs <FIELD_NAME>)");
			if(column == null)
				throw new Exception("COLUMN is null (<TEXT_TMS> needs <COLUMN>)");
			if(option == null)
				throw new Exception("OPTION is null (<TEXT_TMS> needs <OPTION>)");

			data="";

			if(preLoadDBData.containsKey(column)){
				data = (String)preLoadDBData.get(column);
			}else if(preLoadDBData.containsKey(column.toUpperCase())){
				data = (String)preLoadDBData.get(column.toUpperCase());							
			}else{
				LogUtil.log(LogUtil.WARN,"Cannot be found in sql column : "+column);
			}

			//-- Output String Data --//
			data = XMLUtil.spCharDecode(data);
			//Custom List Type
			if(doc_type==null)doc_type="TEXT";
			indexer.addTMSTextEx(name,data,doc_type,option);
		}
		return true;
	}

	/**
	 * Same flow as setFile, but each file goes to addTMSFileEx under FIELD_NAME with OPTION, and
	 * an unknown protocol throws instead of being ignored.
	 */
	public static boolean setFileTMS(IndexBroker indexer, String indexFunction, Hashtable preLoadDBData, LinkedList listFileTMS, Document doc) throws Exception{
		Hashtable table=null;

		String protocol,remoteIP,column_file_name,fieldName,option,fileName,filePathName,column_file_count,fileCountPerDoc;
     
		for(int i=0;i<listFileTMS.size();i++){
			
			table=(Hashtable)listFileTMS.get(i);
			
			protocol=(String)table.get("PROTOCOL");
			remoteIP=(String)table.get("REMOTE_IP");
			column_file_name=(String)table.get("FILE_NAME");
			fieldName=(String)table.get("FIELD_NAME");
			option=(String)table.get("OPTION");
			column_file_count=(String)table.get("FILE_COUNT");

			if(fieldName==null)
				throw new Exception("FIELD_NAME is null (<FILE_TMS> needs <FIELD_NAME>)");
			if(protocol==null)
				throw new Exception("PROTOCOL is null (<FILE_TMS> needs <PROTOCOL>)");
			// PROTOCOL was already checked above, so in practice a missing FILE_NAME or REMOTE_IP
			// is what ends the loop here, for LOCAL too.
			if (column_file_name == null || remoteIP == null || protocol == null){
				LogUtil.log(LogUtil.STATUS,"FILE_NAME , REMOTEIP , PROTOCOL is NULL");
				break;
			}
			
			if(column_file_name.equals("")){
				LogUtil.log(LogUtil.STATUS,"FILE_NAME is \"\"");
				break;
			}else{

				fileName= (String)preLoadDBData.get(column_file_name);
				fileCountPerDoc=(String)preLoadDBData.get(column_file_count);

				//fileCountPerDoc가 1 보다 클 경우는 ";" 구분자로 각 파일명을 인식....
				int fileCount=Integer.parseInt(fileCountPerDoc);
				if(fileCount>1){
					//구분자 ";"로 객체[]로 저장...
					String fileNameArray[] = StrUtil.tokenize(fileName, ";");

					//임의로 첫번째 파일명을 먼저 처리... 
					fileName=fileNameArray[0];
				}else if(fileCount==1){
					//정상적으로 singleFile
				}else{
					//fileCountPerDoc 가 0인 경우 아무런 처리하지 않음..
					return true;
				}

				filePathName = getDownloadDir(indexFunction)+fileName;

				if (fileName == null){
					throw new Exception ("No Matching Column Name : "+column_file_name);
				}

				if (fileName.equals("") || filePathName.equals("")){
					LogUtil.log(LogUtil.STATUS,"FILE_NAME , FILE_PATHNAME is \"\"");
					break;
				}
				
				// OPTION is only checked once a usable file name is found, so an entry that ends
				// the loop earlier does not fail for lacking it.
				if(option==null)
					throw new Exception("OPTION is null (<FILE_TMS> needs <OPTION>)");

				notesFileGetter.extractFiles(doc, fileName);

				if (protocol.equals("RMI")) {
					indexer.addTMSFileEx(fieldName ,remoteIP, filePathName, fileName, option);
				}else if (protocol.equals("LOCAL")) {
					indexer.addTMSFileEx(fieldName,null, filePathName, fileName, option);
				}else{
					throw new Exception("Unknown File Protocol! "+protocol);
				}
			}
		}
		return true;
	}

	/**
	 * Adds attached files under FIELD_NAME and, unlike setFile, handles every name in a
	 * ';'-separated list; REMOTE_IP is not required and is passed as given for RMI.
	 */
	public static boolean setFileAttach(IndexBroker indexer, String indexFunction, Hashtable preLoadDBData, LinkedList listFileAttach, Document doc) throws Exception{
		Hashtable table=null;

		String protocol,remoteIP,column_file_name,fieldName,analyzer,fileName,filePathName,column_file_count,fileCountPerDoc;
     
		for(int i=0;i<listFileAttach.size();i++){
			
			table=(Hashtable)listFileAttach.get(i);
			
			protocol=(String)table.get("PROTOCOL");
			remoteIP=(String)table.get("REMOTE_IP");
			column_file_name=(String)table.get("FILE_NAME");
			fieldName=(String)table.get("FIELD_NAME");
			analyzer=(String)table.get("ANALYZER");
			column_file_count=(String)table.get("FILE_COUNT");

			if(fieldName==null)
				throw new Exception("FIELD_NAME is null (<FILE_ATTACHED> needs <FIELD_NAME>)");
			if(protocol==null)
				throw new Exception("PROTOCOL is null (<FILE_ATTACHED> needs <PROTOCOL>)");
			if (column_file_name == null || protocol == null){
				LogUtil.log(LogUtil.STATUS,"FILE_NAME , PROTOCOL is NULL");
				break;
			}
			
			if(column_file_name.equals("")){
				LogUtil.log(LogUtil.STATUS,"FILE_NAME is \"\"");
				break;
			}else{

				fileName= (String)preLoadDBData.get(column_file_name);
				fileCountPerDoc=(String)preLoadDBData.get(column_file_count);

				//fileCountPerDoc가 1 보다 클 경우는 ";" 구분자로 각 파일명을 인식....
				int fileCount=Integer.parseInt(fileCountPerDoc);
				// A count of zero ends the whole loop; a negative count matches neither branch
				// below, so that entry adds nothing and the loop moves on.
				if(fileCount==0){
					//fileCountPerDoc 가 0인 경우 아무런 처리하지 않음..
					break;
				}

				filePathName=null;
				// When FILE_COUNT exceeds the number of ';'-separated names, only the names
				// present are handled.
				if(fileCount>1){
					//fileCount 가 1보다 큰 경우는 fileName이 ; 으로 구분됨. 값은 list 형식으로 나옴
					for(int x=0;x<fileCount;x++){					
						//구분자 ";"로 객체[]로 저장...
						String fileNameArray[] = fileName == null ? null : StrUtil.tokenize(fileName, ";");

						// The name list is tokenized again on each pass; a null FILE_NAME value
						// throws on the first pass.
						if (fileName == null || fileNameArray == null){
							throw new Exception ("No Matching Column Name : "+column_file_name);
						}
						if (x >= fileNameArray.length){
							break;
						}
						// Each name gets its own path, e.g. directory "/dl/" and names
						// "a.doc;b.pdf" give "/dl/a.doc" then "/dl/b.pdf".
						filePathName = getDownloadDir(indexFunction)+fileNameArray[x];

						// An empty value ends only this inner loop, so later list entries are
						// still processed.
						if (fileName.equals("") || filePathName.equals("")){
							LogUtil.log(LogUtil.STATUS,"FILE_NAME , FILE_PATHNAME is \"\"");
							break;
						}
						
						notesFileGetter.extractFiles(doc, fileNameArray[x]);
						if (protocol.equals("RMI")) {
							indexer.addAttachedFile(fieldName, remoteIP, filePathName, fileNameArray[x], analyzer);
						}else if (protocol.equals("LOCAL")) {
							indexer.addAttachedFile(fieldName, null, filePathName, fileNameArray[x], analyzer);
						}
					}	
				}else if(fileCount==1){
					// Single-file case; unlike the multi-file case, an empty name here returns
					// true and skips every later entry.
					filePathName = getDownloadDir(indexFunction)+fileName;
	
					if (fileName == null){
						throw new Exception ("No Matching Column Name : "+column_file_name);
					}
	
					if (fileName.equals("") || filePathName.equals("")){
						LogUtil.log(LogUtil.STATUS,"FILE_NAME , FILE_PATHNAME is \"\"");
						return true;
					}
					
					notesFileGetter.extractFiles(doc, fileName);
					if (protocol.equals("RMI")) {
						indexer.addAttachedFile(fieldName, remoteIP, filePathName, fileName, analyzer);
					}else if (protocol.equals("LOCAL")) {
						indexer.addAttachedFile(fieldName, null, filePathName, fileName, analyzer);
					}
				}
			}
			
		}
		return true;
	}
	
	/**
	 * Builds a map from field NAME to its final value, using the same lookup, decoding and
	 * customizing as setField and setFieldEx, for entries that have a KEY.
	 */
	public static Hashtable getKeyMap(Hashtable preLoadDBData, LinkedList listField,LinkedList listFieldEx) throws Exception{
		
		Hashtable keyMap= new Hashtable();

		Hashtable table=null;
		String name,column,key,data,customizeClass,customizeParam;

		for(int i=0; i< listField.size(); i++){
			table=(Hashtable)listField.get(i);
			
			name=(String)table.get("NAME");
			column=(String)table.get("COLUMN");
			key=(String)table.get("KEY");

			if(key!=null){
				if(name==null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");
				if(column == null)
					throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");
				try{
					// KEY must parse as an integer, but its value is only checked and never used
					// to order or number the keys.
					Integer.parseInt(key);
				}catch(NumberFormatException nfe){
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}

				data="";    

				if(preLoadDBData.containsKey(column)){
					data = (String)preLoadDBData.get(column);			
				}else if(preLoadDBData.containsKey(column.toUpperCase())){
					data = (String)preLoadDBData.get(column.toUpperCase());							
				}else{
					LogUtil.log(LogUtil.WARN,"Cannot be found in sql column : "+column);
				}
				//-- Output String Data --//
				data = XMLUtil.spCharDecode(data);

				customizeClass=(String)table.get("CUSTOMIZE_CLASS");
				customizeParam=(String)table.get("CUSTOMIZE_PARAM");
				if(customizeClass != null){
					//Customize class 가 있을 경우...
					Class c = Class.forName(customizeClass);
					Customize customize=(Customize)c.newInstance();
					data=customize.customize(data,customizeParam);
				}


				// Hashtable.put replaces an earlier value, so a FIELD_EX entry with the same NAME
				// as a FIELD entry overwrites it.
				keyMap.put(name,data);					
			}
		}
		for(int i=0; i< listFieldEx.size(); i++){
			table=(Hashtable)listFieldEx.get(i);
			
			name=(String)table.get("NAME");
			column=(String)table.get("COLUMN");
			key=(String)table.get("KEY");

			if(key!=null){
				if(name==null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");
				if(column == null)
					throw new Exception("COLUMN is null (<FIELD> needs <COLUMN>)");
				try{
					Integer.parseInt(key);
				}catch(NumberFormatException nfe){
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}

				data="";    

				if(preLoadDBData.containsKey(column)){
					data = (String)preLoadDBData.get(column);			
				}else if(preLoadDBData.containsKey(column.toUpperCase())){
					data = (String)preLoadDBData.get(column.toUpperCase());							
				}else{
					LogUtil.log(LogUtil.WARN,"Cannot be found in sql column : "+column);
				}
				//-- Output String Data --//
				data = XMLUtil.spCharDecode(data);

				customizeClass=(String)table.get("CUSTOMIZE_CLASS");
				customizeParam=(String)table.get("CUSTOMIZE_PARAM");
				if(customizeClass != null){
					//Customize class 가 있을 경우...
					Class c = Class.forName(customizeClass);
					Customize customize=(Customize)c.newInstance();
					data=customize.customize(data,customizeParam);
				}

				keyMap.put(name,data);					
			}
		}
		return keyMap;
	}
	
	/**
	 * Joins the map's values with commas and leaves out the names; for {A=1, B=x} the result is
	 * "1,x" or "x,1", since Hashtable enumeration order is not defined. An empty map gives "".
	 */
	public static String getKeyString(Hashtable keymap){
		StringBuffer sb=new StringBuffer();

		String name,data;
		
		Enumeration enums=keymap.keys();

		int i=0;
		while(enums.hasMoreElements()){
			
			name=(String)enums.nextElement();
			data=(String)keymap.get(name);

			// The counter only stops a comma before the first value.
			if(i!=0)sb.append(",");
			sb.append(data);

			i++;
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the NAME of every keyed entry, FIELD entries first and FIELD_EX entries after, each
	 * in list order; the same name can appear twice.
	 */
	public static String[] getKeyFieldArray(LinkedList listField, LinkedList listFieldEx) throws Exception{
		Hashtable table=null;
		

		ArrayList keyFieldList=new ArrayList();
	
		String name,key;
		for(int i=0; i< listField.size(); i++){
			table=(Hashtable)listField.get(i);
			
			name=(String)table.get("NAME");
			key=(String)table.get("KEY");

			if(key!=null){
				if(name==null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");
				try{
					Integer.parseInt(key);
				}catch(NumberFormatException nfe){
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}

				keyFieldList.add(name+"");					
			}
		}
		for(int i=0; i< listFieldEx.size(); i++){
			table=(Hashtable)listFieldEx.get(i);
			
			name=(String)table.get("NAME");
			key=(String)table.get("KEY");

			if(key!=null){
				if(name==null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");
				try{
					Integer.parseInt(key);
				}catch(NumberFormatException nfe){
					throw new Exception("'"+key+"' is not a number! KEY attribute must be number. ex) KEY='1'");
				}

				keyFieldList.add(name+"");					
			}
		}


		// Copies the collected names into a String array of the same length and order; with no
		// keyed entries the array is empty.
		String KeyFieldArray[]=new String[keyFieldList.size()];
		for(int i=0; i<KeyFieldArray.length; i++){
			KeyFieldArray[i]=(String)keyFieldList.get(i);
		}
		return KeyFieldArray;
	}
}

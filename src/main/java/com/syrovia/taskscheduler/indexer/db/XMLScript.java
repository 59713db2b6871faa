/*
 * Reads an indexing script held as a JDOM element tree into plain holder objects: database
 * connection settings, index schemas with their sources and field definitions, queue table SQL and
 * status values, a customizer class, and the key fields of the schema named MASTER. Each getter
 * looks up child tags by the constants declared here and fills missing or unreadable values from
 * defaults through parseInt, parseFloat and parseBoolean. getSchemaDefines drives the schema path,
 * handing each child tag to getSourceDefines or to the field readers. makeVarString separately
 * splits a string around [! and !] markers into literal and variable pieces.
 */
package com.syrovia.taskscheduler.indexer.db;

import com.syrovia.taskscheduler.util.JDOMUtil;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Tag name constants, nested holder classes and static readers; no instance state is kept between
 * calls.
 */
class XMLScript {
static final String TAG_MASTER = "MASTER";
static final String TAG_JAVA_CLASS = "JAVA_CLASS";
static final String TAG_PARAMETERS = "PARAMETERS";
static final String TAG_ATTRIBUTE_NAME = "name";



static final String TAG_INDEX_SCHEMA = "INDEX_SCHEMA";
static final String TAG_SOURCE_DEFINE = "SOURCE_DEFINE";
static final String TAG_DOCUMENT_DEFINE = "DOCUMENT_DEFINE";
static final String TAG_INDEX_BATCH = "INDEX_BATCH";
static final String TAG_INDEX_INCREMENTAL = "INDEX_INCREMENTAL";
static final String TAG_FLUSH_BY_DOCUMENT = "FLUSH_BY_DOCUMENT";
static final String TAG_DOCUMENT_FILE_FILTER = "DOCUMENT_FILE_FILTER";


static final String TAG_DB_CONNECTION = "DB_CONNECTION";
static final String TAG_INDEX_NAME = "INDEX_NAME";
static final String TAG_SQL_FOR_SELECT = "SQL_FOR_SELECT";
static final String TAG_SQL_FOR_COUNT = "SQL_FOR_COUNT";
static final String TAG_SQL_FOR_DELETE = "SQL_FOR_DELETE";

static final String TAG_SOURCE = "SOURCE";
static final String TAG_SOURCE_FILE = "SOURCE_FILE";


/**
 * Text and file sources read their id from the same child tag, ID.
 */
static final String TAG_SORUCE_ID = "ID";
static final String TAG_SORUCE_COLUMN = "COLUMN";
static final String TAG_SORUCE_DOC_TYPE = "DOC_TYPE";


static final String TAG_SORUCE_FILE_ID = "ID";
static final String TAG_SORUCE_FILE_PROTOCOL = "PROTOCOL";
static final String TAG_SORUCE_FILE_REMOTEIP = "REMOTE_IP";
static final String TAG_SORUCE_FILE_FILE_NAME = "FILE_NAME";
static final String TAG_SORUCE_FILE_PATH_NAME = "FILE_PATH_NAME";
static final String TAG_SORUCE_RESERVED = "RESERVED";

static final String TAG_FIELD = "FIELD";
static final String TAG_FIELD_DOR = "FIELD_DOR";
static final String TAG_FIELD_TMS = "FIELD_TMS";
static final String TAG_FIELD_FIXED = "FIELD_FIXED";
static final String TAG_USER_CUSTOM_EX = "USER_CUSTOM_EX";


//<Fields>
static final String TAG_FIELD_NAME = "NAME";
static final String TAG_FIELD_ANALYZER = "ANALYZER";
static final String TAG_FIELD_SOURCE_IDS = "SOURCE_IDS";
static final String TAG_FIELD_INDEX  = "INDEX";
static final String TAG_FIELD_STORE  = "STORE";
static final String TAG_FIELD_SORT  = "SORT";
static final String TAG_FIELD_BOOST  = "BOOST";
static final String TAG_FIELD_KEY_VALUE  = "KEY_VALUE";
static final String TAG_FIELD_FIXED_DATA_TYPE  = "DATA_TYPE";

static final String TAG_FIELD_TMS_LANGUAGE = "LANGUAGE";
static final String TAG_FIELD_TMS_SUMMARY = "SUMMARY";
static final String TAG_FIELD_TMS_KEYWORD = "MAX_KEYWORD";
static final String TAG_FIELD_TMS_ABSTRACT = "MAX_ABSTRACT";
static final String TAG_FIELD_TMS_EXTRACT = "MAX_EXTRACT";
static final String TAG_FIELD_TMS_FEATURE = "MAX_FEATURE";
static final String TAG_FIELD_TMS_SIMIlARITY = "MAX_SIMILARITY";
static final String TAG_FIELD_TMS_SIMANALYZER = "SIM_ANALYZER";
static final String TAG_FIELD_TMS_RAW_STREAM = "RAW_STREAM";
static final String TAG_FIELD_TMS_CLASSIFIER = "CLASSIFIER";
static final String TAG_FIELD_TMS_NE_STREAM = "NE_STREAM";
static final String TAG_FIELD_TMS_NE_FIELD = "NE_FIELD";

static final String TAG_QUEUE_TABLE = "QUEUE_TABLE";
static final String TAG_QUEUE_TABLE_STATUS = "STATUS_VAULE";



static final String TAG_CUSTOMIZER_CLASS = "CUSTOMIZER_CLASS";

static final String TAG_USE_DUMPDATA = "USE_DUMPDATA";



/**
 * One entry of a source define: type text carries column and docType, type file carries fileName
 * and filePathName, and the fields of the other type stay null.
 */
static class VarSource{
	enum TYPE{text, file};
	String id = null;
	TYPE type = TYPE.text;
	String column = null;
	String docType = null;
	String fileName = null;
	String filePathName = null;
	boolean bReserved = false;
}

/**
 * useTrimCLob stays false unless the TRIMCLOB entry holds text that Boolean.parseBoolean reads as
 * true.
 */
static class DBConnection{
	String className;
	String url;
	String user;
	String password;
	boolean useTrimCLob = false;
}

/**
 * Defaults are applied in getFieldList: bIndex and bStore true, bSort false, boost 1.0 and
 * analyzer NONE.
 */
static class Field{
	String name;
	String analyzer;
	String sourceIDs;
	
	boolean bIndex;
	boolean bStore;
	boolean bSort;
	float boost;
}
static class FieldFixed{
	String name;
	String dataType;
	String sourceIDs;
}
static class FieldDOR{
	String sourceIDs;
}
static class FieldTMS{
	String name;
	String language;
	String sourceIDs;
	int maxFeature;
	boolean bSaveRawStream;
	boolean bSaveNeStream; 
	String neField;
}

/**
 * sourceMap is keyed by source id, and the field arrays stay null when their tag is absent;
 * extraMap gathers the trimmed text of every unrecognized child tag and stays null when there is
 * none.
 */
static class IndexSchema{
	String name;
	HashMap<String,VarSource> sourceMap;
	String batIndexName;
	String incIndexName;
	Field[] field;
	FieldDOR fieldDOR;
	FieldTMS[] fieldTMS; 
	FieldFixed[] fieldFixed;
	HashMap<String, String> extraMap; //Customized Expanded Information
	
	int maxRows;
}

static class CustomizeClass{
	String className;
	HashMap<String, String> mapParameter;
}

static class KeyField{
	KeyField(String fieldName, String sourceID, String value){
		this.fieldName = fieldName;
		this.sourceID = sourceID;
		this.keyValue = value;
	}
	String fieldName;
	String sourceID;
	String keyValue;
}

/**
 * Map keys are the full tag names, such as DOCUMENT_KEY_COLUMN1; mapColumn holds both document and
 * queue key columns, mapKeyColumn only the document ones.
 */
static class QueTable{
	String sql;
	String sqlForCount;
	String sqlForDelete;
	
	String statusColumn;
	HashMap<String, String> mapColumn; // DICUMENT_KEY , QUEUE_KEY
	HashMap<String, String> mapKeyColumn; // DICUMENT_KEY Only
}

static class QueueTabueStatus{
	String insert;
	String update;
	String delete;	
}

/**
 * Null or unparsable text returns defaultValue; for example " 7" gives the default because
 * Integer.parseInt does not trim.
 */
public static int parseInt(String s, int defaultValue){
	if(s == null) return defaultValue;
	try{
		return Integer.parseInt(s);
	}catch (Exception e) {
		//Do Nothing
	}
	return defaultValue;
}

/**
 * Any parse failure returns defaultValue; Float.parseFloat trims surrounding whitespace, so " 2.5"
 * still gives 2.5.
 */
public static float parseFloat(String s, float defaultValue){
	if(s == null) return defaultValue;
	try{
		return Float.parseFloat(s);
	}catch (Exception e) {
		//Do Nothing
	}
	return defaultValue;

}

/**
 * Only null yields defaultValue; any other text, even an empty string, is false unless it equals
 * "true" ignoring case, so "" with default true gives false.
 */
public static boolean parseBoolean(String s, boolean defaultValue){
	if(s == null) return defaultValue;
	return Boolean.parseBoolean(s);
}

/**
 * Fields whose entry is missing from the DB_CONNECTION table stay null.
 */
static DBConnection getDBConnection(Element root){
	HashMap<String, String> o = JDOMUtil.getChildTable(root,TAG_DB_CONNECTION);
	DBConnection conn = new DBConnection();
	
	conn.className = o.get("CLASSNAME");
	conn.url = o.get("URL");
	conn.user = o.get("USER");
	conn.password = o.get("PASSWORD");
	
	String tStr = o.get("TRIMCLOB");
	if(tStr != null && tStr.length() > 0){
		conn.useTrimCLob = Boolean.parseBoolean(tStr);
	}
	return conn;
}

@SuppressWarnings("unchecked")
static private HashMap<String, VarSource> getSourceDefines(Element root) {
	HashMap<String, VarSource> sourceMap = new HashMap<String, XMLScript.VarSource>();
	List<Element> items = root.getChildren();
	for(Element item : items){
		String tagName = item.getName();
		if(tagName.equals(TAG_SOURCE)){
			VarSource var = new VarSource();
			var.type = VarSource.TYPE.text;
			var.id = JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_ID);
			var.column = JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_COLUMN);
			var.docType = JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_DOC_TYPE);
			// A missing RESERVED tag or any text other than "true" gives false.
			var.bReserved = Boolean.parseBoolean(JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_RESERVED));
			sourceMap.put(var.id, var);
		}else if(tagName.equals(TAG_SOURCE_FILE)){
			VarSource var = new VarSource();
			var.type = VarSource.TYPE.file;
			var.id = JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_FILE_ID);
			var.fileName = JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_FILE_FILE_NAME);
			var.filePathName = JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_FILE_PATH_NAME);
			var.bReserved = Boolean.parseBoolean(JDOMUtil.getChildTextNotEmpty(item, TAG_SORUCE_RESERVED));
			
			sourceMap.put(var.id, var);				
		}
	}
	return sourceMap;
}
	
/**
 * Finds the first INDEX_SCHEMA whose name attribute is MASTER, then makes two passes over the
 * FIELD tables in its DOCUMENT_DEFINE: one to count fields with a non-empty KEY_VALUE, one to fill
 * the array. Null means no master schema, no fields or no key field.
 */
static KeyField[] getKeyFieldList(Element root){
	List<Element> xmlSchemaes = root.getChildren(TAG_INDEX_SCHEMA);
	if(xmlSchemaes == null) return null;
	
	Element xmlMaster = null;
	for(Element xmlSchema : xmlSchemaes){
		String name = xmlSchema.getAttributeValue(TAG_ATTRIBUTE_NAME);
		if(name != null && name.equals(TAG_MASTER)){
			xmlMaster = xmlSchema;
			break;
		}
	}
	if(xmlMaster == null) return null;
	
	HashMap<String, String>[] mapList = JDOMUtil.getChildTableList(xmlMaster, TAG_DOCUMENT_DEFINE, TAG_FIELD);
	if(mapList != null && mapList.length > 0){
		int keyCount = 0;
		for(HashMap<String, String> o : mapList){
			String v = o.get(TAG_FIELD_KEY_VALUE);
			if(v != null && v.length() > 0) ++keyCount;
		}
		if(keyCount == 0) return null;
		
		int i = 0;
		// The array is sized by the fields whose KEY_VALUE is non-empty.
		KeyField[] oKeyField = new KeyField[keyCount];
		for(HashMap<String, String> o : mapList){
			String keyValue = o.get(TAG_FIELD_KEY_VALUE);
			if(keyValue != null && keyValue.length() > 0){
				// For example SOURCE_IDS "TITLE" gives "TITLE@0"; a missing SOURCE_IDS becomes
				// "null@0" through string concatenation.
				oKeyField[i++] = new KeyField(o.get(TAG_FIELD_NAME), o.get(TAG_FIELD_SOURCE_IDS)+"@"+'0', keyValue);
			}
		}		
		return oKeyField;
	}
	return null;
}	
	
	
/**
 * One Field per FIELD table, in document order; null when there are none.
 */
static private Field[] getFieldList(Element root){
	HashMap<String, String>[] mapList = JDOMUtil.getChildTableList(root,TAG_FIELD);
	if(mapList != null && mapList.length > 0){
		Field[] oField = new Field[mapList.length];
		for(int i = 0; i < oField.length; ++i){
			oField[i] = new Field();
			oField[i].name = mapList[i].get(TAG_FIELD_NAME);
			oField[i].analyzer = mapList[i].get(TAG_FIELD_ANALYZER);
			oField[i].sourceIDs = mapList[i].get(TAG_FIELD_SOURCE_IDS);
			
			oField[i].bIndex = XMLScript.parseBoolean(mapList[i].get(TAG_FIELD_INDEX), true);
			oField[i].bStore = XMLScript.parseBoolean(mapList[i].get(TAG_FIELD_STORE), true);
			oField[i].bSort = XMLScript.parseBoolean(mapList[i].get(TAG_FIELD_SORT), false);
			// An unparsable BOOST such as "high" falls back to 1.0.
			oField[i].boost = XMLScript.parseFloat(mapList[i].get(TAG_FIELD_BOOST), 1.0f);
			
			if(oField[i].analyzer == null) oField[i].analyzer = "NONE";
		}
		return oField;
	}
	return null;
}
	
/**
 * DATA_TYPE defaults to INT, and INTEGER in any case is normalized to INT; other values are kept
 * exactly as written.
 */
static private FieldFixed[] getFieldFixedList(Element root){
	HashMap<String, String>[] mapList = JDOMUtil.getChildTableList(root,TAG_FIELD_FIXED);
	if(mapList != null && mapList.length > 0){
		FieldFixed[] oField = new FieldFixed[mapList.length];
		for(int i = 0; i < oField.length; ++i){
			oField[i] = new FieldFixed();
			oField[i].name = mapList[i].get(TAG_FIELD_NAME);
			oField[i].dataType = mapList[i].get(TAG_FIELD_FIXED_DATA_TYPE);
			oField[i].sourceIDs = mapList[i].get(TAG_FIELD_SOURCE_IDS);
						
			if(oField[i].dataType == null) oField[i].dataType = "INT";
			else if(oField[i].dataType.equalsIgnoreCase("INTEGER")) oField[i].dataType = "INT";
		}
		return oField;
	}
	return null;
}

/**
 * Only the first FIELD_DOR is used; any further ones just cause a warning.
 */
static private FieldDOR getFieldDOR(Element root){
	HashMap<String, String>[] mapList = JDOMUtil.getChildTableList(root,TAG_FIELD_DOR);
	if(mapList != null && mapList.length > 0){
		if(mapList.length > 1) LogUtil.log(LogUtil.WARN, "Tag <FIELD_DOR> can't be defined many times!");
		FieldDOR oField = new FieldDOR();
		oField.sourceIDs = mapList[0].get(TAG_FIELD_SOURCE_IDS);		
		return oField;
	}
	return null;
}

/**
 * Reads each FIELD_TMS element directly rather than through child tables; getChildTextTrim yields
 * null for an absent child, so the parse defaults apply.
 */
static private FieldTMS[] getFieldTMSList(Element root){
	List<Element> xmlChildren = root.getChildren(TAG_FIELD_TMS);	
	if(xmlChildren != null && xmlChildren.size() > 0){
		
		FieldTMS[] oField = new FieldTMS[xmlChildren.size()];
		for(int i = 0; i < oField.length; ++i){
			oField[i] = new FieldTMS();
			Element xmlTMS = xmlChildren.get(i);

			oField[i].name = JDOMUtil.getChildTextNotEmpty(xmlTMS, TAG_FIELD_NAME);
			oField[i].language = JDOMUtil.getChildTextNotEmpty(xmlTMS, TAG_FIELD_TMS_LANGUAGE);
			oField[i].sourceIDs = JDOMUtil.getChildTextNotEmpty(xmlTMS, TAG_FIELD_SOURCE_IDS);
			// For example MAX_FEATURE "100" gives 100, while an absent or empty tag gives 50.
			oField[i].maxFeature = XMLScript.parseInt(xmlTMS.getChildTextTrim(TAG_FIELD_TMS_FEATURE), 50);
			
			oField[i].bSaveRawStream = XMLScript.parseBoolean(xmlTMS.getChildTextTrim(TAG_FIELD_TMS_RAW_STREAM), false);
			
			oField[i].bSaveNeStream = XMLScript.parseBoolean(xmlTMS.getChildTextTrim(TAG_FIELD_TMS_NE_STREAM),false); // NE 스트림 저장 여부
			oField[i].neField = xmlTMS.getChildTextTrim(TAG_FIELD_TMS_NE_FIELD);// NE_STREAM 필드 명녕
		}
		return oField;
	}
	return null;
}

@SuppressWarnings("unchecked")
static IndexSchema[] getSchemaDefines(Element root){
	List<Element> xmlChildren = root.getChildren(TAG_INDEX_SCHEMA);
	if(xmlChildren == null) return null;
	
	int i = 0;
	// With no INDEX_SCHEMA children the result is a zero-length array rather than null.
	IndexSchema[] schemaes = new IndexSchema[xmlChildren.size()];
	for(Element xmlChild : xmlChildren){
		
		IndexSchema schema = new IndexSchema();
		schema.name = xmlChild.getAttributeValue(TAG_ATTRIBUTE_NAME);
		if(schema.name == null || schema.name.length() == 0){
			// i counts schemas already stored, so the third unnamed schema becomes SCHEMA3.
			schema.name = "SCHEMA" +Integer.toString(i+1);
		}
		
		List<Element> xmlTags = xmlChild.getChildren();
		for(Element tag : xmlTags){
			String tagName = tag.getName();
			if(tagName.equals(TAG_INDEX_BATCH)){
				schema.batIndexName = JDOMUtil.getTextNotEmpty(tag);
			}else if(tagName.equals(TAG_INDEX_INCREMENTAL)){
				schema.incIndexName = JDOMUtil.getTextNotEmpty(tag);
			}else if(tagName.equals(TAG_SOURCE_DEFINE)){
				schema.sourceMap = getSourceDefines(tag);
			}else if(tagName.equals(TAG_DOCUMENT_DEFINE)){
				schema.field = getFieldList(tag);
				schema.fieldDOR = getFieldDOR(tag);
				schema.fieldTMS = getFieldTMSList(tag);
				
				schema.fieldFixed = getFieldFixedList(tag);
			}else{
				if(schema.extraMap == null) schema.extraMap = new HashMap<String, String>();
				schema.extraMap.put(tagName, tag.getTextTrim());
			}
		}
		
		//Error Check !!
		if(schema.batIndexName == null && schema.incIndexName == null){
			// Returning here discards every schema, including ones already parsed.
			LogUtil.log(LogUtil.FATAL, "Can't Read Index Name form script : "+schema.name);
			return null;
		}
		// One name fills the other, so a schema with only INDEX_INCREMENTAL "idx_a" uses "idx_a"
		// for both.
		if(schema.batIndexName == null && schema.incIndexName != null) schema.batIndexName = schema.incIndexName;
		if(schema.incIndexName == null && schema.batIndexName != null) schema.incIndexName = schema.batIndexName;
		
		schemaes[i++] = schema; 
	}
	return schemaes;
}


/**
 * Scans every key of the QUEUE_TABLE table; for example DOCUMENT_KEY_COLUMN1=ID and
 * QUEUE_KEY_COLUMN1=SEQ put both into mapColumn but only the first into mapKeyColumn. Other keys
 * are ignored.
 */
static QueTable getQueueTable(Element root){
	HashMap<String, String> o = JDOMUtil.getChildTable(root,TAG_QUEUE_TABLE);
	if(o == null) return null;	
	QueTable queueTable = new QueTable();
	queueTable.sql = o.get(TAG_SQL_FOR_SELECT);
	queueTable.sqlForCount = o.get(TAG_SQL_FOR_COUNT);
	queueTable.sqlForDelete = o.get(TAG_SQL_FOR_DELETE);	
	queueTable.statusColumn = o.get("STATUS_COLUMN");
	
	queueTable.mapKeyColumn = new HashMap<String, String>();
	queueTable.mapColumn = new HashMap<String, String>();	
	Iterator<String> it = o.keySet().iterator();
	while(it.hasNext()){
		String name = it.next();
		if(name.startsWith("DOCUMENT_KEY_COLUMN")){
			String column = o.get(name);
			queueTable.mapKeyColumn.put(name, column);
			queueTable.mapColumn.put(name, column);
		}else if(name.startsWith("QUEUE_KEY_COLUMN")){
			String column = o.get(name);
			queueTable.mapColumn.put(name, column);
		}
	}	
	return queueTable;	
}

/**
 * Descends into QUEUE_TABLE, then reads INSERT, UPDATE and DELETE from its STATUS_VAULE table;
 * null if QUEUE_TABLE is absent or the status table is null.
 */
static QueueTabueStatus getQueueTableStatus(Element root){
	root = root.getChild(TAG_QUEUE_TABLE);
	if(root == null) return null;
	
	HashMap<String, String> o = JDOMUtil.getChildTable(root,TAG_QUEUE_TABLE_STATUS);
	if(o == null) return null;	
	QueueTabueStatus status = new QueueTabueStatus();
	
	status.insert = o.get("INSERT");
	status.update = o.get("UPDATE");
	status.delete = o.get("DELETE");

	return status;	
}

/**
 * Null when CUSTOMIZER_CLASS is absent; otherwise className comes from the trimmed JAVA_CLASS text
 * and mapParameter from the PARAMETERS table.
 */
static CustomizeClass getCustomizeClass(Element root){
	root = root.getChild(TAG_CUSTOMIZER_CLASS);
	if(root == null) return null;


	CustomizeClass c = new CustomizeClass();
	c.className = root.getChildTextTrim(TAG_JAVA_CLASS);
	c.mapParameter = JDOMUtil.getChildTable(root, TAG_PARAMETERS);
	
	return c;
}

/**
 * type 0 marks literal text, type 1 the variable name found between the markers.
 */
static class VarString{
	int type;
	String value;
}

/**
 * Splits source into alternating literal and variable pieces; for example "ID=[!KEY!]" gives
 * literal "ID=" and then variable "KEY". A string starting with a marker yields a leading empty
 * literal, and null input returns null.
 */
static VarString[] makeVarString(String source){
	if(source == null) return null;
	
	int tail = 0;
	int head = 0;
	int start = 0;
	List<VarString> varList = new ArrayList<XMLScript.VarString>();
	
	do{
		head = source.indexOf(SUBSTR_HEAD, start);
		if(head >= 0){
			tail = source.indexOf(SUBSTR_TAIL, head);
			// indexOf returns -1 when no closing marker follows, so the whole string is rejected
			// and null returned.
			if(tail <= 0){
				LogUtil.log(LogUtil.FATAL, "Invalid SQL. Check pair string  [! ~ !] :"+source);
				return null;
			}
			VarString var = new VarString();
			var.type = 0;
			var.value = source.substring(start, head);
			varList.add(var);
			
			var = new VarString();
			var.type = 1;
			var.value = source.substring(head+SUBSTR_SIZE, tail);
			varList.add(var);
			
			// Skips past the closing marker; if that reaches the end, the loop stops without
			// adding an empty trailing literal.
			start = tail + SUBSTR_SIZE;
			if(start >= source.length()) break;
		}else{
			VarString var = new VarString();
			var.type = 0;
			var.value = source.substring(start);
			varList.add(var);			
			break;
		}
	}while(true);
	
	return varList.toArray(new VarString[0]);
}

static final String SUBSTR_HEAD = "[!";
static final String SUBSTR_TAIL = "!]";
/**
 * Both markers are two characters long, so this one length is used to skip either of them.
 */
static final int SUBSTR_SIZE = 2;



}

/*
 * Builds the request for one administrative command on a search index. Each nested holder class
 * carries the arguments of one command, and the outer object keeps one holder per command plus the
 * inherited FunctionName, which names the command meant. A setX method builds a fresh holder from
 * its arguments and sets FunctionName. The matching getX returns the stored holder, creating a
 * default one if none exists, and also sets FunctionName, so whichever set or get call ran last
 * decides the command. Three commands carry no arguments and only set the name.
 */
package com.syrovia.dor.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;

/**
 * The holders are inner, non-static classes, so outside code can only create one through an
 * instance, as in input.new iCls_DropIndex(). The getX methods here do that for the caller.
 */
public final class CommanderDataSetInput extends WorkDataSet {

	public CommanderDataSetInput(){}


	/**
	 * Arguments of the SocketLogSwitch command: a single on/off flag, false when built with the
	 * no-argument constructor.
	 */
	public final class iCls_SocketLogSwitch {

		private boolean Start = false;


		public iCls_SocketLogSwitch() {

		}


		public iCls_SocketLogSwitch(boolean bstart) {
			Start = bstart;
		}


		public boolean getbStart() {
			return Start;
		}


		public void setbStart(boolean bstart) {
			Start = bstart;
		}
	}

	public final class iCls_removeIndexSearcher {

		private String index_name = "";


		public iCls_removeIndexSearcher() {
			
		}


		public iCls_removeIndexSearcher(String indexName) {
			index_name = indexName;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}

	}

	public final class iCls_reopenIndexSearcher {

		private String index_name = "";


		public iCls_reopenIndexSearcher() {
			
		}


		public iCls_reopenIndexSearcher(String indexName) {
			index_name = indexName;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}

	}

	/**
	 * Arguments of releaseIndexWriter: the index name and a close flag. Unlike the flag in
	 * iCls_SocketLogSwitch, this one defaults to true when the no-argument constructor is used.
	 */
	public final class iCls_releaseIndexWriter {

		private String index_name = "";

		private boolean bClose = true;


		public iCls_releaseIndexWriter() {
			
		}


		public iCls_releaseIndexWriter(String indexName, boolean bClose) {
			index_name = indexName;
			this.bClose = bClose;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}


		public boolean getbCloseWriter() {
			return bClose;
		}


		public void setbCloseWriter(boolean bClose) {
			this.bClose = bClose;
		}
		
	}

	public final class iCls_closeIndexSearcher {

		private String index_name = "";


		public iCls_closeIndexSearcher() {
			
		}


		public iCls_closeIndexSearcher(String indexName) {
			index_name = indexName;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}

	}

	public final class iCls_FileListOfIndex {

		private String index_name = "";


		public iCls_FileListOfIndex() {

		}


		public iCls_FileListOfIndex(String indexName) {
			index_name = indexName;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}

	}

	/**
	 * Arguments of DropIndex: the index name plus a user id and password. The field defaults below
	 * apply only when the holder comes from the no-argument constructor, as getDropIndex creates
	 * it.
	 */
	public final class iCls_DropIndex {

		private String index_name = "";

		private String id = "admin";

		private String pass = "";


		public iCls_DropIndex() {
			
		}


		public iCls_DropIndex(String indexName, String userID, String userPW) {
			index_name = indexName;
			id = userID;
			pass = userPW;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}


		public String getId() {
			return id;
		}


		public void setId(String id) {
			this.id = id;
		}


		public String getPass() {
			return pass;
		}


		public void setPass(String pass) {
			this.pass = pass;
		}

	}

	/**
	 * Arguments of MorphAnalysis: the text to analyse and the analyzer name. The constructor takes
	 * the text first, then the analyzer.
	 */
	public final class iCls_MorphAnalysis {

		private String analyzer = "";

		private String input_data = "";


		public iCls_MorphAnalysis() {
			
		}


		public iCls_MorphAnalysis(String requestString, String analytype) {
			input_data = requestString;
			analyzer = analytype;
		}


		public String getAnalyzer() {
			return analyzer;
		}


		public void setAnalyzer(String analyzer) {
			this.analyzer = analyzer;
		}


		public String getInputData() {
			return input_data;
		}


		public void setInputData(String inputdata) {
			this.input_data = inputdata;
		}

	}

	/**
	 * Arguments of ListIndexOfDir: a directory or index name, a bit mask of attributes and a
	 * base-directory flag.
	 */
	public final class iCls_ListIndexOfDir {

		private String index_name = "";

		/**
		 * Starts at -1, which in two's complement has every bit set, so a default holder reports
		 * true from getAttribByBit for any nonzero mask.
		 */
		private long attrib = -1;

		private boolean bIsBaseDir = false;


		public iCls_ListIndexOfDir() {

		}


		public iCls_ListIndexOfDir(String indexName, long attrib, boolean isBaseDir) {
			index_name = indexName;
			this.attrib = attrib;
			bIsBaseDir = isBaseDir;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}


		/**
		 * True when any bit of the given mask is also set in attrib. For example, attrib 5 (binary
		 * 101) with mask 4 gives 4 & 5 = 4, so true; with mask 2 it gives 0, so false; a mask of 0
		 * is always false.
		 */
		public boolean getAttribByBit(long attribValue) {
			if ((attrib & attribValue)!= 0 ) {
				return true;
			}
			return false;
		}


		public long getAttrib() {
			return attrib;
		}


		public void setAttrib(long attrib) {
			this.attrib = attrib;
		}


		public boolean getIsBaseDir() {
			return bIsBaseDir;
		}


		public void setIsBaseDir(boolean isbaseDir) {
			this.bIsBaseDir = isbaseDir;
		}

	}

	public final class iCls_GetFieldNamesOfIndex {

		private String index_name = "";

		private String which_fields = "";


		public iCls_GetFieldNamesOfIndex() {
			
		}


		/**
		 * A null selector becomes "ALL" here only. The no-argument constructor leaves the field at
		 * its initial value, and setWhichFields stores null as given.
		 */
		public iCls_GetFieldNamesOfIndex(String index_name, String which_fields) {
			this.index_name = index_name;
			if (which_fields == null) {
				this.which_fields = "ALL";
			} else {
				this.which_fields = which_fields;
			}
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}


		public String getWhichFields() {
			return which_fields;
		}


		public void setWhichFields(String fields) {
			this.which_fields = fields;
		}

	}

	/**
	 * Arguments of GetDocumentOfIndex: index name, document number and the names of the fields to
	 * return.
	 */
	public final class iCls_GetDocumentOfIndex {

		private String index_name = "";

		private long document_no = -1;

		/**
		 * Stays null unless given. The constructor and setter keep the caller's array reference,
		 * so later changes to that array show through this holder.
		 */
		private String[] return_fields = null;


		public iCls_GetDocumentOfIndex() {
			
		}


		public iCls_GetDocumentOfIndex(String pwcsIndexPath, long docNo, String[] plistField) {
			index_name = pwcsIndexPath;
			document_no = docNo;
			return_fields = plistField;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}


		public long getDocumentNo() {
			return document_no;
		}


		public void setDocumentNo(long DocNo) {
			this.document_no = DocNo;
		}


		public String[] getReturnFields() {
			return return_fields;
		}


		public void setReturnFields(String[] fields) {
			this.return_fields = fields;
		}

	}

	/**
	 * Arguments of IsDocumentDeletedOfIndex: index name and document number, the number being -1
	 * until set.
	 */
	public final class iCls_IsDocumentDeletedOfIndex {

		private String index_name = "";

		private long document_no = -1;


		public iCls_IsDocumentDeletedOfIndex() {
			
		}


		public iCls_IsDocumentDeletedOfIndex(String pwcsIndexPath, long docNo) {
			index_name = pwcsIndexPath;
			document_no = docNo;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}


		public long getDocumentNo() {
			return document_no;
		}


		public void setDocumentNo(long DocNo) {
			this.document_no = DocNo;
		}

	}


	/**
	 * Arguments of updateSortField: the target index and field, the field's type, and two arrays,
	 * gids and values, held as passed.
	 */
	public final class iCls_updateSortField {

		private String index_name = "";

		private String field_name = "";

		private String field_type = "";

		private long[] gids = null;

		private String[] values = null;

		
		public iCls_updateSortField() {
			
		}


		public iCls_updateSortField(String indexpath, String field, String type, long[] gids, String[] values) {
			
			this.index_name = indexpath;
			this.field_name = field;
			this.field_type = type;
			this.gids = gids;
			this.values = values;
			
		}


		/**
		 * Replaces both arrays with the given ones rather than adding to what is already held;
		 * either may be null.
		 */
		public void addDocuments(long[] gids, String[] values) {

			this.gids = gids;
			this.values = values;
		}


		public String getIndexName() {
			return index_name;
		}


		public void setIndexName(String indexName) {
			this.index_name = indexName;
		}


		public String getFieldName() {
			return field_name;
		}


		public void setFieldName(String field) {
			this.field_name = field;
		}


		public String getFieldType() {
			return field_type;
		}


		public void setFiledType(String type) {
			this.field_type = type;
		}


		public long[] getDocs() {
			return gids;
		}


		public String[] getValues() {
			return values;
		}

	}

	/**
	 * Each field holds the latest holder for one command. It is null until that command's set or
	 * get method runs, and a later set call discards the previous holder.
	 */
	private iCls_ListIndexOfDir Obj_ListIndexOfDir = null;

	private iCls_GetFieldNamesOfIndex Obj_GetFieldNamesOfIndex = null;

	private iCls_GetDocumentOfIndex Obj_GetDocumentOfIndex = null;

	private iCls_IsDocumentDeletedOfIndex Obj_IsDocumentDeletedOfIndex = null;

	private iCls_releaseIndexWriter Obj_releaseIndexWriter = null;

	private iCls_MorphAnalysis Obj_MorphAnalysis = null;

	private iCls_DropIndex Obj_DropIndex = null;

	private iCls_removeIndexSearcher Obj_removeIndexSearcher = null;

	private iCls_SocketLogSwitch Obj_SocketLogSwitch = null;

	private iCls_FileListOfIndex Obj_FileListOfIndex = null;

	private iCls_updateSortField Obj_updateSortField = null;


	public void setSocketLogSwitch(boolean start) {
		this.Obj_SocketLogSwitch = new iCls_SocketLogSwitch(start);
		this.FunctionName = "SocketLogSwitch";
	}


	/**
	 * Lazily creates a default holder so callers can fill it through its setters. Note that this
	 * also switches FunctionName to this command even when the caller only meant to read.
	 */
	public iCls_SocketLogSwitch getSocketLogSwitch() {
		
		if (this.Obj_SocketLogSwitch == null) {
			this.Obj_SocketLogSwitch = new iCls_SocketLogSwitch();
		}
		this.FunctionName = "SocketLogSwitch";
		
		return this.Obj_SocketLogSwitch;
	}


	public void setremoveIndexSearcher(String indexName) {

		this.Obj_removeIndexSearcher = new iCls_removeIndexSearcher(indexName);
		this.FunctionName = "removeIndexSearcher";
	}


	public iCls_removeIndexSearcher getremoveIndexSearcher() {
		
		if (this.Obj_removeIndexSearcher == null) {
			this.Obj_removeIndexSearcher = new iCls_removeIndexSearcher();
		}
		this.FunctionName = "removeIndexSearcher";
		
		return this.Obj_removeIndexSearcher;
	}


	public void setDropIndex(String indexName, String userID, String userPW) {

		this.Obj_DropIndex = new iCls_DropIndex(indexName, userID, userPW);
		this.FunctionName = "DropIndex";
	}


	public iCls_DropIndex getDropIndex() {
		
		if (this.Obj_DropIndex == null) {
			this.Obj_DropIndex = new iCls_DropIndex();
		}
		this.FunctionName = "DropIndex";
		
		return this.Obj_DropIndex;
	}


	public void setMorphAnalysis(String requestString, String analytype) {

		this.Obj_MorphAnalysis = new iCls_MorphAnalysis(requestString, analytype);
		this.FunctionName = "MorphAnalysis";
	}


	public iCls_MorphAnalysis getMorphAnalysis() {
		
		if (this.Obj_MorphAnalysis == null) {
			this.Obj_MorphAnalysis = new iCls_MorphAnalysis();
		}
		this.FunctionName = "MorphAnalysis";
		
		return this.Obj_MorphAnalysis;
	}


	public void setlistIndex(String pwcsIndexDir, long attrib, boolean isBaseDir) {

		this.Obj_ListIndexOfDir = new iCls_ListIndexOfDir(pwcsIndexDir, attrib, isBaseDir);

		this.FunctionName = "ListIndexOfDir";
	}

	public iCls_ListIndexOfDir getlistIndex() {
		
		if (this.Obj_ListIndexOfDir == null) {
			this.Obj_ListIndexOfDir = new iCls_ListIndexOfDir();
		}
		this.FunctionName = "ListIndexOfDir";
		
		return this.Obj_ListIndexOfDir;
	}


	/**
	 * Maps the flag to the field selector: true sends "Indexed" and false sends "ALL", then
	 * delegates to the String overload, which stores the holder and sets the name.
	 */
	public void setGetFieldNames(String pwcsIndexPath, boolean indexed) {
		String WhitchField = "ALL";

		if (indexed) {
			WhitchField = "Indexed";
		}
		CommanderDataSetInput.this.setGetFieldNames(pwcsIndexPath, WhitchField);
	}


	public void setGetFieldNames(String pwcsIndexPath, String WhitchField) {

		this.Obj_GetFieldNamesOfIndex = new iCls_GetFieldNamesOfIndex(pwcsIndexPath, WhitchField);

		this.FunctionName = "GetFieldNamesOfIndex";
	}

	public iCls_GetFieldNamesOfIndex getGetFieldNames() {
		
		if (this.Obj_GetFieldNamesOfIndex == null) {
			this.Obj_GetFieldNamesOfIndex = new iCls_GetFieldNamesOfIndex();
		}
		this.FunctionName = "GetFieldNamesOfIndex";
		
		return this.Obj_GetFieldNamesOfIndex;
	}


	public void setGetDocumentOfIndex(String pwcsIndexPath, long docNo, String[] plistField) {

		this.Obj_GetDocumentOfIndex = new iCls_GetDocumentOfIndex(pwcsIndexPath, docNo, plistField);

		this.FunctionName = "GetDocumentOfIndex";
	}


	public iCls_GetDocumentOfIndex getGetDocumentOfIndex() {
		
		if (this.Obj_GetDocumentOfIndex == null) {
			this.Obj_GetDocumentOfIndex = new iCls_GetDocumentOfIndex();
		}
		this.FunctionName = "GetDocumentOfIndex";
		
		return this.Obj_GetDocumentOfIndex;
	}


	public void setisDocumentDeleted(String pwcsIndexPath, long docNo) {

		this.Obj_IsDocumentDeletedOfIndex = new iCls_IsDocumentDeletedOfIndex(pwcsIndexPath, docNo);

		this.FunctionName = "IsDocumentDeletedOfIndex";
	}


	public iCls_IsDocumentDeletedOfIndex getisDocumentDeleted() {
		
		if (this.Obj_IsDocumentDeletedOfIndex == null) {
			this.Obj_IsDocumentDeletedOfIndex = new iCls_IsDocumentDeletedOfIndex();
		}
		this.FunctionName = "IsDocumentDeletedOfIndex";
		
		return this.Obj_IsDocumentDeletedOfIndex;
	}


	public void setreleaseIndexWriter(String indexName, boolean bClose) {

		this.Obj_releaseIndexWriter = new iCls_releaseIndexWriter(indexName, bClose);
		this.FunctionName = "releaseIndexWriter";
	}


	public iCls_releaseIndexWriter getreleaseIndexWriter() {
		
		if (this.Obj_releaseIndexWriter == null) {
			this.Obj_releaseIndexWriter = new iCls_releaseIndexWriter();
		}
		this.FunctionName = "releaseIndexWriter";
		
		return this.Obj_releaseIndexWriter;
	}


	public void setGetFileListOfIndex(String indexPath) {

		this.Obj_FileListOfIndex = new iCls_FileListOfIndex(indexPath);

		this.FunctionName = "GetFileListOfIndex";
	}


	public iCls_FileListOfIndex getGetFileListOfIndex() {
		
		if (this.Obj_FileListOfIndex == null) {
			this.Obj_FileListOfIndex = new iCls_FileListOfIndex();
		}
		this.FunctionName = "GetFileListOfIndex";
		
		return this.Obj_FileListOfIndex;
	}


	/**
	 * This and the next two commands carry no holder; choosing them only sets FunctionName, so any
	 * holder from an earlier command stays in place.
	 */
	public void setclearSearchCache() {

		this.FunctionName = "clearSearchCache";
	
	}


	public void setSearchAccumulation() {

		this.FunctionName = "GetSearchAccumulation";
	
	}


	public void setReloadClusteringEngine() {

		this.FunctionName = "ReloadCluster";
	
	}


	public void setupdateSortField(String indexpath, String field, String type, long[] gids, String[] values) {

		this.Obj_updateSortField = new iCls_updateSortField(indexpath, field, type, gids, values);

		this.FunctionName = "updateSortField";
	}


	public iCls_updateSortField getupdateSortField() {
		
		if (this.Obj_updateSortField == null) {
			this.Obj_updateSortField = new iCls_updateSortField();
		}
		this.FunctionName = "updateSortField";
		
		return this.Obj_updateSortField;
	}


	@Override
	public void close() {

	}

}

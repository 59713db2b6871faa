/*
 * Holds the parameters of one commander request. Each request kind has an inner holder class and a
 * set/get pair. The setter stores a new holder and writes the request name into the inherited
 * FunctionName. The getter creates a default holder when none exists, then writes the same name.
 * All holders can live on one object side by side, but FunctionName keeps only the name from the
 * latest set or get call, so call order decides which request the object stands for. Four setters
 * store no holder and only write a name.
 */
package com.syrovia.dor.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;

/**
 * The holder classes are non-static inner classes, so each one needs an enclosing
 * CommanderDataSetInput instance to be created, as the set and get methods do.
 */
public final class CommanderDataSetInput extends WorkDataSet {
	
    /**
     * Start is false on a default-constructed holder, so getSocketLogSwitch on a fresh object
     * reports the switch as off.
     */
    public final class iCls_SocketLogSwitch {
        private boolean Start = false;
        
        public iCls_SocketLogSwitch(boolean start) {
        	this.Start = start;
        }
        
        public iCls_SocketLogSwitch() {
        }
        public boolean getbStart() {
            return Start;
        }

        public void setbStart(boolean bstart) {
        	this.Start = bstart;
        }
    }
    
    /**
     * A default-constructed holder has an empty index name and lock false.
     */
    public final class iCls_LockSearcher
    {
    	private String index_name = "";
    	private boolean lock = false;

        public iCls_LockSearcher(String indexName, boolean lock) {
        	this.index_name = indexName;
        	this.lock = lock;
        }
        public iCls_LockSearcher() {
        }
        public String getIndexName() {
           return index_name;
        }

        public void setIndexName(String indexName) {
        	this.index_name = indexName;
        }
        
        public boolean getLock() {
            return lock;
         }

         public void setLock(boolean lock) {
         	this.lock = lock;
         }
    }
    
    /**
     * Same shape as the other name-only holders: a default-constructed instance carries an empty
     * string, never null, until a setter stores something else.
     */
    public final class iCls_SynchIndex
    {
    	private String index_name = "";

         public iCls_SynchIndex(String indexName) {
         	this.index_name = indexName;
         }
         public iCls_SynchIndex() {
         }
         public String getIndexName() {
            return index_name;
         }

         public void setIndexName(String indexName) {
         	this.index_name = indexName;
         }
    }
    
    public final class iCls_reopenIndexSearcher
    {
    	private String index_name = "";

         public iCls_reopenIndexSearcher(String indexName) {
         	this.index_name = indexName;
         }
         public iCls_reopenIndexSearcher() {
         }
         public String getIndexName() {
            return index_name;
         }

         public void setIndexName(String indexName) {
         	this.index_name = indexName;
         }
    }
    
    /**
     * bClose defaults to true, so a holder built by getreleaseIndexWriter before any set call asks
     * for the writer to be closed.
     */
    public final class iCls_releaseIndexWriter
    {
    	private String index_name = "";
    	private boolean bClose = true;
    	
         public iCls_releaseIndexWriter(String indexName, boolean bClose) {
         	this.index_name = indexName;
         	this.bClose = bClose;
         }
         public iCls_releaseIndexWriter() {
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

    public final class iCls_closeIndexSearcher
    {
    	private String index_name = "";

         public iCls_closeIndexSearcher(String indexName) {
         	this.index_name = indexName;
         }
         public iCls_closeIndexSearcher() {
         }
         public String getIndexName() {
            return index_name;
         }

         public void setIndexName(String indexName) {
         	this.index_name = indexName;
         }
    }
    
    public final class iCls_FileListOfIndex
    {
    	private String index_name = "";
    	
    	public iCls_FileListOfIndex(String indexName) {
    		this.index_name = indexName;
    	}
    	public iCls_FileListOfIndex() {
    	}
    	
    	public String getIndexName() {
    		return index_name;
    	}
    	
    	public void setIndexName(String indexName) {
    		this.index_name = indexName;
    	}
    }
    
    /**
     * id starts at its literal default and pass at an empty string, but the three-argument
     * constructor assigns its arguments directly, so a null userID replaces the default with null.
     */
    public final class iCls_DropIndex
    {
    	private String index_name = "";
    	private String id = "admin";
    	private String pass = "";
    	
    	  public iCls_DropIndex(String indexName, String userID, String userPW) {
    		  this.index_name = indexName;
    		  this.id = userID;
    		  this.pass = userPW;
    	  }
    	  public iCls_DropIndex() {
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
     * The constructor takes the input text first and the analyzer second, the reverse of the field
     * order, so callers must keep that argument order.
     */
    public final class iCls_MorphAnalysis {
        private String analyzer= "";
        private String input_data = "";
        
        public iCls_MorphAnalysis(String requestString, String analytype) {
            this.input_data = requestString;
            this.analyzer = analytype;
        }
        public iCls_MorphAnalysis() {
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
     * attrib defaults to -1, which has every bit set in two's complement.
     */
    public final class iCls_ListIndexOfDir {
        private String index_name = "";
    	private long attrib = -1;
    	private boolean bIsBaseDir = false;

    	public iCls_ListIndexOfDir(String indexName, long attrib, boolean isBaseDir) {
           this.index_name = indexName;
           this.attrib = attrib;
           this.bIsBaseDir = isBaseDir;
        }
    	public iCls_ListIndexOfDir() {
        }

        public String getIndexName() {
           return index_name;
        }

        public void setIndexName(String indexName) {
        this.index_name = indexName;
        }

        /**
         * Tests whether any bit of the mask is also set in attrib, for example attrib 5 (binary
         * 101) with mask 4 gives true and with mask 2 gives false. With the default attrib of -1,
         * any non-zero mask gives true, and a mask of 0 always gives false.
         */
        public boolean getAttribByBit(long attribValue) {
			if ((this.attrib & attribValue) != 0)
				return true;
			else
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

        /**
         * A null which_fields becomes "ALL". The no-argument constructor and setWhichFields skip
         * this, leaving an empty string or storing null as given.
         */
        public iCls_GetFieldNamesOfIndex(String index_name, String which_fields) {
        this.index_name = index_name;
        if (which_fields == null)
        this.which_fields = "ALL";
        else
        this.which_fields = which_fields;
        }
        public iCls_GetFieldNamesOfIndex() {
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
     * document_no defaults to -1 and return_fields to null, so a holder obtained only through the
     * getter carries no valid document number or field list.
     */
    public final class iCls_GetDocumentOfIndex {
        private String index_name = "";
        private long document_no = -1;
        private String[] return_fields = null;

        public iCls_GetDocumentOfIndex(String pwcsIndexPath, long docNo, String[] plistField) {
        this.index_name = pwcsIndexPath;
        this.document_no = docNo;
        this.return_fields = plistField;
        }
        public iCls_GetDocumentOfIndex() {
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
         
         /**
          * Returns the stored array reference itself, so changes to its elements reach the holder.
          */
         public String[] getReturnFields() {
             return return_fields;
          }

          public void setReturnFields(String[] fields) {
          	this.return_fields = fields;
          }
    }
        
    public final class iCls_IsDocumentDeletedOfIndex {
        private String index_name = "";
        private long document_no = -1;

        public iCls_IsDocumentDeletedOfIndex(String pwcsIndexPath, long docNo) {
        this.index_name = pwcsIndexPath;
        this.document_no = docNo;
        }
        public iCls_IsDocumentDeletedOfIndex() {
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
     * One slot per request kind. Each stays null until its setter or getter runs and is never
     * cleared afterwards, not even by close.
     */
    private iCls_ListIndexOfDir Obj_ListIndexOfDir = null;
    private iCls_GetFieldNamesOfIndex Obj_GetFieldNamesOfIndex = null;
    private iCls_GetDocumentOfIndex Obj_GetDocumentOfIndex = null;
    private iCls_IsDocumentDeletedOfIndex Obj_IsDocumentDeletedOfIndex = null;
    private iCls_releaseIndexWriter Obj_releaseIndexWriter = null;
    private iCls_MorphAnalysis Obj_MorphAnalysis = null;
    private iCls_DropIndex Obj_DropIndex = null;
    private iCls_LockSearcher Obj_LockSearcher = null;
    private iCls_SocketLogSwitch Obj_SocketLogSwitch = null;
    private iCls_SynchIndex Obj_synchIndex = null;
    private iCls_FileListOfIndex Obj_FileListOfIndex = null;
    
    /**
     * 소켓 로그 실행을 설정한다.
     * 
     * @param start 소켓 로그 실행 여부
     */
    public void setSocketLogSwitch(boolean start)
    {
    	// Each call replaces any earlier holder instead of updating it, and switches FunctionName
    	// to this request.
    	this.Obj_SocketLogSwitch = new iCls_SocketLogSwitch(start);
    	FunctionName = "SocketLogSwitch";
    }
    
    /**
     * 소켓 로그 실행 설정을 반환한다.
     * 
     * @return
     */
    public iCls_SocketLogSwitch getSocketLogSwitch()
    {
    	// Getters are not read-only: besides creating a default holder when the slot is null, they
    	// overwrite FunctionName, so reading one holder changes the request this object names.
    	if(Obj_SocketLogSwitch == null)
            Obj_SocketLogSwitch = new iCls_SocketLogSwitch();
        FunctionName = "SocketLogSwitch";
        return Obj_SocketLogSwitch;
    }
    
    /**
     * 검색 동시 접속 설정 중계 
     * @param indexName 인덱스명
     * @param lock 검색 동시 접속 여부
     */
    public void setLockSearcher(String indexName, boolean lock)
    {
    	// Replaces any earlier holder; the lock flag is stored exactly as passed.
    	this.Obj_LockSearcher = new iCls_LockSearcher(indexName, lock);
    	FunctionName = "LockSearcher";
    }
    
    /**
     * 검색 동시 접속 설정 중계
     * @return
     */
    public iCls_LockSearcher getLockSearcher()
    {
    	if(Obj_LockSearcher == null)
            Obj_LockSearcher = new iCls_LockSearcher();
        FunctionName = "LockSearcher";
        return Obj_LockSearcher;
    }
    
    /** 
     * 인덱스명과 사용자정보로 인덱스 드랍 요청을 설정한다.
     * 
     * @param indexName 인덱스명
     * @param userID 사용자 ID(기본값:admin) 
     * @param userPW 사용자 비밀번호
     */
    public void setDropIndex(String indexName, String userID, String userPW)
    {
    	// Arguments go straight to the constructor, so a null userID is kept rather than falling
    	// back to the field default.
    	this.Obj_DropIndex = new iCls_DropIndex(indexName,userID,userPW);
    	FunctionName = "DropIndex";
    }
    
    /**
     * 인덱스 드랍 요청 정보를 반환한다.
     * 
     * @return
     */
    public iCls_DropIndex getDropIndex()
    {
    	if(Obj_DropIndex == null)
            Obj_DropIndex = new iCls_DropIndex();
        FunctionName = "DropIndex";
        return Obj_DropIndex;
    }
    
    /**
     * Transfer MorphAnalysis Data
     */
    public void setMorphAnalysis(String requestString, String analytype)
    {
    	// The caller's analytype becomes the analyzer and requestString the input text.
    	Obj_MorphAnalysis = new iCls_MorphAnalysis(requestString, analytype);
    	FunctionName = "MorphAnalysis";
    }
    
    public iCls_MorphAnalysis getMorphAnalysis()
    {
    	if(Obj_MorphAnalysis == null)
            Obj_MorphAnalysis = new iCls_MorphAnalysis();
    	FunctionName = "MorphAnalysis";
        return Obj_MorphAnalysis;
    }
    
    /**
     * Transfer ListIndex Data
     */
    public void setlistIndex(String pwcsIndexDir, long attrib, boolean isBaseDir)
    {
    	// This setter names its request through the inherited setFunctionName method, whereas
    	// every other setter here assigns FunctionName directly.
    	Obj_ListIndexOfDir = new iCls_ListIndexOfDir(pwcsIndexDir, attrib, isBaseDir);
    	setFunctionName("ListIndexOfDir");
    }
    
    public iCls_ListIndexOfDir getlistIndex()
    {
    	if(Obj_ListIndexOfDir == null)
            Obj_ListIndexOfDir = new iCls_ListIndexOfDir();
    	FunctionName = "ListIndexOfDir";
        return Obj_ListIndexOfDir;
    }
    
    /**
     * Transfer GetFieldNames Data
     */
    public void setGetFieldNames(String pwcsIndexPath, boolean indexed)
    {
    	// Maps the flag to the field-selection string, for example true gives "Indexed" and false
    	// gives "ALL", then delegates to the String overload.
    	String WhitchField = "ALL";

		if (indexed)
			WhitchField = "Indexed";
		
		setGetFieldNames(pwcsIndexPath, WhitchField);
    }
    
    public void setGetFieldNames(String pwcsIndexPath, String WhitchField)
    {
    	// A null WhitchField is turned into "ALL" by the holder constructor.
    	Obj_GetFieldNamesOfIndex = new iCls_GetFieldNamesOfIndex(pwcsIndexPath, WhitchField);
    	FunctionName = "GetFieldNamesOfIndex";
    	
    }
    
    public iCls_GetFieldNamesOfIndex getGetFieldNames()
    {
    	if(Obj_GetFieldNamesOfIndex == null)
            Obj_GetFieldNamesOfIndex = new iCls_GetFieldNamesOfIndex();
    	FunctionName = "GetFieldNamesOfIndex";
        return Obj_GetFieldNamesOfIndex;
    }
    
    /**
     * Transfer GetDocumentOfIndex Data
     */
    public void setGetDocumentOfIndex(String pwcsIndexPath, long docNo, String[] plistField)
    {
    	// The plistField array is stored by reference, so later changes to it by the caller show
    	// up in the holder.
    	Obj_GetDocumentOfIndex = new iCls_GetDocumentOfIndex(pwcsIndexPath, docNo, plistField);
        FunctionName = "GetDocumentOfIndex";
    }
    
    public iCls_GetDocumentOfIndex getGetDocumentOfIndex()
    {
    	if(Obj_GetDocumentOfIndex == null)
            Obj_GetDocumentOfIndex = new iCls_GetDocumentOfIndex();
    	FunctionName = "GetDocumentOfIndex";
        return Obj_GetDocumentOfIndex;
    }
    
    /**
     * Transfer IsDocumentDeletedOfIndex Data
     */
    public void setisDocumentDeleted(String pwcsIndexPath, long docNo){
    	// docNo is stored as given; no range check is made here.
    	Obj_IsDocumentDeletedOfIndex = new iCls_IsDocumentDeletedOfIndex(pwcsIndexPath, docNo);
    	FunctionName = "IsDocumentDeletedOfIndex";
    }
    
    public iCls_IsDocumentDeletedOfIndex getisDocumentDeleted(){
    	if(Obj_IsDocumentDeletedOfIndex == null)
    		Obj_IsDocumentDeletedOfIndex = new iCls_IsDocumentDeletedOfIndex();
    	FunctionName = "IsDocumentDeletedOfIndex";
    	return Obj_IsDocumentDeletedOfIndex;
    }
    
    /**
     * indexName의 ReleaseIndexWriter 수행
     * 
     * @param indexName
     * @param bClose
     */
    public void setreleaseIndexWriter(String indexName, boolean bClose){
    	
    	// bClose is stored as passed, overriding the holder default of true.
    	Obj_releaseIndexWriter = new iCls_releaseIndexWriter(indexName, bClose);    	
    	FunctionName = "releaseIndexWriter";
    	
    }
    
    /**
     * indexName의 SynchIndex 수행
     * @param indexName
     */
    public void setSynchIndex(String indexName) {
    	
    	// The request name written here starts with a lowercase letter, unlike most other names in
    	// this class.
    	Obj_synchIndex = new iCls_SynchIndex(indexName);
    	FunctionName = "synchIndex";
    }
    
    public iCls_SynchIndex getSynchIndex() {
    	
    	if(Obj_synchIndex == null)
    		Obj_synchIndex = new iCls_SynchIndex();
    	FunctionName = "synchIndex";
    	
    	return Obj_synchIndex;
    }
    
    /**
     * Placed after the synchIndex pair, but follows the same lazy-create-then-name pattern.
     */
    public iCls_releaseIndexWriter getreleaseIndexWriter(){
    	if(Obj_releaseIndexWriter == null)
    		Obj_releaseIndexWriter = new iCls_releaseIndexWriter();
    	FunctionName = "releaseIndexWriter";
    	return Obj_releaseIndexWriter;
    }
    
    /**
     * indexPath의 파일목록 요청을 설정한다.
     * 
     * @param indexPath 인덱스 경로
     */
    public void setGetFileListOfIndex(String indexPath)
    {
    	this.Obj_FileListOfIndex = new iCls_FileListOfIndex(indexPath);
    	FunctionName = "GetFileListOfIndex";
    }
    
    /**
     * 파일목록 요청 정보를 반환한다.
     * 
     * @return Obj_FileListOfIndex 파일목록 요청 정보
     */
    public iCls_FileListOfIndex getGetFileListOfIndex()
    {
    	// Creates an empty-named holder only when none exists yet, then names the request.
    	if (this.Obj_FileListOfIndex == null)
    		this.Obj_FileListOfIndex = new iCls_FileListOfIndex();
    	
    	FunctionName = "GetFileListOfIndex";
        return this.Obj_FileListOfIndex;
    }
    
    /**
     * 검색 Cache를 모두 제거 정보를 설정한다.
     */
    public void setclearSearchCache()
    {
    	// Name-only request: no holder is created, and any holder stored by an earlier setter
    	// stays in its slot.
    	FunctionName = "clearSearchCache";
    }
    
    /**
     * 검색 누적 정보 요청을 설정한다.
     */
    public void setSearchAccumulation()
    {
    	// The request name differs from the method name: it gains a "Get" prefix.
    	FunctionName = "GetSearchAccumulation";
    }
    /**
     * 문서 군집 엔진 리로드를 설정한다.
     */
    public void setReloadClusteringEngine(){
    	// The request name is shorter than the method name.
    	FunctionName = "ReloadCluster";
    }
    
    public void setTerminateServer()
    {
    	// Name-only, like the other requests without parameters.
    	FunctionName = "TerminateServer";
    }
    
    /**
     * Has the same shape as the other name-only holders but is declared after the request methods.
     */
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

    /**
     * Holds an index path, field name and type, plus two arrays stored by reference and not
     * copied.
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
        public String getIndexName() {
            return index_name;
        }
        public String getFieldName() {
            return field_name;
        }
        public String getFieldType() {
            return field_type;
        }
        /**
         * Returns the gids array under a different name.
         */
        public long[] getDocs() {
            return gids;
        }
        /**
         * Replaces both arrays in one call, so gids and values are always set together after
         * construction.
         */
        public void addDocuments(long[] gids, String[] values) {
            this.gids = gids;
            this.values = values;
        }
        public void setIndexName(String indexName) {
            this.index_name = indexName;
        }
        public void setFieldName(String field) {
            this.field_name = field;
        }
        /**
         * Sets field_type despite the spelling of the method name.
         */
        public void setFiledType(String type) {
            this.field_type = type;
        }
        public String[] getValues() {
            return values;
        }
    }

    /**
     * These two slots follow the same lazy pattern as the slots declared above.
     */
    private iCls_removeIndexSearcher Obj_removeIndexSearcher = null;
    private iCls_updateSortField Obj_updateSortField = null;

    public void setremoveIndexSearcher(String indexName) {
        this.Obj_removeIndexSearcher = new iCls_removeIndexSearcher(indexName);
        // Like the other setters, this replaces the holder and switches FunctionName.
        this.FunctionName = "removeIndexSearcher";
    }

    public iCls_removeIndexSearcher getremoveIndexSearcher() {
        if (this.Obj_removeIndexSearcher == null)
            this.Obj_removeIndexSearcher = new iCls_removeIndexSearcher();
        this.FunctionName = "removeIndexSearcher";
        return this.Obj_removeIndexSearcher;
    }

    public void setupdateSortField(String indexpath, String field, String type, long[] gids, String[] values) {
        // The arrays are passed on by reference, so the caller should not reuse them while this
        // request is pending.
        this.Obj_updateSortField = new iCls_updateSortField(indexpath, field, type, gids, values);
        this.FunctionName = "updateSortField";
    }

    public iCls_updateSortField getupdateSortField() {
        if (this.Obj_updateSortField == null)
            this.Obj_updateSortField = new iCls_updateSortField();
        this.FunctionName = "updateSortField";
        return this.Obj_updateSortField;
    }

    /**
     * Does nothing, so all holders and FunctionName keep their values after close.
     */
    @Override
    public void close() {        
    }
}

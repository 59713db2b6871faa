/*
 * Carries the arguments for one index-maintenance request. Each operation has a setter that
 * records the operation name in the inherited FunctionName and builds a fresh holder, and a getter
 * that returns that holder or creates a default one if none was set. Holders for different
 * operations sit side by side in separate fields, so one instance can hold several, but
 * FunctionName names only the last one set. setCloneIndex is the one setter that validates its
 * input and reports failure, through its boolean result and the inherited error message.
 */
package com.syrovia.dor.Work.IndexManager;

import com.syrovia.WorkDefine.WorkDataSet;

/**
 * Request payload for index maintenance. Each setprocess* call sets FunctionName, which the
 * handler uses to decide which holder it reads.
 */
public final class IndexManagerDataSetInput extends WorkDataSet{
	/**
	 * Non-static inner holders, so building one needs an enclosing IndexManagerDataSetInput.
	 */
	public final class iCls_processMerge {
		private String[] srcIndexName = null;
		private String destIndexName = "";
		private boolean isDropSourceIndex = false;
		
		/**
		 * The source array is kept by reference, so later changes by the caller show through.
		 */
		public iCls_processMerge(String[] src, String dest, boolean isDropSourceIndex) {
			this.srcIndexName = src;
			this.destIndexName = dest;
			this.isDropSourceIndex = isDropSourceIndex;
		}
		
		/**
		 * A holder made this way has a null source array.
		 */
		public iCls_processMerge() { }
		
		public String[] getsrcIndexName() { return srcIndexName;}		
		public void setsrcIndexName(String[] srcIndexName) {this.srcIndexName = srcIndexName;}			
		public String getdestIndexName() {return destIndexName;}
		public void setdestIndexName(String destIndexName) {this.destIndexName = destIndexName; }
		public void setDropSourceIndex(boolean isDropSourceIndex) { this.isDropSourceIndex = isDropSourceIndex; }
		public boolean isDropSourceIndex() { return this.isDropSourceIndex; }
	}
	public final class iCls_processOptimize{
		private String srcIndexName = "";
		/**
		 * Defaults to one segment when the no-argument constructor is used.
		 */
		private int MaxNumSegments = 1;
		private boolean UseDeleteMerge = false;
		
		public iCls_processOptimize () { }
		
		/**
		 * Arguments come in the order source, flag, segments, which differs from the field order;
		 * setprocessOptimize passes them the same way.
		 */
		public iCls_processOptimize(String src, boolean UseDeleteMerge, int maxSegments ) { 			
			this.srcIndexName = src;
			this.UseDeleteMerge = UseDeleteMerge;
			this.MaxNumSegments = maxSegments;			
		}
		public String getsrcIndexName() { return srcIndexName;}
		public void setsrcIndexName(String srcIndexName) {this.srcIndexName = srcIndexName;}
		public int getMaxNumSegments() { return MaxNumSegments; }
		public boolean getUseDeleteMerge() { return UseDeleteMerge; }		
		/**
		 * UseDeleteMerge can only be set through the constructor; after construction only the
		 * source name and segment count can change.
		 */
		public void setMaxnumSegments(int maxSegments ) {this.MaxNumSegments = maxSegments; }
	}
	public final class iCls_processReplace{
		private String srcIndexName = "";
		private String destIndexName = "";
		
		public iCls_processReplace() {  }
		
		public iCls_processReplace(String src, String dest) { 			
			this.srcIndexName = src;
			this.destIndexName = dest;
		}
		public String getsrcIndexName() { return srcIndexName;}
		public void setsrcIndexName(String srcIndexName) {this.srcIndexName = srcIndexName;}			
		public String getdestIndexName() {return destIndexName;}
		public void setdestIndexName(String destIndexName) {this.destIndexName = destIndexName; }
	}

	/**
	 * Each field stays null until its setter or getter runs; a getter fills a null field with a
	 * default holder, and that default then stays in place for later calls.
	 */
	private iCls_processMerge Obj_processMerge = null;
	private iCls_processOptimize Obj_processOptimize = null;
	private iCls_processReplace Obj_processReplace = null;


	/**
	 * Overwrites FunctionName, so whichever setprocess* call came last decides dispatch. Holders
	 * set earlier are left in place.
	 */
	public void setprocessMerge(String[] srcIndexName, String descIndexName, boolean isDropSourceIndex){
		this.FunctionName = "processMerge";	
		this.Obj_processMerge = new iCls_processMerge(srcIndexName,descIndexName, isDropSourceIndex);
	}
	
	/**
	 * Never returns null. Without a prior setprocessMerge it returns a default holder whose source
	 * array is null.
	 */
	public iCls_processMerge getprocessMerge(){
		if ( Obj_processMerge == null)
			Obj_processMerge = new iCls_processMerge();
		return Obj_processMerge;
	}
	
	public void setprocessOptimize(String srcIndexName, boolean UseDeleteMerge, int MaxNumSegments ){
		this.FunctionName = "processOptimize";	
		this.Obj_processOptimize = new iCls_processOptimize(srcIndexName,UseDeleteMerge, MaxNumSegments);
	}
	
	/**
	 * A default holder carries an empty source name, one segment and UseDeleteMerge false.
	 */
	public iCls_processOptimize getprocessOptimize(){
		if ( Obj_processOptimize == null)
			Obj_processOptimize = new iCls_processOptimize();
		return Obj_processOptimize;
	}
	public void setprocessReplace(String srcIndexName, String descIndexName){
		this.FunctionName = "processReplace";	
		this.Obj_processReplace = new iCls_processReplace(srcIndexName,descIndexName);
	}
	
	/**
	 * A default holder has both names empty.
	 */
	public iCls_processReplace getprocessReplace(){
		if ( Obj_processReplace == null)
			Obj_processReplace = new iCls_processReplace();
		return Obj_processReplace;
	}
	

	public final class iCls_CloneIndex {
		private String ClonedServerIp = "";
		/**
		 * Minus one is the port of a holder built without arguments, as returned by getCloneIndex
		 * before any setCloneIndex.
		 */
		private int ClonedServerPort = -1;
		private String IndexName = "";
		private String fullIndexBaseDir = "";
		public iCls_CloneIndex(){}
		public iCls_CloneIndex(String ServerIp, int ServerPort, String indexname, String fullIndexBaseDir){
			ClonedServerIp = ServerIp;
			ClonedServerPort = ServerPort;
			IndexName = indexname;
			// A null base directory leaves the empty-string default, so getfullIndexBaseDir
			// returns an empty string rather than null.
			if(fullIndexBaseDir != null)
				this.fullIndexBaseDir = fullIndexBaseDir;
		}
		public String getClonedServerIp() { return ClonedServerIp; }
		public int    getClonedServerPort() { return ClonedServerPort; }
		public String getIndexName() { return IndexName; }
		public String getfullIndexBaseDir() { return fullIndexBaseDir; }
	}
	private iCls_CloneIndex Obj_CloneIndex = null;
	/**
	 * FunctionName is set before the path check, so a rejected call still changes it to CloneIndex
	 * while leaving any earlier clone holder as it was.
	 */
	public boolean setCloneIndex(String ServerIp, int ServerPort, String IndexName, String fullIndexBaseDir){
		this.FunctionName = "CloneIndex";
		// Null and empty paths skip the absolute-path test and are accepted. On a Unix-like system
		// "/data/idx" passes, while "data/idx" fails: the call returns false and records a message
		// naming that path.
		if(fullIndexBaseDir != null && !fullIndexBaseDir.equals("") && !new java.io.File(fullIndexBaseDir).isAbsolute()){
			this.setErrorMessage("fullIndexBaseDir must Absolute Path - " + fullIndexBaseDir);
			return false;
		}
		Obj_CloneIndex = new iCls_CloneIndex(ServerIp, ServerPort, IndexName, fullIndexBaseDir);
		return true;
	}
	public iCls_CloneIndex getCloneIndex(){
		if(Obj_CloneIndex == null)
			Obj_CloneIndex = new iCls_CloneIndex();
		return Obj_CloneIndex;
	}
	public final class iCls_UpdateIndex{
		private String IndexName = "";
		/**
		 * Starts empty, so a default holder returns an empty list rather than null.
		 */
		private java.util.ArrayList<String> DelList = new java.util.ArrayList<String>();
		public iCls_UpdateIndex(){}
		public iCls_UpdateIndex(String IndexName, java.util.ArrayList<String> DelList){
			this.IndexName = IndexName;
			// Elements are copied into the holder's own list, so later edits to the caller's list
			// do not show through; a null list makes addAll throw NullPointerException.
			this.DelList.addAll(DelList);
		}
		public String getIndexName(){ return this.IndexName; }
		/**
		 * Returns the holder's own list, so changes made through it alter the stored request.
		 */
		public java.util.ArrayList<String> getDelList(){ return this.DelList; }
	}
	private iCls_UpdateIndex Obj_UpdateIndex = null;
	public void setUpdateIndex(String indexName, java.util.ArrayList<String> DelList){
		this.FunctionName = "UpdateIndex";
		// Replaces any earlier update holder completely instead of adding to its delete list.
		Obj_UpdateIndex = new iCls_UpdateIndex(indexName, DelList);
	}
	public iCls_UpdateIndex getUpdateIndex(){
		if(Obj_UpdateIndex == null)
			Obj_UpdateIndex = new iCls_UpdateIndex();
		return Obj_UpdateIndex;
	}
	public final class iCls_GetFileList{
		private String FilePath = null;
		private String FileExt = null;
		public String getFilePath(){ return this.FilePath; }
		public void setFilePath(String FilePath){ this.FilePath = FilePath; }
		public String getFileExt(){ return this.FileExt; }
	}

	@Override
	public void close() {
		
	}
	

}

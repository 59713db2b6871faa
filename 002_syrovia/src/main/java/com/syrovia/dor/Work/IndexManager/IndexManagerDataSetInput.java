/*
 * Holds the parameters of one index-management request. There is one holder per operation (merge,
 * optimize, replace, clone and update), plus the inherited FunctionName that says which operation
 * is meant. Each setX method stores that operation's name in FunctionName and replaces its holder
 * with a new one. Each getX method returns the holder, creating an empty default one first so
 * callers never receive null. The XML generator fills holders through these methods on the server
 * side and reads them when building client requests.
 */
package com.syrovia.dor.Work.IndexManager;

import com.syrovia.WorkDefine.WorkDataSet;

import java.io.File;
import java.util.ArrayList;

public final class IndexManagerDataSetInput extends WorkDataSet {
	
	/**
	 * The two-argument constructor keeps the caller's array itself, so later changes to that array
	 * show through getsrcIndexName.
	 */
	public final class iCls_processMerge{
		private String[] srcIndexName = null;
		private String destIndexName = "";
		
		public iCls_processMerge(String[] src, String dest){
			srcIndexName = src;
			destIndexName = dest;
		}
		
		public iCls_processMerge(){
		}
		
		public String[] getsrcIndexName() {
			return srcIndexName;
		}
		public void setsrcIndexName(String[] srcIndexName) {
			this.srcIndexName = srcIndexName;
		}
		public String getdestIndexName() {
			return destIndexName;
		}
		public void setdestIndexName(String destIndexName) {
			this.destIndexName = destIndexName;
		}
		
	}
	public final class iCls_processOptimize{
		private String srcIndexName = "";
		/**
		 * Stays 1 when the no-argument constructor is used, which is what getprocessOptimize
		 * builds before a server parse fills the holder.
		 */
		private int MaxNumSegments = 1;
		
		public iCls_processOptimize(){
		}
		
		public iCls_processOptimize(String src, int maxSegments){
			srcIndexName = src;
			MaxNumSegments = maxSegments;
		}
		
		public String getsrcIndexName() {
			return srcIndexName;
		}
		public void setsrcIndexName(String srcIndexName) {
			this.srcIndexName = srcIndexName;
		}
		public int getMaxNumSegments() {
			return MaxNumSegments;
		}
		public void setMaxnumSegments(int maxSegments){
			MaxNumSegments = maxSegments;
		}
	}
	public final class iCls_processReplace{
		private String srcIndexName = "";
		private String destIndexName = "";
		
		public iCls_processReplace(){}
		public iCls_processReplace(String src, String dest){
			srcIndexName = src;
			destIndexName = dest;
		}
		
		public String getsrcIndexName() {
			return srcIndexName;
		}
		public void setsrcIndexName(String srcIndexName) {
			this.srcIndexName = srcIndexName;
		}
		public String getdestIndexName() {
			return destIndexName;
		}
		public void setdestIndexName(String destIndexName) {
			this.destIndexName = destIndexName;
		}
	}
	public final class iCls_CloneIndex {
		private String ClonedServerIp = "";
		/**
		 * Keeps -1 when the no-argument constructor is used, and buildClient_CloneIndex then
		 * writes -1 as the port.
		 */
		private int ClonedServerPort = -1;
		private String IndexName = "";
		private String fullIndexBaseDir = "";
		
		public iCls_CloneIndex(){}
		public iCls_CloneIndex(String ServerIp, int ServerPort, String indexname, String fullIndexBaseDir){
			ClonedServerIp = ServerIp;
			ClonedServerPort = ServerPort;
			IndexName = indexname;
			// A null base directory keeps the empty-string default, so getfullIndexBaseDir never
			// returns null.
			if(fullIndexBaseDir != null)
				this.fullIndexBaseDir = fullIndexBaseDir;
		}
		
		public String getClonedServerIp() { return ClonedServerIp; }
		public int    getClonedServerPort() { return ClonedServerPort; }
		public String getIndexName() { return IndexName; }
		public String getfullIndexBaseDir() { return fullIndexBaseDir; }
	}
	public final class iCls_UpdateIndex{
		private String IndexName = "";
		private ArrayList<String> DelList = new ArrayList<String>();
		
		public iCls_UpdateIndex(){}
		/**
		 * The list is copied with addAll, so later changes to the caller's list do not reach this
		 * holder; a null list makes addAll throw NullPointerException.
		 */
		public iCls_UpdateIndex(String IndexName, ArrayList<String> DelList){
			this.IndexName = IndexName;
			this.DelList.addAll(DelList);
		}
		
		public String getIndexName(){
			return this.IndexName;
		}
		/**
		 * Returns the internal list itself, so changes a caller makes to it alter the stored
		 * deletion list.
		 */
		public ArrayList<String> getDelList(){
			return this.DelList;
		}
	}
	
	//기능 정의
	private iCls_processMerge Obj_processMerge = null;
	private iCls_processOptimize Obj_processOptimize = null;
	private iCls_processReplace Obj_processReplace = null;
	private iCls_CloneIndex Obj_CloneIndex = null;
	private iCls_UpdateIndex Obj_UpdateIndex = null;
	
	/**
	 * The stored name is joined by the XML generator to prefixes such as buildClient_ and
	 * parseServer_ to choose a method by reflection, so it must match those method suffixes
	 * exactly.
	 */
	public void setprocessMerge(String[] srcIndexName, String descIndexName){
		this.FunctionName = "processMerge";
		Obj_processMerge = new iCls_processMerge(srcIndexName, descIndexName);
	}
	/**
	 * Creating an empty holder on demand lets the server-side parser fill fields in place even
	 * when no setter has run.
	 */
	public iCls_processMerge getprocessMerge(){
		if(Obj_processMerge == null)
			Obj_processMerge = new iCls_processMerge();
		return Obj_processMerge;
	}
	
	public void setprocessOptimize(String srcIndexName, int MaxNumSegments){
		this.FunctionName = "processOptimize";
		Obj_processOptimize = new iCls_processOptimize(srcIndexName, MaxNumSegments);
	}
	public iCls_processOptimize getprocessOptimize(){
		if(Obj_processOptimize == null)
			Obj_processOptimize = new iCls_processOptimize();
		return Obj_processOptimize;
	}
	
	public void setprocessReplace(String srcIndexName, String descIndexName){
		this.FunctionName = "processReplace";
		Obj_processReplace = new iCls_processReplace(srcIndexName, descIndexName);
	}
	public iCls_processReplace getprocessReplace(){
		if(Obj_processReplace == null)
			Obj_processReplace = new iCls_processReplace();
		return Obj_processReplace;
	}
	
	/**
	 * Only a non-empty path is checked; null or "" skip the check and end up as an empty base
	 * directory. A relative path such as "data/idx" records an error message and returns false.
	 * FunctionName is set before the check, so on failure it reads CloneIndex while Obj_CloneIndex
	 * keeps whatever it held before.
	 */
	public boolean setCloneIndex(String ServerIp, int ServerPort, String IndexName, String fullIndexBaseDir){
		this.FunctionName = "CloneIndex";
		
		if(fullIndexBaseDir != null && !fullIndexBaseDir.equals("")){
			File f = new File(fullIndexBaseDir);
			if(!f.isAbsolute()){
				this.setErrorMessage("fullIndexBaseDir must Absolute Path - " + fullIndexBaseDir);
				return false;
			}
		}
		
		Obj_CloneIndex = new iCls_CloneIndex(ServerIp, ServerPort, IndexName, fullIndexBaseDir);
		return true;
	}
	public iCls_CloneIndex getCloneIndex(){
		if(Obj_CloneIndex == null)
			Obj_CloneIndex = new iCls_CloneIndex();
		return Obj_CloneIndex;
	}
	
	public void setUpdateIndex(String indexName, ArrayList<String> DelList){
		this.FunctionName = "UpdateIndex";
		Obj_UpdateIndex = new iCls_UpdateIndex(indexName, DelList);
	}
	public iCls_UpdateIndex getUpdateIndex(){
		if(Obj_UpdateIndex == null)
			Obj_UpdateIndex = new iCls_UpdateIndex();
		
		return Obj_UpdateIndex;
	}
	
	public void close(){}
}

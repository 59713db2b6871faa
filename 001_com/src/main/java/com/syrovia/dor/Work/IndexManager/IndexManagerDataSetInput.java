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
		
		public iCls_processOptimize(String src, boolean UseDeleteMerge, int maxSegments ) { 			
			this.srcIndexName = src;
			this.UseDeleteMerge = UseDeleteMerge;
			this.MaxNumSegments = maxSegments;			
		}
		public String getsrcIndexName() { return srcIndexName;}
		public void setsrcIndexName(String srcIndexName) {this.srcIndexName = srcIndexName;}
		public int getMaxNumSegments() { return MaxNumSegments; }
		public boolean getUseDeleteMerge() { return UseDeleteMerge; }		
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
	
	public iCls_processOptimize getprocessOptimize(){
		if ( Obj_processOptimize == null)
			Obj_processOptimize = new iCls_processOptimize();
		return Obj_processOptimize;
	}
	public void setprocessReplace(String srcIndexName, String descIndexName){
		this.FunctionName = "processReplace";	
		this.Obj_processReplace = new iCls_processReplace(srcIndexName,descIndexName);
	}
	
	public iCls_processReplace getprocessReplace(){
		if ( Obj_processReplace == null)
			Obj_processReplace = new iCls_processReplace();
		return Obj_processReplace;
	}
	

	@Override
	public void close() {
		
	}
	

}

/*
 * Carries the results of commander requests: a plain message, a field-name list, document info,
 * index file info and a list of index info. Each result has a setter that stores a value as given
 * and a getter that creates an empty value when the slot is null. Unlike the input class, nothing
 * here touches FunctionName.
 */
package com.syrovia.dor.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.ArrayList;
import java.util.List;

public final class CommanderDataSetOutput extends WorkDataSet{
	/**
	 * Starts with an empty list, but setFieldNames stores whatever it gets, including null, and
	 * the getter returns it unchanged.
	 */
	public final class oCls_GetFieldNamesOfIndex
    {
        private List<String> field_names = new ArrayList<String>();
        
        public void setFieldNames(List<String> fldNames) {
        	this.field_names = fldNames;
        }
        public List<String> getFieldNames() {
        	return field_names;
        }    
    }
	
    private IN2DocumentInfo Obj_GetDocumentOfIndex = null;
    private oCls_GetFieldNamesOfIndex Obj_GetFieldNamesOfIndex = null;
    /**
     * Unlike the other slots it starts non-null, yet setListIndexOfODir can still store null.
     */
    private ArrayList<IN2IndexInfo> Obj_ListIndexOfDir = new ArrayList<IN2IndexInfo>();
    
	private String SimpleMessage = null;
    
    public String getReturnMessage() {
        return SimpleMessage;
    }

    public void setReturnMessage(String SimpleMessage) {
        this.SimpleMessage = SimpleMessage;
    }
    
    public oCls_GetFieldNamesOfIndex getGetFieldNamesOfIndexObj()
    {
    	if(this.Obj_GetFieldNamesOfIndex == null)
    		this.Obj_GetFieldNamesOfIndex = new oCls_GetFieldNamesOfIndex();
    	return this.Obj_GetFieldNamesOfIndex;
    }
    
    private com.syrovia.dor.api.common.IN2IndexFileInfo Obj_IndexFileInfo = null;

    public void setGetFileListOfIndex(com.syrovia.dor.api.common.IN2IndexFileInfo info) {
        this.Obj_IndexFileInfo = info;
    }

    public com.syrovia.dor.api.common.IN2IndexFileInfo getGetFileListOfIndex() {
        if (this.Obj_IndexFileInfo == null)
            this.Obj_IndexFileInfo = new com.syrovia.dor.api.common.IN2IndexFileInfo();
        return this.Obj_IndexFileInfo;
    }

    public ArrayList<IN2IndexInfo> getListIndexOfDir(){
    	// This check matters only after a null was stored through setListIndexOfODir.
    	if(this.Obj_ListIndexOfDir == null)
    		this.Obj_ListIndexOfDir = new ArrayList<IN2IndexInfo>();
    	
    	return Obj_ListIndexOfDir;
    }
    
    public void setListIndexOfODir(ArrayList<IN2IndexInfo> info){
    	this.Obj_ListIndexOfDir = info;
    }
        
    public IN2DocumentInfo getGetDocumentOfIndex(){
    	if(this.Obj_GetDocumentOfIndex == null)
    		this.Obj_GetDocumentOfIndex = new IN2DocumentInfo();
    	
    	return Obj_GetDocumentOfIndex;
    }
    
    public void setGetDocumentOfIndex(IN2DocumentInfo info){
    	this.Obj_GetDocumentOfIndex = info;
    }

    /**
     * Does nothing, so stored results stay reachable after close.
     */
    @Override
    public void close() {
    }   
}

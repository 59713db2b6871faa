/*
 * Holds a fixed-field update request: an index name, one field with its numeric type, and a list
 * of update entries. Each entry pairs a new field value with the key field/value pairs that select
 * what it applies to. Callers stage key pairs with addQueryForKeyValue and then call addFixField,
 * which copies the staged pairs into a new entry and clears the staging map. Pairs staged after
 * that call therefore belong to the next entry.
 */
package com.syrovia.indexmanager.indexbroker.Work.FixFieldUpdate;

import com.syrovia.WorkDefine.WorkDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class FixFieldUpdateDataSetInput extends WorkDataSet {



    private static final long serialVersionUID = -5780681959726043410L;


    /**
     * Only keeps a reference to the given bytes; no parsing happens here.
     */
    public void ParseLawData(byte[] rawdata)
    {
        this.rawdata = rawdata;
    }

    public byte[] rawdata = null;
    public FixFieldUpdateDataSetInput(){
	FunctionName = "FixFieldUpdate";	
    }
    


    /**
     * This inner class is non-static, so each instance is tied to an enclosing input object.
     */
    public final class iCls_UpdateQuery implements Serializable {
        private static final long serialVersionUID = 1674116555111055969L;

        public final class QueryList implements Serializable {
            private static final long serialVersionUID = -5437622790110282394L;
            private String QueryfldName  = "";
            private String QueryfldValue = "";
            public QueryList(String name, String value){
                this.QueryfldName  = name;
                this.QueryfldValue = value;
            }
            public String getQueryfldName() {
                return QueryfldName;
            }
            public String getQueryfldValue() {
                return QueryfldValue;
            }
        }
        private ArrayList<QueryList> querylist    = new ArrayList<QueryList>();
        private String UpdatefldValue   = null;
        /**
         * A second call replaces the stored value rather than adding to it.
         */
        public void addFieldValue(String value) {
            this.UpdatefldValue = value;           
        }
        public String getFieldValue(){
            return UpdatefldValue;
        }
        public void addQueryString(String name, String value){
            querylist.add(new QueryList(name,value));
        }
        public ArrayList<QueryList> getQueryString() {
            return querylist;
        }       
        
    }
    
    private String          index_name      = "";
    private String          UpdatefldName   = "";
    private String          UpdatefldType   = "";
    private ArrayList<iCls_UpdateQuery> UpdateQuerys    = new ArrayList<iCls_UpdateQuery>();
    /**
     * This is a staging map, so staging the same key field again overwrites its earlier value, and
     * each entry holds at most one value per key field.
     */
    private HashMap<String, String> tmp_querykeyvalue = new HashMap<String, String>();

    public void addQueryForKeyValue(String keyfldName,String keyfldValue){
        this.tmp_querykeyvalue.put(keyfldName, keyfldValue);
    }


    public void setIndex(String indexName) {
        this.index_name = indexName;   
    }    

    public String getIndex() {
        return index_name;
    }

    public void setFieldName(String fieldName) {
        this.UpdatefldName = fieldName;
    }

    public String getFieldName() {
        return UpdatefldName;
    }


    public boolean setFieldType(String fieldType) {
        // Only SHORT, INT and LONG are accepted, matched case-sensitively. Any other value returns
        // false and keeps the earlier type, while null throws NullPointerException.
        if (fieldType.equals("SHORT") || fieldType.equals("INT") || fieldType.equals("LONG")) {
            this.UpdatefldType = fieldType;
        } else {
            return false;
        }
        return true;
    }

    public String getFieldType() {
        return UpdatefldType;
    }

    public void addFixField(String fieldValue) {
        iCls_UpdateQuery obj = new iCls_UpdateQuery();
        obj.addFieldValue(fieldValue);
        // The pairs are copied in HashMap iteration order, not the order in which they were
        // staged.
        Iterator<String> it= tmp_querykeyvalue.keySet().iterator();
        while(it.hasNext()){
            String name = it.next();
            obj.addQueryString(name, tmp_querykeyvalue.get(name));
        }
        // Clearing here means calling addFixField with nothing staged gives an entry that has no
        // query pairs.
        tmp_querykeyvalue.clear();
        UpdateQuerys.add(obj);   
    }

    /**
     * Returns the live list, so changes made by the caller alter this request.
     */
    public ArrayList<iCls_UpdateQuery> getFixField() {
        return  UpdateQuerys;
    }
	

    /**
     * Clears only the entries; staged pairs and the index, field name and type settings stay as
     * they are.
     */
    public void close() {
        UpdateQuerys.clear();   
    }
	
}

/*
 * Carries the result of a document query: a table from result name to an ordered list of values,
 * and a table of plain named fields, both filled through the setters (client_parse uses them) and
 * read back by server_build and the per-document accessors.
 */
package com.syrovia.dor.Work.DorSearcher;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;
import java.util.Hashtable;

public class DorSearcherDataSetOutput extends WorkDataSet {

    public DorSearcherDataSetOutput() {
        FunctionName = "GeneralIndexQuery";
    }
    /**
     * Both tables are Hashtable, so a null key or value passed to a setter throws
     * NullPointerException.
     */
    private Hashtable<String, ArrayList<String>> DorObjectList = new Hashtable<String, ArrayList<String>>();
    private Hashtable<String, String> FieldList = new Hashtable<String, String>();

    public void setFieldValue(String FieldName, String FieldValue) {
        FieldList.put(FieldName, FieldValue);
    }

    public String getFieldValue(String FieldName) {
        if (FieldList.get(FieldName) != null) {
            return FieldList.get(FieldName);
        } else {
            return "";
        }
    }

    public Hashtable<String, String> getFields() {
        return FieldList;
    }

    public void setDorObjectList(String FieldName, ArrayList<String> ResultList) {
        DorObjectList.put(FieldName, ResultList);
    }

    public String getDorTextInDocument(int documentIndex) {
        return getValueInDocument(documentIndex, "KAY_0505_TEXT");
    }

    public String getDorPosInDocument(int documentIndex) {
        return getValueInDocument(documentIndex, "KAY_0505_POS");
    }

    public String getDorTypeInDocument(int documentIndex) {
        return getValueInDocument(documentIndex, "KAY_0505_TYPE");
    }

    /**
     * An absent name gives "", but an index outside the named list throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    private String getValueInDocument(int documentIndex, String fieldName) {
        if (DorObjectList.get(fieldName) != null) {
            return DorObjectList.get(fieldName).get(documentIndex);
        } else {
            return "";
        }
    }

    /**
     * Counts entries of the KAY_0505_TEXT list only; if that list is absent the count is 0 even
     * when the POS or TYPE lists exist.
     */
    public int getDorValueCountInDocument() {
        if (DorObjectList.get("KAY_0505_TEXT") != null) {
            return DorObjectList.get("KAY_0505_TEXT").size();
        } else {
            return 0;
        }
    }

    public ArrayList<String> getDorObjectListByName(String FieldName) {
        return DorObjectList.get(FieldName);
    }

    public Hashtable<String, ArrayList<String>> getDorObjectList() {
        return DorObjectList;
    }

    @Override
    public void close() {
        this.DorObjectList.clear();
        this.FieldList.clear();
    }
}

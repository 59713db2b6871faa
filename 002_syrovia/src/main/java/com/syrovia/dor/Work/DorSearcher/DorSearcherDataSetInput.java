/*
 * Holds the parameters of a single-document query: the index name, the key field and value that
 * pick the document, a highlight query with front and rear tags, the fields to return with
 * per-field highlight flags, and a bit code plus slash-separated name list for the dump section. A
 * setter that rejects its input records a negative error code and message through the inherited
 * error setters, keeps the old values and returns false. DorSearcherDataGeneratorXml writes these
 * values into request XML on the client side and fills them back from that XML on the server side.
 */
package com.syrovia.dor.Work.DorSearcher;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class DorSearcherDataSetInput extends WorkDataSet {

    public DorSearcherDataSetInput() {
        FunctionName = "GeneralIndexQuery";

    }
    private String indexName = "";
    private String hilightString = "";
    /**
     * Default highlight tags, kept until setHighlightTag succeeds; they pass through spCharEncode
     * when written to XML.
     */
    private String htHead = "&lt;B&gt;";
    private String htTail = "&lt;/B&gt;";
    /**
     * Bit set read by client_build: 0x1 asks for KAY_0505_TEXT, 0x2 for KAY_0505_POS, 0x4 for
     * KAY_0505_TYPE; 0 means unset.
     */
    private int dorReturnFieldCode = 0;
    /**
     * Stays null until setDorReturnField succeeds; client_build skips the dump list while it is
     * null.
     */
    private LinkedList<String> dorReturnField = null;
    private boolean returnQueryExist = false;
    private String keyFieldName = "";
    private String keyFieldValue = "";

    /**
     * Pairs a return field name with whether its value should be highlighted; each one is written
     * as a DORM-LIST entry with a HIGHLIGHT attribute.
     */
    public class iCls_ReturnField {

        private String fieldName = "";
        private boolean highlight = false;

        public iCls_ReturnField(String fld, boolean highlight) {
            this.fieldName = fld;
            this.highlight = highlight;
        }

        public String getField() {
            return fieldName;
        }

        public boolean isHighlight() {
            return highlight;
        }
    }
    private ArrayList<iCls_ReturnField> returnField = new ArrayList<iCls_ReturnField>();

    @Override
    public void close() {
        // Empties only the two lists; the scalar fields keep their values.
        returnField.clear();
        if (dorReturnField != null) {
            dorReturnField.clear();
        }
    }

    public boolean setDocument(String indexName, String keyFieldName, String keyFieldValue) {
        if (indexName == null || keyFieldName == null || keyFieldValue == null) {
            setErrorCode(-1);
            setErrorMessage("setDocument @ indexName or keyFieldName or keyFieldValue is null");
            return false;
        }
        this.indexName = indexName;
        this.keyFieldName = keyFieldName;
        this.keyFieldValue = keyFieldValue;

        return true;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public String getKeyFieldValue() {
        return keyFieldValue;
    }

    public boolean setHighlightTag(String head, String tail) {
        if (head == null || tail == null) {
            setErrorCode(-2);
            setErrorMessage("setHighlightTag @ head or tail is null");
            return false;
        }
        this.htHead = head;
        this.htTail = tail;
        return true;
    }

    public String getHead() {
        return htHead;
    }

    public String getTail() {
        return htTail;
    }

    public boolean setQuery(String hilightString) {
        this.hilightString = hilightString;
        return true;
    }

    public String getQuery() {
        return hilightString;
    }

    public boolean addReturnField(String fieldName, boolean highlight) {
        // return field name
        if (fieldName == null) {
            setErrorCode(-3);
            setErrorMessage("addReturnField @ fieldName is null");
            return false;
        }
        returnField.add(new iCls_ReturnField(fieldName, highlight));
        return true;
    }

    public ArrayList<iCls_ReturnField> getReturnField() {
        return returnField;
    }

    public boolean setDorReturnField(int dorReturnFieldCode, String fieldNameList, boolean getMatchedHilightString) {
        // A zero code is rejected, so a request with no bits set gets no field list stored here.
        if (dorReturnFieldCode == 0) {
            setErrorCode(-4);
            setErrorMessage("setDorReturnField @ dorReturnField is zero");
            return false;
        }
        if (fieldNameList == null) {
            setErrorCode(-5);
            setErrorMessage("setDorReturnField @ fieldNameList is null");
            return false;
        }
        this.dorReturnField = getFieldNameList(fieldNameList);
        this.dorReturnFieldCode = dorReturnFieldCode;
        this.returnQueryExist = getMatchedHilightString;
        return true;
    }

    public int getDorReturnFieldCode() {
        return dorReturnFieldCode;
    }

    public LinkedList<String> getDorReturnField() {
        return dorReturnField;
    }

    public boolean getReturnQueryExist() {
        return returnQueryExist;
    }

    /**
     * StringTokenizer drops empty tokens, so "a/b/" and "a//b" both give [a, b]; this lets
     * server_parse put a slash after every name.
     */
    private LinkedList<String> getFieldNameList(String fieldNameList) {
        LinkedList<String> list = new LinkedList<String>();
        StringTokenizer st = new StringTokenizer(fieldNameList, "/");
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list;
    }
}

/*
 * Collects the options of a search request: which fields to return with highlight and length
 * settings, and the tags placed around highlighted terms. It also records the start position and
 * number of hits, terms that are always highlighted, and at most one alias that merges several
 * fields. Each setter only records its input, and the getters hand back the live lists and
 * objects.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.List;

public class IN2Return {

    /**
     * An inner, non-static class, so each instance needs an enclosing IN2Return.
     */
    public final class Return {
        private String field;
        private boolean ishighlight;
        /**
         * The addReturnField overloads without a length pass -1.
         */
        private int length = -1;

        public Return(String field, boolean ishighlight, int length) {
            this.field = field;
            this.ishighlight = ishighlight;
            this.length = length;
        }

        public String getField() {
            return field;
        }

        public boolean getbHighlist() {
            return ishighlight;
        }

        public int getLength() {
            return length;
        }

        public String toString() {
            return field;
        }
    }

    public final class Merge_Return {
        private String name;
        private int length;
        public ArrayList<String> fields;

        public String getName() {
            return name;
        }

        public int getLength() {
            return length;
        }

        public ArrayList<String> getFiels() {
            return fields;
        }

        public void setName( String name ) {
            this.name = name;
        }

        public void setLength( int length ) {
            this.length = length;
        }

        public void setFiels( ArrayList<String> fields ) {
            this.fields = fields;
        }
    }

    public final class Force_Highlight {
        private String highlight;
        private boolean isOmit = true;

        public Force_Highlight(String highlight, boolean isOmit) {
            this.highlight = highlight;
            this.isOmit = isOmit;
        }

        public String getHighlight() {
            return highlight;
        }

        public boolean getOmit() {
            return isOmit;
        }
    }

    private String fronttag = "<b>";
    private String reartag = "</b>";

    private int currcount = 0;
    private int searchcount = 10;
    private List<Return> returns = new ArrayList<Return>();
    private Merge_Return merge_returns = null;
    private List<Force_Highlight> forceHighlight = new ArrayList<Force_Highlight>();

    /**
     * A null tag leaves both current tags unchanged; otherwise both are replaced together.
     */
    public boolean setHighlightTag( String head, String tail ) {
        if (head == null || tail == null) {
            return false;
        }

        fronttag = head;
        reartag = tail;
        return true;
    }

    public String getFrontTag() {
        return fronttag;
    }

    public String getRearTag() {
        return reartag;
    }

    /**
     * 하이라이트는 무조건 표시, /term1/term2/ 슬그러쉬( / )로 구분
     * @param keywords /term1/term2/ 슬그러쉬( / )로 구분
     */
    public void addForceHighlight( String keywords, boolean omit ) {
      // Splitting "/a/b/" on slashes gives "", "a", "b": the leading slash yields an empty first
      // term and String.split drops trailing empty ones; every term gets the same omit flag.
      String sp[] = keywords.split("\\/");
      for (String term : sp) {
        forceHighlight.add(new Force_Highlight(term, omit));
      }
    }

    public List<Force_Highlight> getForceHighlight() {
        return forceHighlight;
    }

    /**
     * Stores the start position and number of hits, unlike IN2Result, whose method of the same
     * name takes a current and a total count.
     */
    public void setReturnPositionCount( int startPos, int retCount ) {
        currcount = startPos;
        searchcount = retCount;
    }

    public int getSearchCount() {
        return searchcount;
    }

    public int getCurrCount() {
        return currcount;
    }

    public void addReturnField( String[] field ) {
        addReturnField(field, false, -1);
    }

    public void addReturnField( String field, boolean highlight ) {
        addReturnField(field, highlight, -1);
    }

    /**
     * Returns false for a null array; otherwise adds one Return per name with the same highlight
     * flag and length, keeping duplicates.
     */
    public boolean addReturnField( String[] field, boolean highlight, int Length ) {
        if (field == null) {
            return false;
        }

        for (int i = 0; i < field.length; i++) {
            returns.add(new Return(field[i], highlight, Length));
        }
        return true;
    }

    public void addReturnField( String fieldName, boolean highlight, int length ) {
        returns.add(new Return(fieldName, highlight, length));
    }

    public List<Return> getReturnField() {
        return returns;
    }

    /**
     * A null alias or array or a non-positive length is rejected and any earlier merge is kept. On
     * success the earlier merge's field list is cleared before being replaced, which also empties
     * it for anyone who got it from getFiels. Example: ("all", 200, {"title", "body"}) gives name
     * all, length 200, fields [title, body].
     */
    public boolean setMergedReturnField( String aliasOfMergedFieldName, int returnChars, String[] field ) {
        if (aliasOfMergedFieldName == null) {
            return false;
        }

        if (returnChars <= 0) {
            return false;
        }

        if (field == null) {
            return false;
        }

        if (merge_returns != null) {
            merge_returns.fields.clear();
        }
        this.merge_returns = new Merge_Return();
        merge_returns.name = aliasOfMergedFieldName;
        merge_returns.length = returnChars;
        merge_returns.fields = new ArrayList<String>();
        for (int i = 0; i < field.length; i++) {
            merge_returns.fields.add(field[i]);
        }

        return true;
    }

    public Merge_Return getMergedReturnField() {
        return merge_returns;
    }
}

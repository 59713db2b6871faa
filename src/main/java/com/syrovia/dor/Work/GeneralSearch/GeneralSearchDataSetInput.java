/*
 * Collects the settings of one general search request on top of the query, filter and index
 * settings of its parent class. Those settings are the sort order, highlight tags, the fields to
 * return and how many hits to return from which start position, one merged return field, and
 * group-by fields. Sorting is kept two ways: as an IN2Sort held only in string form, and as a list
 * of field entries added one at a time. Callers fill the object through the add and set methods, a
 * search step reads it through the getters, and close drops the stored strings.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.dor.api.common.IN2Return;
import com.syrovia.dor.api.common.sort.IN2Sort;
import java.util.ArrayList;

public class GeneralSearchDataSetInput extends SearchDataSetInputObject{
    
    public GeneralSearchDataSetInput() {
       FunctionName = "GeneralSearch";
    }
    
    private IN2Return in2return = new IN2Return();
    
    private String in2SortString = null;
            
    /**
     * The sort is kept only as a string, and that string is stored even when validation fails. The
     * return value tells the caller whether it passed.
     */
    public boolean setSort(IN2Sort sort){
        boolean isOk = sort.validate();
        in2SortString = sort.toString();
        return isOk;
    }
    
    /**
     * Parses the stored string on each call rather than returning the object given to setSort.
     * Before any sort is set, or after clearIN2Sort or close, the string passed in is null.
     */
    public IN2Sort getIN2Sort(){
        return IN2Sort.rawStreamSort(in2SortString);
    }
    
     public void clearIN2Sort(){
        in2SortString = null;
    }
    
    
    public String getRawSortString(){
        return in2SortString;
    }
    
    public void setReturn(IN2Return in2return){
        this.in2return = in2return;
    }
    
    public IN2Return getIN2Return(){
        return in2return;
    }
    
     
    @Override
    public void close() {
        // The parent's close runs first, then the sort string is dropped. The sort-field,
        // return-field and group-by lists are left as they are.
        super.close();
        in2SortString = null;
    }
	/**
	 * One sort key from addSortField. A null field name becomes the empty string, which happens
	 * for score, document-order and geo-distance sorts.
	 */
	public final class mSort {
		private String field		= "";
		private boolean asc;
		private String type;
        public mSort(String field, boolean asc, String type) {
            if (field != null) this.field = field;
			this.asc	= asc;
			this.type	= type;
        }
		public String getField() { return field; }
		public boolean getAsc() { return asc; }
		public String getType() { return type; }
	}
	/**
	 * Tags placed around highlighted terms. They default to <b> and </b> until setHighlightTag
	 * replaces them.
	 */
	public final class Highlight {
		private String fronttag = "<b>";
		private String reartag	= "</b>";
		public String getFrontTag() { return fronttag; }
		public String getRearTag() { return reartag; }
		public void setFrontTag(String frontTag) { fronttag = frontTag; }
		public void setRearTag(String rearTag) { reartag = rearTag; }
	}
	public final class Return {
		private String field		= null;
		private boolean ishighlight	= false;
		private int length			= -1;
        
        public Return(String field, boolean ishighlight, int length) {
			this.field		= field;
			this.ishighlight= ishighlight;
			this.length		= length;
        }
		public String getField() { return field; }
		public boolean getbHighlist() { return ishighlight; }
		public int getLength() { return length; }
		@Override
		public String toString() {
			return field;
        }
    }
	
	/**
	 * Several fields returned together under one alias with a character count. It is built only by
	 * setMergedReturnFields, which rejects a count of zero or less.
	 */
	public final class Merge_Return {
		private String name			= null;
		private int length			= 0;
		public ArrayList<String> fields;
		public String getName() { return name; }
		public int getLength() { return length; }
		public ArrayList<String> getFiels() { return fields; }
		public void setName(String name) { this.name = name; }
		public void setLength(int length) { this.length = length; }
		public void setFiels(ArrayList<String> fields) { this.fields = fields; }
	}
	
	/**
	 * A group-by request: an ordered list of fields, each with a subterm begin and end, its own
	 * sort key and direction, a result limit and a minimum count.
	 */
	public final class Group_By { 
		public class gField {
			private String name		= null;
			private int begin;
			private int end;
			private String sort_by;
			private int top_result	= Integer.MAX_VALUE;
			private int min_count	= 0;
			private boolean bAsc	= true;
			public gField(String name, int begin, int end, String sort_by, int top_result, int min_count, boolean bAsc) {
				this.name		= name;
				this.begin		= begin;
				this.end		= end;
				this.sort_by	= sort_by;
				// a top result of 0 means no limit
				if (top_result != 0) this.top_result = top_result;
				this.min_count	= min_count;
				this.bAsc		= bAsc;
			}
			public String getName() { return name; }
			public int getBegin() { return begin; }
			public int getEnd() { return end; }
			public String getSortBy() { return sort_by; }
			public int getTopResult() { return top_result; }
			public int getMinCount() { return min_count; }
			public boolean getbAsc() { return bAsc; }
		}
		public String indexName = "";
		public ArrayList<gField> fields;
		
		public Group_By() {
			fields = new ArrayList<gField>();
		}
		public void addField(	String fieldName, 
								int subtermBegin, 
								int subtermEnd, 
								String sortBy, 
								int topResult, 
								int minCount, 
								boolean bAsc) {
			fields.add(new gField(fieldName, subtermBegin, subtermEnd, sortBy, topResult, minCount, bAsc));
		}
	}
	private ArrayList<mSort> sort = new ArrayList<mSort>();
	private Highlight highlight	= new Highlight();
	private boolean isBigFieldSort	= false;
	private int currcount	= 0;
	/**
	 * The number of hits to return is 10 unless setReturnPositionCount changes it. currcount is
	 * the start position and is 0 by default.
	 */
	private int searchcount	= 10;
	private ArrayList<Return> returns = new ArrayList<Return>();
	private Merge_Return merge_returns = null;
	private Group_By group_by = new Group_By();
	private String ForceHighlight = null;

	/**
	 * A null head or tail rejects the change and keeps the current tags. Otherwise both tags are
	 * replaced together.
	 */
	public boolean setHighlightTag(String head, String tail) {
		if (head == null || tail == null) return false;
		highlight.setFrontTag(head);
		highlight.setRearTag(tail);
		return true;
	}
	
	public Highlight getHighlightTag() {
		return highlight;
	}
	public void setForceHighlight(String keywords) {
		ForceHighlight = keywords;
	}
	public String getForceHighlight() {
		return ForceHighlight;
	}
	/**
	 * Example: setReturnPositionCount(20, 10) stores a start position of 20 and a count of 10.
	 * Neither value is checked.
	 */
	public void setReturnPositionCount(int startPos, int retCount)	{ currcount = startPos; searchcount = retCount; }
	public int getSearchCount() { return searchcount; }
	public int getCurrCount() { return currcount; }
	/**
	 * A call is rejected only when the field name is null and the type is not one of the three
	 * field-less types. For example, addSortField(null, false, "SCORE") is kept with an empty
	 * field name.
	 */
	public boolean addSortField(String fieldName, boolean asc, String type) {
		// sorts by score, document order or geo distance need no field name
		if (fieldName != null ||  "SCORE".equals(type) || "DOC".equals(type) || "GEO_DISTANCE".equals(type))
		{
			// Once any HUGE_STRING sort is added, the big-field flag stays set, because no method
			// here sets it back to false.
			if(type != null && type.equals("HUGE_STRING")) isBigFieldSort=true;
			sort.add(new mSort(fieldName, asc, type));
			return true;
		}
		return false;
	}
	public ArrayList<mSort> getSortField() { return sort; }

	public void addReturnField(String fieldName, boolean highlight, int length) {
		returns.add(new Return(fieldName, highlight, length));
	}
	
	public ArrayList<Return> getReturnField() { return returns; }

	/**
	 * All three arguments are checked before anything changes, so a rejected call leaves the
	 * earlier merged field in place.
	 */
	public boolean setMergedReturnFields(String aliasOfMergedFieldName, int returnChars, ArrayList<String> fieldNamesLists) {
		if (aliasOfMergedFieldName == null) return false;
		if (returnChars <= 0) return false;
		if (fieldNamesLists == null) return false;
		
		// The old entry's list is emptied before the entry is replaced, so a list obtained earlier
		// from getMergedReturnField becomes empty.
		if (merge_returns != null)
			merge_returns.fields.clear();
		merge_returns = new Merge_Return();
		merge_returns.name = aliasOfMergedFieldName;
		merge_returns.length = returnChars;
		merge_returns.fields = new ArrayList<String>();
		for (int i = 0; i < fieldNamesLists.size(); ++i)
			merge_returns.fields.add(fieldNamesLists.get(i));
		return true;
	}
	public Merge_Return getMergedReturnField() { return merge_returns; }

	public boolean addGroupByField(	String fieldName, 
									int subtermBegin, 
									int subtermEnd, 
									String sortBy, 
									int topResult, 
									int minCount, 
									boolean bAsc) {
		if (fieldName == null) return false;
		group_by.addField(fieldName, subtermBegin, subtermEnd, sortBy, topResult, minCount, bAsc);
		return true;
	}

	public Group_By getGroupBy() { return group_by; }

	/**
	 * Appends the other object's sort, return and group-by entries to this one's, and copies the
	 * counts and the big-field flag. On a fresh object this gives a copy. The entries and the
	 * highlight tags are shared with the source, while the merged return list is copied. The IN2
	 * sort string, the return settings and the forced highlight keywords keep this object's
	 * values.
	 */
	public void Clone(GeneralSearchDataSetInput info)
	{
		super.Clone(info);
		sort.addAll(info.sort);
		highlight = info.highlight;
		
		returns.addAll(info.returns);
		if (info.merge_returns != null) {
			merge_returns = new Merge_Return();
			merge_returns.fields = new ArrayList<String>();
			merge_returns.fields.addAll(info.merge_returns.fields);
			merge_returns.length = info.merge_returns.length;
			merge_returns.name = info.merge_returns.name;
		}
		group_by.fields.addAll(info.group_by.fields);		
		
		currcount = info.currcount;
		searchcount = info.searchcount;
		isBigFieldSort = info.isBigFieldSort;
	}

}

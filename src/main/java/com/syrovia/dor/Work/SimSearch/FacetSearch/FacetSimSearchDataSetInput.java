/*
 * Extends the similarity search request with a list of facet requests. Each addFacetSearch call
 * appends one FacetInfo, so the list keeps the order of the calls. getFacetInfo returns that same
 * live list. close runs the parent cleanup and then empties the list.
 */
package com.syrovia.dor.Work.SimSearch.FacetSearch;

import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;

import java.util.ArrayList;
import java.util.List;

public class FacetSimSearchDataSetInput extends SimSearchDataSetInput {
	
	public final class FacetInfo {

		String FieldName;
		String[] path = null;
		int TopN;
		int PrefixLength = -1;
		
		public FacetInfo(String FieldName, int TopN, int PrefixLength, String... path) {
			this.FieldName = FieldName;
			this.TopN = TopN;
			// A prefix length of zero or less keeps -1. For example, passing 0 leaves -1.
			if (PrefixLength > 0) this.PrefixLength = PrefixLength;
			// Calling with no path gives an empty array here. Only an explicit null keeps path
			// null.
			if (path != null) this.path = path;
		}
		
		public String getFieldName() {
			return this.FieldName;
		}
		
		public String[] getPath() {
			return this.path;
		}
		
		public int getTopN() {
			return this.TopN;
		}
		
		public int getPrefixLength() {
			return this.PrefixLength;
		}
	}
	
	public FacetSimSearchDataSetInput() {
		this.FunctionName = "FacetSimSearch";
	}
	
	List<FacetInfo> facetList = new ArrayList<FacetInfo>();
	
	public List<FacetInfo> getFacetInfo() {
		return facetList;
	}
	
	/**
	 * Duplicates are not merged, so adding the same field twice gives two entries.
	 */
	public void addFacetSearch(String FieldName, int TopN, int PrefixLength, String... path) {
		facetList.add(new FacetInfo(FieldName, TopN, PrefixLength, path));
	}
	
	@Override
	public void close() {
		super.close();
		facetList.clear();
	}
}

/*
 * Collects the facet requests for one facet search. Each addFacetSearch call wraps its arguments
 * in a FacetInfo and appends it to facetList, which getFacetInfo returns directly rather than as a
 * copy. The constructor tags the request with the name "FacetSearch", and close runs the parent
 * close before emptying the list.
 */
package com.syrovia.dor.Work.GeneralSearch.FacetSearch;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;

import java.util.ArrayList;
import java.util.List;

public class FacetSearchDataSetInput extends SearchDataSetInputObject
{
	public final class FacetInfo {
		String FieldName;
		String[] path = null;
		int TopN;
		
		/**
		 * Stays -1 unless the constructor gets a positive value, so passing 0 or -5 leaves -1.
		 */
		int PrefixLength=-1;
		
		public FacetInfo(String FieldName, int TopN, int PrefixLength, String... path)
		{
			this.FieldName = FieldName;
			this.TopN = TopN;
			
			if(PrefixLength > 0)
			this.PrefixLength = PrefixLength;
			
			// Calling with no path arguments gives an empty array, which is stored; only an
			// explicit null array is skipped and leaves path null.
			if(path != null){
				this.path = path;
			}
		}
		
		public String getFieldName(){
			return FieldName;
		}
		
		public String[] getPath(){
			return path;
		}
		public int getTopN()
		{
			return TopN;
		}
		
		public int getPrefixLength(){
			return PrefixLength;
		}
	};
	
	List<FacetInfo> facetList = new ArrayList<FacetInfo>();
	
	public FacetSearchDataSetInput()
	{
		FunctionName = "FacetSearch";
	}
	
	public List<FacetInfo> getFacetInfo(){
		return facetList;
	}
	
	public void addFacetSearch(String FieldName, int TopN, int PrefixLength, String... path)
	{
		facetList.add(new FacetInfo(FieldName, TopN, PrefixLength, path));
	}
	
	public void close()
	{
		super.close();
		facetList.clear();
	}
}

package com.syrovia.dor.api;

import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchHandler;
import com.syrovia.dor.api.common.SearchObject;
import com.syrovia.dor.api.common.sort.IN2Sort;

/**
 * Search client: options are written into a GeneralSearchDataSetInput, and results are read from a
 * GeneralSearchDataSetOutput once searchDocument has run.
 */
public class IN2StdSearcher extends SearchObject {
	
    private GeneralSearchDataSetInput requestData;
    private GeneralSearchDataSetOutput responseData;
    
	public IN2StdSearcher() {
		newQuery();
    }

    /**
     * Replaces the whole request, so the sort, highlight tags, forced highlights and return fields
     * set earlier are all dropped. Call this before reusing the instance for a new query.
     */
    public void newQuery() {
        init();
    }

    @Override
    protected void init() {
    	requestData = new GeneralSearchDataSetInput();
        super.init(requestData);
    }
	@Override
	public void setDirectCommand() {
		setDirectCommand(new GeneralSearchHandler(), new GeneralSearchDataSetOutput());
	}
	
	@Override
	protected void reloadWorkDataSet() {
		// Re-reads both typed fields from the base class so they refer to its current data sets.
		// responseData is assigned only here, and the result getters below depend on it.
		requestData 	= (GeneralSearchDataSetInput)getRequestDataSet();
		responseData 	= (GeneralSearchDataSetOutput)getResponseDataSet();	
	}

	/**
	 * @param sort the sort to set
	 */
	public boolean setSort(IN2Sort sort) {
		return requestData.setSort(sort);
	}
	
	/**
	 * @param head the Head Tag of Highlight Tag to set
	 * @param tail the Tail Tag of Highlight Tag to set
	 */
	public boolean setHighlightTag(String head, String tail) {
		return requestData.getIN2Return().setHighlightTag(head, tail);
	}

	/**
	 * Despite the name, this goes through the add path with omit set to false.
	 */
	public void setForceHighlight(String keywords) {
		addForceHighlight(keywords);
	}
	
	public void addForceHighlight(String keywords) {
		addForceHighlight(keywords, false);
	}
	
	public void setForceHighlight(String keywords, boolean omit) {
		addForceHighlight(keywords, omit);
	}
	
	public void addForceHighlight(String keywords, boolean omit) {
		requestData.getIN2Return().addForceHighlight(keywords, omit);
	}

	public void setReturnPositionCount(int startPos, int retCount) {
		requestData.getIN2Return().setReturnPositionCount(startPos, retCount);
	}
	
	/**
	 * @param fieldName the field names to set
	 */
	public void addReturnField(String[] fieldName) {
		requestData.getIN2Return().addReturnField(fieldName);
	}

	/**
	 * @param fieldName the field name to set
	 * @param highlight whether to highlight the field
	 */
	public void addReturnField(String fieldName, boolean highlight) {
		// Passes -1 as the length, which is the value used when the caller gives none.
		requestData.getIN2Return().addReturnField(fieldName, highlight, -1);
	}

	/**
	 * @param fieldName the field name to set
	 * @param highlight whether to highlight the field
	 * @param Length the length to set
	 */
	public void addReturnField(String fieldName, boolean highlight, int Length) {
		requestData.getIN2Return().addReturnField(fieldName, highlight, Length);
	}
	
	/**
	 * <pre>
	 * get search result by merged fields.
	 * merged field name is specified by aliasOfMergedFieldName parameter.
	 * merged field length is specified by returnChars parameter.
	 * </pre>
	 * @param aliasOfMergedFieldName merged field name. get search result by this field.
	 * @param returnChars merged field length.
	 * @param fieldNames target field names.
	 */
	public boolean setMergedReturnField(String aliasOfMergedFieldName, int returnChars, String[] fieldNames) {
		return requestData.getIN2Return().setMergedReturnField(aliasOfMergedFieldName, returnChars, fieldNames);
	}
	
	@Override
	public boolean searchDocument() {
		return super.searchDocument();
	}
	/**
	 * Like the other result getters, this reads the response of the last search. It needs a
	 * completed search whose response has been loaded.
	 */
	public long getTotalDocumentCount() {
		return responseData.getIN2Result().getSearchCount();
	}
	
	public long getDocumentCount() {
		return responseData.getIN2Result().getCurrCount();
	}
	
	public String[] getReturnFieldNames() {
		return responseData.getIN2Result().getReturnFieldNames();
	}
	
	public String getValueInDocument(int documentIndex, String fieldName) {
		return responseData.getIN2Result().getValueInDocument(documentIndex, fieldName);
	}
}

package com.syrovia.dor.api.common;

import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchHandler;

public abstract class TMSSearch extends SearchObject {

	/**
	 * Shadows the parent's private requestData. init() passes the same instance to both.
	 */
	protected TMSSearchDataSetInput  requestData;
	protected TMSSearchDataSetOutput responseData;
	
    @Override
    public void setDirectCommand() {
    	// Handler and output types are paired, and reloadWorkDataSet casts the output back to
    	// TMSSearchDataSetOutput.
    	setDirectCommand(new TMSSearchHandler(), new TMSSearchDataSetOutput());
	}
    
	@Override
	protected void init() {
		// A fresh input object is made on every init(), so earlier settings are not carried over.
		requestData = new TMSSearchDataSetInput();
		super.init(requestData);
	}
	
	protected abstract void setSearchMethod();
	
	@Override
	protected boolean searchDocument() {
		return super.searchDocument();
	}
	
	@Override
	public void reloadWorkDataSet() {
		// The casts require that the stored data sets are the TMS types set in init() and
		// setDirectCommand().
		requestData = (TMSSearchDataSetInput)getRequestDataSet();
		responseData = (TMSSearchDataSetOutput)getResponseDataSet();
	}
	
	/**
	 * 검색 메소드명을 지정
	 * @param SearchMethod 검색 메소드명
	 */
	protected void setSearchFunctionName(String SearchMethod) {
		requestData.setFunctionName(SearchMethod);
	}
	
	/**
	 * 최대 검색을 받을 문서의 수를 설정
	 * @param maxSearchDoc 문서의 수(Int32)
	 */
	public void setSearchCount(int maxSearchDoc) {
		requestData.setSearchCount(maxSearchDoc);
	}
	
	/**
	 * 검색시 사용할 언어를 설정
	 * @param szLang 언어 약어(예:ko,en)
	 */
	public void setLanguage (String szLang) {
		requestData.setLanguage(szLang);
	}

	/**
	 * 분석DB의 고유 Key필드명을 설정
	 * @param KeyField 고유 Key필드명(예:DOCID)
	 */
	public void setKeyField(String KeyField) {
		requestData.setKeyField(KeyField);
	}
	
	/**
	 * 분석DB의 검색 대상 Body필드명을 설정
	 * @param ContentField 검색 대상 Body필드명
	 */
	public void setContentField(String ContentField) {
		requestData.setContentField(ContentField);
	}	
}

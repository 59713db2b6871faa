/*
 * Builds and configures a TMS search request. init creates the input and output data sets, binds
 * both to an XML data generator inside a WorkDataHandler, and passes them to the parent's init.
 * setDirectCommand supplies TMSSearchWorker as the command that runs the search.
 */
package com.syrovia.dor.api.common;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataGeneratorXml;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetOutput;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchWorker;

public abstract class TMSSearch extends SearchObject{
	
	protected TMSSearchDataSetInput requestData = null;
	protected TMSSearchDataSetOutput responseData = null;
	
	@Override
	public void setDirectCommand() {
		setDirectCommand(new TMSSearchWorker());
	}
	@Override
	protected void init() {
		// requestData is null until this runs, so every setter below throws NullPointerException
		// if called before init.
		requestData = new TMSSearchDataSetInput();
		responseData = new TMSSearchDataSetOutput();
		initDataHandler(new WorkDataHandler(new TMSSearchDataGeneratorXml(requestData,responseData)));
		super.init(requestData, responseData);
	}	
	/**
	 * Subclasses implement this; setSearchFunctionName stores a function name in the request.
	 */
	protected abstract void setSearchMethod();
	protected void setSearchFunctionName(String SearchMethod){
		requestData.setFunctionName(SearchMethod);
	}

	public void setSearchCount(int maxSearchDoc) {
		requestData.setSearchCount(maxSearchDoc);
	}

	public void setLanguage(String szLang) {
		requestData.setLanguage(szLang);
	}

	public void setKeyField(String KeyField) {
		requestData.setKeyField(KeyField);
	}

	public void setContentField(String ContentField) {
		requestData.setContentField(ContentField);
	}
	
}

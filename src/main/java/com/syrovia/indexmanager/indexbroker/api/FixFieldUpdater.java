/*
 * Collects one fix-field update (index, field name and type, key-value query and fixed values) on
 * a request object and sends it with addDocument(). The setters only record values and always
 * return true, so nothing is checked until Excute() runs. Call newDocument() between updates so
 * that init() replaces the request, the response and the data handler together.
 */
package com.syrovia.indexmanager.indexbroker.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateDataGeneratorXml;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateDataSetInput;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateWorker;

public class FixFieldUpdater extends Runable {

	private FixFieldUpdateDataSetInput					requestData						= null;
	/**
	 * Replaced by init() for each document, so newDocument() gives a fresh request and a fresh
	 * response object. It is set before the constructor body, so the first init() can use it.
	 */
	private WorkDataSet									responseData					= WorkDataSet.getDefalutWorkDataSet();

	public FixFieldUpdater() {
		newDocument();
	}

	public void newDocument() {
		init();
	}

	@Override
	public void setDirectCommand() {
		setDirectCommand(new FixFieldUpdateWorker());
	}

	@Override
	protected void init() {
		requestData = new FixFieldUpdateDataSetInput();
		responseData = WorkDataSet.getDefalutWorkDataSet();
		initDataHandler(new WorkDataHandler(new FixFieldUpdateDataGeneratorXml(requestData, responseData)));
	}

	public boolean setIndex(String index_name) {
		requestData.setIndex(index_name);
		return true;
	}

	public boolean setFieldName(String fldName) {
		requestData.setFieldName(fldName);
		return true;
	}

	public boolean setFieldType(String fldType) {
		requestData.setFieldType(fldType);
		return true;
	}

	public void addQueryForKeyValue(String fldName, String fldValue) {
		requestData.addQueryForKeyValue(fldName, fldValue);
	}

	public boolean addFixField(String fldValue) {
		requestData.addFixField(fldValue);
		return true;
	}

	/**
	 * Returns false when Excute() fails or throws. Otherwise the result is the return flag left on
	 * responseData by the generator that init() paired with it.
	 */
	public boolean addDocument() {
		try {
			if (!Excute()) {
				return false;
			}
			return responseData.getReturnFlag();
		} catch (Exception oException) {
			return false;
		}
	}
}

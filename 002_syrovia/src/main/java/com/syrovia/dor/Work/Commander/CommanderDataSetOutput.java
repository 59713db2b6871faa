/*
 * Carries the results of the commands that return data: field names, document info, the index list
 * of a directory and the file list of an index. The consumer reads each result through a getter
 * that supplies an empty default when nothing was stored, except the field-name array, which is
 * null until the holder exists. getGetFieldNamesOfIndexObj must run first to create that holder.
 */
package com.syrovia.dor.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexFileInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.ArrayList;

public final class CommanderDataSetOutput extends WorkDataSet {

	public CommanderDataSetOutput(){}
	
	

	public final class oCls_GetFieldNamesOfIndex {

		private ArrayList<String> field_names = new ArrayList<String>();


		public void setFieldNames(ArrayList<String> fldNames) {
			this.field_names = fldNames;
		}


		public ArrayList<String> getFieldNames() {
			return this.field_names;
		}

	}


	private IN2DocumentInfo Obj_GetDocumentOfIndex = null;

	private oCls_GetFieldNamesOfIndex Obj_GetFieldNamesOfIndex = null;

	private ArrayList<IN2IndexInfo> Obj_ListIndexOfDir = new ArrayList<IN2IndexInfo>();

	private IN2IndexFileInfo Obj_IndexFileInfo = null;


	public oCls_GetFieldNamesOfIndex getGetFieldNamesOfIndexObj() {

		if (this.Obj_GetFieldNamesOfIndex == null) {
			this.Obj_GetFieldNamesOfIndex = new oCls_GetFieldNamesOfIndex();
		}
		return this.Obj_GetFieldNamesOfIndex;
	}


	/**
	 * Copies the stored names into a compact array, skipping nulls and names ending in "_MORPH" or
	 * "_BIGRAM". For example, ["title", "title_MORPH", null, "body"] gives ["title", "body"]; if
	 * nothing survives, an empty array is returned.
	 */
	public String[] getGetFieldNamesOfIndex() {
		if (this.Obj_GetFieldNamesOfIndex == null) {
			return null;
		}

		// Sized for the worst case where every name is kept; only the first size slots are filled.
		String[] listFieldName = new String[this.Obj_GetFieldNamesOfIndex.getFieldNames().size()];

		String tempField = null;
		int size = 0;

		for (int i = 0; i < this.Obj_GetFieldNamesOfIndex.getFieldNames().size(); i++) {
			tempField = this.Obj_GetFieldNamesOfIndex.getFieldNames().get(i);

			if (tempField == null) {
				continue;
			}

			if (tempField.endsWith("_MORPH") || tempField.endsWith("_BIGRAM")) {
				continue;
			} else {
				listFieldName[size] = tempField;
				size++;
			}
		}

		if (size > 0) {

			String[] returnFiledList = new String[size];

			for (int j = 0; j < size; j++) {
				returnFiledList[j] = listFieldName[j];
			}
			return returnFiledList;
		}

		return new String[0];
	}


	/**
	 * Null only after setListIndexOfODir(null), in which case an empty list replaces it.
	 */
	public ArrayList<IN2IndexInfo> getListIndexOfDir() {

		if (this.Obj_ListIndexOfDir == null) {

			this.Obj_ListIndexOfDir = new ArrayList<IN2IndexInfo>();
		}

		return this.Obj_ListIndexOfDir;
	}


	public void setListIndexOfODir(ArrayList<IN2IndexInfo> info) {
		this.Obj_ListIndexOfDir = info;
	}


	/**
	 * Creates document info on first call. On each later call it runs setDocumentInfo on the
	 * stored object before returning it.
	 */
	public IN2DocumentInfo getGetDocumentOfIndex() {

		if (this.Obj_GetDocumentOfIndex == null) {
			this.Obj_GetDocumentOfIndex = new IN2DocumentInfo();
		} else {
			this.Obj_GetDocumentOfIndex.setDocumentInfo();
		}

		return this.Obj_GetDocumentOfIndex;
	}


	public void setGetDocumentOfIndex(IN2DocumentInfo info) {
		this.Obj_GetDocumentOfIndex = info;
	}


	public void setGetFileListOfIndex(IN2IndexFileInfo info) {

		this.Obj_IndexFileInfo = info;
	}


	public IN2IndexFileInfo getGetFileListOfIndex() {

		if (this.Obj_IndexFileInfo == null) {
			this.Obj_IndexFileInfo = new IN2IndexFileInfo();
		}
		return this.Obj_IndexFileInfo;
	}


	@Override
	public void close() {

	}


}

package com.syrovia.dor.Work.FieldUpdate;

import com.syrovia.WorkDefine.WorkDataSet;

/** Request of "FieldUpdate": one doc-values field of the document found by KeyField=KeyValue. */
public final class FieldUpdateDataSetInput extends WorkDataSet {

	public FieldUpdateDataSetInput() {
		FunctionName = "FieldUpdate";
	}

	private String index_name = "";
	private String key_field = null;
	private String key_value = null;
	private String update_field = null;
	private long update_value = 0;
	private byte[] update_binary = null;

	public void setIndex(String IndexName) {
		index_name = IndexName;
	}

	public String getIndex() {
		return index_name;
	}

	public void setKey(String KeyField, String KeyValue) {
		key_field = KeyField;
		key_value = KeyValue;
	}

	public String getKeyField() {
		return key_field;
	}

	public String getKeyValue() {
		return key_value;
	}

	public void setUpdateData(String FieldName, long Value) {
		update_field = FieldName;
		update_value = Value;
		update_binary = null;
	}

	public void setUpdateData(String FieldName, byte[] Value) {
		update_field = FieldName;
		update_binary = Value;
	}

	public String getUpdateField() {
		return update_field;
	}

	public long getUpdateValue() {
		return update_value;
	}

	public byte[] getUpdateBinaryValue() {
		return update_binary;
	}

	@Override
	public void close() {
	}
}

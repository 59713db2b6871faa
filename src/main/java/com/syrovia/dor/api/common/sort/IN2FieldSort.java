/*
 * Describes a sort on one named field. The direction and the type (STRING by default) are joined
 * with SP and handed, together with the field name, to the inherited init. ParseSource reverses
 * that encoding, so the text true, SP, LONG gives asc true and type LONG.
 */
package com.syrovia.dor.api.common.sort;

public class IN2FieldSort extends IN2Sort {

	private String FieldName;
	private boolean asc;
	private String Type;

	public IN2FieldSort(String FieldName, boolean asc) {
		this.FieldName = FieldName;
		this.asc = asc;
		this.Type = "STRING";
		init();
	}

	public IN2FieldSort(String FieldName, boolean asc, String Type) {
		this.FieldName = FieldName;
		this.asc = asc;
		this.Type = Type;
		init();
	}

	private void init() {
		StringBuilder buf = new StringBuilder();
		buf.append(Boolean.toString(asc));
		buf.append(SP);
		buf.append(Type);
		init(FieldName, buf.toString());
	}

	@Override
	protected String getFunctionName() {
		return "FIELD_SORT";
	}

	public static class fieldsort {
		public String type;
		public boolean asc;
	}

	/**
	 * The source needs at least two SP-separated parts. parseBoolean returns true only for "true"
	 * in any letter case.
	 */
	public static fieldsort ParseSource(String Source) {
		fieldsort info = new fieldsort();	
		String[] sp = Source.split(SP);
		info.asc = Boolean.parseBoolean(sp[0]);
		info.type = sp[1];
		return info;
	}
}

/*
 * Shared constants: status codes for document operations, separator strings, task-type codes, path
 * marks and an empty document body XML.
 */
package com.syrovia.indexmanager.util;

public class IBConst {
	/**
	 * CameoLogSender maps the insert, delete, update and fail codes to statistics events;
	 * STATUS_SKIP produces none.
	 */
	public static final int STATUS_FAIL = -1;
	public static final int STATUS_INSERT = 1;
	public static final int STATUS_DELETE = 2;
	public static final int STATUS_UPDATE = 3;
	public static final int STATUS_SKIP = 0;
	
	/**
	 * Single-character separators built from char codes; BSP joins a KeyTerm's name and value in
	 * serialize and splits them in deserialize.
	 */
	public static final String SP = new String(new char[] {0xA4});
	public static final String BSP = new String(new char[] {0xA7});
	
	public static final int TASK_TYPE_DUMP = 1;
	public static final int TASK_TYPE_INDEX = 2;
	public static final int TASK_TYPE_DUMP_AND_INDEX = 3;
	
	public static final char MAKR_ROW = '@';
	public static final char MARK_SLASH = '/';
	public static final String MARK_SLASH_STRING = "/";
	
	
	public static final String EmptyDORXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<DORM-DOCUMENT-BODY>" +
			"<DORM-EXT></DORM-EXT>" +
			"<DORM-PATH></DORM-PATH>" +
			"</DORM-DOCUMENT-BODY>";
	

	
}

/*
 * Holds one resolved source value: the text constructor sets type text with docType and data, and
 * the file constructor sets type file with a path; neither constructor stores the id argument.
 */
package com.syrovia.indexmanager.indexbroker.task.impl.schema;

public final class VarRealSource
{
	public enum TYPE
	{ text, file }

	public TYPE type = null;
	public String docType = null;
	public String data = null;
	public String filefullPath = null;

	public VarRealSource(String id, String docType, String data)
	{
		type = TYPE.text;
		this.docType = docType;
		this.data = data;
	}

	public VarRealSource(String id, String filefullPath)
	{
		type = TYPE.file;
		this.filefullPath = filefullPath;
	}

	@Override
	public String toString()
	{
		return "type=" + type + ", docType=" + docType + ", data=" + data + ", filefullPath=" + filefullPath;
	}
}

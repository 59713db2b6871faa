package com.syrovia.indexmanager.indexbroker.task.impl;

import com.syrovia.indexmanager.indexbroker.task.impl.schema.VarRealSource;
import com.syrovia.indexmanager.util.KeyTerm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.TreeMap;

import org.jdom.Element;

/** A task's own row source for CustomIndexer: the rows of its SQL_FOR_SELECT, each one an INSERT. */
public class JdbcStreamer implements Streamable {
	private String sql, url, user, password;
	private Connection conn;
	private ResultSet rs;
	private Boolean ahead;

	public boolean isRealTimeIndex() { return false; }

	public boolean init(Element elem) {
		sql = elem.getChildTextTrim("SQL_FOR_SELECT");
		Element db = elem.getParentElement().getChild("DB_CONNECTION");
		url = db.getChildTextTrim("URL");
		user = db.getChildTextTrim("USER");
		password = db.getChildTextTrim("PASSWORD");
		return sql != null;
	}

	public boolean connect() throws Exception {
		conn = DriverManager.getConnection(url, user, password);
		rs = conn.createStatement().executeQuery(sql);
		return true;
	}

	public void skip() {}

	public int totalCount() { return 0; }

	public boolean hasNext() throws Exception {
		if (ahead == null) ahead = rs.next();
		return ahead;
	}

	public INDEX_TYPE next(TreeMap<String, VarRealSource> source, KeyTerm keyTerm) throws Exception {
		hasNext();
		ahead = null;
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			source.put(rs.getMetaData().getColumnLabel(i) + "@0", new VarRealSource(rs.getMetaData().getColumnLabel(i), "TEXT", rs.getString(i)));
		return INDEX_TYPE.INSERT;
	}

	public void IndexStart(String indexName, KeyTerm keyTerm, int indexTypeCase, KeyTerm etc) {}

	public void IndexComplete(String indexName, KeyTerm keyTerm, int indexTypeCase, KeyTerm etc) {}

	public void close() {
		try { conn.close(); } catch (Exception e) {}
	}
}

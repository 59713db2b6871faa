/*
 * Holds one JDBC connection, opened while the object is constructed. The no-argument constructor
 * requires the DB.Classname, DB.URL, DB.User and DB.Pass properties, and the four-argument
 * constructor takes the same settings directly. Both constructors call init, which loads the
 * driver class by name and then connects, so a failed connection makes construction fail.
 * createStmt builds statements on that single connection, and close closes it.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.PropertiesUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Manager for DB Connection
 *
 */
public class DBConnectionManager {
	
	private Connection conn;
	
	private String classname;
	
	private String url;
	
	private String id;
	
	private String pass;
	
	public DBConnectionManager() throws Exception {
		PropertiesUtil prop = PropertiesUtil.getInstance();
		this.classname = prop.gV("DB.Classname");
		if ( classname == null ) throw new Exception("error in DB.Classname");
		this.url = prop.gV("DB.URL");
		if ( url == null ) throw new Exception("error in DB.URL");
		this.id = prop.gV("DB.User");
		if ( id == null ) throw new Exception("error in DB.User");
		this.pass = prop.gV("DB.Pass");
		if ( pass == null ) throw new Exception("error in DB.Pass");
		
		this.init();
		
	}
	
	public DBConnectionManager(String classname, String url, String id, String pass) throws Exception {
		this.classname = classname;
		this.url = url;
		this.id = id;
		this.pass = pass;
		
		this.init();
	}
	
	public void init() throws ClassNotFoundException, SQLException {
		Class.forName(this.classname);
		// The four-argument constructor accepts null credentials, and then the connection is
		// opened from the URL alone. If only one of user or password is null, the other is ignored
		// too.
		if ( this.id == null || this.pass == null ) {
			this.conn = DriverManager.getConnection(this.url);
		}
		else {
			this.conn = DriverManager.getConnection(this.url,this.id,this.pass);
		}
	}
	
	public Connection getConn() throws ClassNotFoundException, SQLException {
		return this.conn;
	}
	
	public Statement createStmt() throws ClassNotFoundException, SQLException {
		return this.conn.createStatement();
	}
	
	public void close() throws Exception {
		this.conn.close();
	}

}

/*
 * Holds the settings for reaching a Lotus Domino server: host, credentials, two database and view
 * pairs and a download directory. It opens Domino sessions from the stored host and credentials.
 * Values are fixed at construction, and each getter returns its value or throws a plain Exception
 * naming the field when that value is null.
 */
package com.fentario.in2.indexagent.notes;

import com.syrovia.util.LogUtil;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

public class NotesFileConnector
{
	/**
	 * Overwritten by each getSession call, so it refers to the most recent session.
	 */
	private Session ses;
	private String  host;
	private String user;
	private String pwd;
	private String dbname;
	private String viewname;
	private String downloaddir;
	private String qdbname;
	private String qviewname;
	
    /**
     * Leaves every field null, so every getter on such an instance throws.
     */
    public NotesFileConnector(){}
	 
    /**
     * Stores the arguments without checks; a null one only surfaces when its getter is called.
     */
    public NotesFileConnector(String host, String user, String pwd, String dbname, String viewname, String downloaddir, String qdbname, String qviewname) throws Exception
	{
	    this.host = host;
		this.user = user;
		this.pwd = pwd; 
		this.dbname = dbname;
		this.viewname = viewname;
		this.downloaddir = downloaddir;
		this.qdbname = qdbname;
		this.qviewname = qviewname;

	}
	
	/**
	 * Opens a new session on every call and overwrites ses. A failure is logged and the
	 * NotesException is thrown to the caller.
	 */
	public Session getSession() throws NotesException 
	{ 
		try {
			ses= NotesFactory.createSession(host,user,pwd); 
		} catch (NotesException e) { LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e)); throw e; }

		return ses; 
	}
	
	public String getDBName() throws Exception { if (dbname == null) throw new Exception("[NotesFileConnector] error in DBNAME"); return dbname; }
	public String getViewName() throws Exception { if (viewname == null) throw new Exception("[NotesFileConnector] error in VIEWNAME"); return viewname; }
	public String getDownloadDir() throws Exception { if (downloaddir == null) throw new Exception("[NotesFileConnector] error in DOWNLOADDIR"); return downloaddir; }
	public String getQDBName() throws Exception { if (qdbname == null) throw new Exception("[NotesFileConnector] error in QDBNAME"); return qdbname; }
	public String getQViewName() throws Exception { if (qviewname == null) throw new Exception("[NotesFileConnector] error in QVIEWNAME"); return qviewname; }
}

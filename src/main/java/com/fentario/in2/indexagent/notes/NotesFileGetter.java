/*
 * Opens a Notes session through NotesFileConnector, resolves a main database and view and an
 * optional Q database and view by the names the connector holds, extracts attachments into the
 * download folder, and turns view entries or documents into Hashtables of column name to trimmed
 * string. The database, view and document handles are static, so every instance and every call
 * writes the same slots. Methods without a Database argument reopen through getDB or getQDB first.
 * loadDBData(Document, ...) reads the static db for DBPath and IN2_Index, so a main database must
 * be opened before it. Most errors are logged as FATAL and swallowed, leaving null, 0 or earlier
 * values.
 */
package com.fentario.in2.indexagent.notes;

import com.syrovia.util.DateUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;
import com.fentario.docfilter.DocFilter;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

public class NotesFileGetter
{

	private NotesFileConnector notesFileConnector;
	/**
	 * Set once in the constructor from the connector; if the connector throws, it stays null and
	 * every method that uses the session fails inside its own catch.
	 */
	private Session session;

	/**
	 * Static, so all instances share these handles, and each getDB, getView or extractFiles call
	 * replaces what another caller last stored.
	 */
	private static Database db;
	private static View view;
	private static Document doc;
	private static String dbName;
	private static String viewName;

	/**
	 * Q-prefixed handles mirror the main ones for the second database; deleteQDoc works through
	 * them.
	 */
	private static Database Qdb;
	private static View Qview;
	private static Document Qdoc;
	private static String QdbName;
	private static String QviewName;

	/**
	 * A connector failure is only logged, so the object is still built with a null connector and
	 * session, and callers see that later as failures in other methods.
	 */
	public NotesFileGetter(String host, String user, String pwd, String dbname, String viewname, String downloaddir, String qdbname, String qviewname)
	{
		try
		{
			notesFileConnector = new NotesFileConnector(host, user, pwd, dbname, viewname, downloaddir, qdbname, qviewname);
			if (session == null)
			{
				session = notesFileConnector.getSession();
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}
	}

	/**
	 * Passes null for both Q names, so the Q database and view methods get no name from the
	 * connector.
	 */
	public NotesFileGetter(String host, String user, String pwd, String dbname, String viewname, String downloaddir)
	{
		this(host, user, pwd, dbname, viewname, downloaddir, null, null);
	}

	public Session getSession() throws Exception
	{
		return session;
	}

	public String getDBName() throws Exception
	{
		return notesFileConnector.getDBName();
	}

	public String getViewName() throws Exception
	{
		return notesFileConnector.getViewName();
	}

	public String getDownloadDir() throws Exception
	{
		return notesFileConnector.getDownloadDir();
	}

	public String getQDBName() throws Exception
	{
		return notesFileConnector.getQDBName();
	}

	public String getQViewName() throws Exception
	{
		return notesFileConnector.getQViewName();
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test. The separator is appended so a sibling such as /data/dl2 does not pass as inside
	 * /data/dl. Example: base /data/dl becomes /data/dl/; target /data/dl/../x.doc resolves to
	 * /data/x.doc and is rejected.
	 */
	private boolean isInsideDownloadDir(File target) throws Exception
	{
		String basePath = new File(getDownloadDir()).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Finds the document by UNID in the database that getDB opens. Only a real file attachment
	 * whose name DocFilter accepts is written; any other object or name is skipped without a log
	 * entry.
	 */
	public void extractFiles(String docUNID, String fileName)
	{
		try
		{
			db = getDB();
			doc = db.getDocumentByUNID(docUNID);
			EmbeddedObject eo = doc.getAttachment(fileName);
			if (null != eo && eo.getType() == EmbeddedObject.EMBED_ATTACHMENT)
			{
				// Create the download folder if it does not exist
				File filePath = new File(getDownloadDir());
				if (!filePath.isDirectory())
				{
					filePath.mkdirs();
				}

				if (DocFilter.bIsDocumentFileName(fileName))
				{
					// The folder and the name are joined with no separator, so the download dir
					// value must end with one. Example: "/dl/" + "a.doc" gives /dl/a.doc, but
					// "/dl" + "a.doc" gives /dla.doc, which the check below rejects.
					File targetFile = new File(getDownloadDir() + fileName);
					// Stops names like "../x.doc" from writing outside the download folder.
					if (!isInsideDownloadDir(targetFile))
					{
						LogUtil.log(LogUtil.FATAL, "[NotesFileGetter.extractFiles()] Attachment path outside download folder : " + fileName);
						return;
					}
					String filePathName = targetFile.getCanonicalPath();

					eo.extractFile(filePathName);
				}
			}
		}
		catch (NotesException ne)
		{
			LogUtil.log(LogUtil.FATAL, "[NotesFileGetter.extractFiles()] NotesException : \n" + LogUtil.getTrace(ne));
		}
		catch (Exception e)
		{
			LogUtil.log(LogUtil.FATAL, "[NotesFileGetter.extractFiles()] Exception : \n" + LogUtil.getTrace(e));
		}
	}

	/**
	 * Same steps as the UNID variant on a document the caller already holds, leaving the static db
	 * and doc untouched.
	 */
	public void extractFiles(Document doc, String fileName)
	{
		try
		{
			EmbeddedObject eo = doc.getAttachment(fileName);
			if (null != eo && eo.getType() == EmbeddedObject.EMBED_ATTACHMENT)
			{
				// Create the download folder if it does not exist
				File filePath = new File(getDownloadDir());
				if (!filePath.isDirectory())
				{
					filePath.mkdirs();
				}

				if (DocFilter.bIsDocumentFileName(fileName))
				{
					File targetFile = new File(getDownloadDir() + fileName);
					if (!isInsideDownloadDir(targetFile))
					{
						LogUtil.log(LogUtil.FATAL, "[NotesFileGetter.extractFiles()] Attachment path outside download folder : " + fileName);
						return;
					}
					String filePathName = targetFile.getCanonicalPath();

					eo.extractFile(filePathName);
				}
			}
		}
		catch (NotesException ne)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ne));
		}
		catch (Exception e)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
	}

	/**
	 * Opens the database at dbFilePath with a null server argument and returns null on any
	 * failure. Only NotesException ids 4084 and 4043 get a message of their own; other
	 * NotesException ids set null without a log entry.
	 */
	public Database getDB(String dbFilePath)
	{
		try
		{
			db = session.getDatabase(null, dbFilePath);
			if (!db.isOpen())
			{
				db.open();
			}
		}
		catch (NotesException ne)
		{
			if (ne.id == 4084)
			{
				LogUtil.log(LogUtil.FATAL, "[" + ne.id + "] NotesException: File does not exist");
			}
			else if (ne.id == 4043)
			{
				LogUtil.log(LogUtil.FATAL, "[" + ne.id + "] NotesException: DB open failed");
			}
			db = null;
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
			db = null;
		}

		return db;
	}

	/**
	 * Takes the name from the connector. On failure it logs and returns whatever the static db
	 * holds, which may be an earlier database or the handle that failed to open.
	 */
	public Database getDB()
	{
		try
		{
			dbName = getDBName();
			db = session.getDatabase(null, dbName);
			if (!db.isOpen())
			{
				db.open();
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return db;
	}

	/**
	 * An empty view name returns null. On an exception the earlier static view is returned.
	 */
	public View getView(Database db)
	{
		try
		{
			viewName = getViewName();
			if (StrUtil.getString(viewName).equals(""))
			{
				view = null;
			}
			else
			{
				view = db.getView(viewName);
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return view;
	}

	/**
	 * Reopens the main database on each call before looking up the view.
	 */
	public View getView()
	{
		try
		{
			db = getDB();
			viewName = getViewName();
			if (StrUtil.getString(viewName).equals(""))
			{
				view = null;
			}
			else
			{
				view = db.getView(viewName);
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return view;
	}

	/**
	 * Reopens database and view on every call. A missing view gives a NullPointerException, which
	 * is caught, so the count is 0.
	 */
	public int getRowCount()
	{
		int n = 0;

		try
		{
			n = getView().getAllEntries().getCount();
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return n;
	}

	public int getRowCount(View view)
	{
		int n = 0;
		try
		{
			n = view.getAllEntries().getCount();
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return n;
	}

	/**
	 * Returns null on any failure, unlike getQDB() below, which keeps the earlier static Qdb.
	 */
	public Database getQDB(String QdbFilePath)
	{
		try
		{
			Qdb = session.getDatabase(null, QdbFilePath);
			if (!Qdb.isOpen())
			{
				Qdb.open();
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
			Qdb = null;
		}

		return Qdb;
	}

	public Database getQDB()
	{
		try
		{
			QdbName = getQDBName();
			Qdb = session.getDatabase(null, QdbName);
			if (!Qdb.isOpen())
			{
				Qdb.open();
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return Qdb;
	}

	public View getQView()
	{
		try
		{
			Qdb = getQDB();
			QviewName = getQViewName();
			if (StrUtil.getString(QviewName).equals(""))
			{
				Qview = null;
			}
			else
			{
				Qview = Qdb.getView(QviewName);
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return Qview;
	}

	public View getQView(Database Qdb)
	{
		try
		{
			QviewName = getQViewName();
			if (StrUtil.getString(QviewName).equals(""))
			{
				Qview = null;
			}
			else
			{
				Qview = Qdb.getView(QviewName);
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}

		return Qview;
	}

	/**
	 * Reads entry i of the collection. Column names come from getView(), which reopens the
	 * database on each call, and are paired with the entry's values by position.
	 */
	public Hashtable loadDBData(ViewEntryCollection viewEntryCollection, int i) throws Exception
	{
		String colName = null;
		String colValue = null;
		Hashtable table = new Hashtable();

		ViewEntry viewEntry = viewEntryCollection.getNthEntry(i);
		Vector columnNames = this.getView().getColumnNames();
		Vector columnValues = viewEntry.getColumnValues();

		for (int j = 0; j < columnValues.size(); j++)
		{
			try
			{
				colName = (String) columnNames.elementAt(j);
				Object objColumnValue = columnValues.elementAt(j);

				// For a multi-valued column only the last element survives. Example: ["a","b","c"]
				// stores "c".
				if (objColumnValue instanceof Vector)
				{
					Vector objColumnValues = (Vector) objColumnValue;
					colValue = null;
					for (int k = 0; k < objColumnValues.size(); k++)
						colValue = objColumnValues.elementAt(k).toString();
				}
				else
				{
					colValue = (null != objColumnValue ? objColumnValue.toString() : null);
				}
			}
			catch (Exception el)
			{
				// A failing column is stored as an empty string so the remaining columns are still
				// read.
				colValue = "";

				LogUtil.log(LogUtil.FATAL, "Message : " + el.getMessage());
				LogUtil.log(LogUtil.FATAL, "Column " + new Integer(j + 1) + ":");
				LogUtil.log(LogUtil.FATAL, "ColumnName : " + colName + "\n" + "ColumnValue : " + colValue);
			}

			colValue = (null != colValue ? colValue : "").trim();
			table.put(colName, colValue);
		}

		// Adds the document's items after the view columns, so a rich text item with a column's
		// name overwrites that column.
		Vector items = viewEntry.getDocument().getItems();

		for (int k = 0; k < items.size(); k++)
		{
			Item item = (Item) items.elementAt(k);

			// Only rich text items update the current name/value
			if (item.getType() == 1)
			{
				colName = item.getName();
				colValue = item.getValueString();
			}

			colValue = (null != colValue ? colValue : "").trim();
			table.put(colName, colValue);
		}

		return table;
	}

	/**
	 * Each element of listFieldEx is a Hashtable with COLUMN, used as the output key, and
	 * COLUMN_FORMULA. A formula of "empty" reads a document item or a built-in name; any other
	 * formula is evaluated against the document. One Hashtable entry is written per list element,
	 * and a column that fails is stored as "".
	 */
	public Hashtable loadDBData(Document document, LinkedList listFieldEx) throws Exception
	{
		Hashtable table = new Hashtable();
		Item item = null;

		String colName = null;
		String colValue = null;
		String curColValue = null;
		String colFormula = null;

		for (int i = 0; i < listFieldEx.size(); i++)
		{
			try
			{
				Hashtable fieldTable = (Hashtable) listFieldEx.get(i);
				colName = (String) fieldTable.get("COLUMN");
				colFormula = (String) fieldTable.get("COLUMN_FORMULA");

				if ("empty".equalsIgnoreCase(colFormula))
				{
					boolean findItem = false;

					Vector items = document.getItems();

					for (int k = 0; k < items.size(); k++)
					{
						item = (Item) items.elementAt(k);

						// Built-in names leave the loop at the first item without matching, so
						// they always reach their branches below even if the document has an item
						// of the same name.
						if ("NoteUNID".equalsIgnoreCase(colName) || "AttachCount".equalsIgnoreCase(colName) || "AttachNames".equalsIgnoreCase(colName) || "AttachName".equalsIgnoreCase(colName) || "DBPath".equalsIgnoreCase(colName)
								|| "IN2_Index".equalsIgnoreCase(colName))
						{
							break;
						}
						if (item.getName().equalsIgnoreCase(colName))
						{
							findItem = true;
							break;
						}
					}

					if (findItem)
					{
						Vector colValues = null;

						// item still holds the matched item, because the loop broke on it.
						switch (item.getType())
						{
							/** Item type : UNKNOWN **/
							case 0:
								colValue = "Unknown colValue " + item.getValueString();
								break;

							/** Item type : RICHTEXT **/
							case 1:
								colValue = item.getValueString();
								break;

							/** Item type : USERDATA **/
							case 14:
								colValue = "User data " + item.getValueString();
								break;

							/** Item type : HTML **/
							case 21:
								colValue = "HTML source text " + item.getValueString();
								break;

							/** Item type : ERRORITEM **/
							case 256:
								colValue = "Error while accessing type";
								break;

							/** Item type : NUMBERS **/
							case 768:
								colValue = "" + item.getValueInteger();
								break;

							/** Item type : DATETIMES **/
							case 1024:
								// Formatted as yyyyMMdd, so the time of day is dropped.
								Date date = item.getDateTimeValue().toJavaDate();
								colValue = DateUtil.getDateTimeString(date, "yyyyMMdd");
								break;

							/** Item type : NAMES **/
							case 1074:
								colValue = item.getValueString();
								break;

							/** Item type : READERS, AUTHORS **/
							case 1075:
							case 1076:
								// Empty lists become "ALL". Each entry is normalized and joined
								// with spaces. Example: ["[Admin]", "CN=Kim Lee/O=Org", "*"] gives
								// "Admin Kim Lee ALL".
								colValues = item.getValues();
								if (colValues.size() == 0)
								{
									colValue = "ALL";
								}
								else
								{
									for (int l = 0; l < colValues.size(); l++)
									{
										if (l == 0)
										{
											colValue = (String) colValues.elementAt(l);

											// [...] 형식: 괄호 제거
											if ((-1 != colValue.indexOf("[")) && (-1 != colValue.indexOf("]")))
											{
												colValue = StrUtil.doReplace(colValue, "[", "");
												colValue = StrUtil.doReplace(colValue, "]", "");
											}
											// CN= 제거 및 "/" 앞 이름만 추출 처리
											else if ((-1 != colValue.indexOf("CN=")) || (-1 != colValue.indexOf("/")))
											{
												colValue = StrUtil.doReplace(colValue, "CN=", "");
												colValue = StrUtil.subStr(colValue, 0, colValue.indexOf("/"));
											}
											else if (colValue.equals("*") || colValue.equals(""))
											{
												colValue = "ALL";
											}
										}
										else
										{
											curColValue = (String) colValues.elementAt(l);

											// [...] 형식: 괄호 제거
											if ((-1 != curColValue.indexOf("[")) && (-1 != curColValue.indexOf("]")))
											{
												curColValue = StrUtil.doReplace(curColValue, "[", "");
												curColValue = StrUtil.doReplace(curColValue, "]", "");
											}
											// CN= 제거 및 "/" 앞 이름만 추출 처리
											else if ((-1 != curColValue.indexOf("CN=")) || (-1 != curColValue.indexOf("/")))
											{
												curColValue = StrUtil.doReplace(curColValue, "CN=", "");
												curColValue = StrUtil.subStr(curColValue, 0, curColValue.indexOf("/"));
											}
											else if (curColValue.equals("*") || curColValue.equals(""))
											{
												curColValue = "ALL";
											}
											colValue += " " + curColValue;
										}
									}
								}
								break;

							/** Item type : ATTACHMENT **/
							case 1084:
								colValue = "File attachment " + item.getValueString();
								break;

							/** Item type : EMBEDDEDOBJECT **/
							case 1090:
								colValue = "Embedded object " + item.getValueString();
								break;

							/** Item type : TEXT **/
							case 1280:
								// Values are joined with single spaces. Example: ["a","b"] gives
								// "a b"; an empty list gives "".
								colValues = item.getValues();
								if (colValues.size() == 0)
								{
									colValue = "";
								}
								else
								{
									for (int l = 0; l < colValues.size(); l++)
									{
										if (l == 0)
										{
											colValue = (String) colValues.elementAt(l);
										}
										else
										{
											colValue += " " + (String) colValues.elementAt(l);
										}
									}
								}
								break;

							/** Item type : USERID **/
							case 1792:
								colValue = "User ID name " + item.getValueString();
								break;

							/** Item type : Default **/
							default:
								colValue = item.getValueString();
								break;
						}
					}
					else if ("NoteUNID".equalsIgnoreCase(colName))
					{
						colValue = document.getUniversalID();
					}
					else if ("AttachCount".equalsIgnoreCase(colName))
					{
						// @Attachments returns the count as a Double in the first element,
						// truncated here to an int.
						Vector fileCount = this.getSession().evaluate("@Attachments", document);
						int iColValue = 0;

						iColValue = ((Double) fileCount.elementAt(0)).intValue();
						colValue = "" + iColValue;
					}
					else if ("AttachNames".equalsIgnoreCase(colName))
					{
						// Names are joined with ";". Example: "a.doc;b.pdf".
						Vector fileNames = this.getSession().evaluate("@AttachmentNames", document);
						for (int j = 0; j < fileNames.size(); j++)
						{
							if (j == 0)
							{
								colValue = (String) fileNames.elementAt(j);
							}
							else
							{
								colValue += ";" + (String) fileNames.elementAt(j);
							}
						}
					}
					else if ("AttachName".equalsIgnoreCase(colName))
					{
						Vector fileNames = this.getSession().evaluate("@AttachmentNames", document);
						// Keeps only the first attachment name. With none, elementAt(0) throws,
						// and the catch stores "".
						colValue = (String) fileNames.elementAt(0);
					}
					else if ("DBPath".equalsIgnoreCase(colName))
					{
						//디렉토리 구분자 변경 (\ -> /)
						colValue = StrUtil.doReplace(db.getFilePath(), "\\", "/");
					}
					else if ("IN2_Index".equalsIgnoreCase(colName))
					{
						// DBPath 에서 IN2_Index 만들기
						colValue = StrUtil.doReplace(db.getFilePath(), "\\", "/");
						colValue = StrUtil.doReplace(colValue, "/", "_");
						colValue = colValue.substring(0, colValue.indexOf(".nsf")).toUpperCase().trim();
					}
					else
					{
						colValue = "";
						LogUtil.log(LogUtil.INFO, "Item Not found in NotesDocument : " + colName);
					}
				}
				else
				{
					// 동적인 수식값인 경우, 수식 실행
					Vector vColValue = this.getSession().evaluate(colFormula, document);
					// Only the first formula result is kept. A Double is truncated, so 3.7 gives
					// "3"; any other type must be a String, or the cast fails and "" is stored.
					Object oColValue = vColValue.firstElement();

					if (oColValue instanceof Double)
					{
						int iColValue = 0;

						iColValue = ((Double) oColValue).intValue();
						colValue = "" + iColValue;
					}
					else
					{
						colValue = (String) oColValue;
					}
				}
			}
			catch (Exception el)
			{
				colValue = "";

				LogUtil.log(LogUtil.FATAL, "* Message : " + el.getMessage());
				LogUtil.log(LogUtil.FATAL, "\tColumn " + new Integer(i + 1));
				LogUtil.log(LogUtil.FATAL, "\tColumnName : " + colName);
				LogUtil.log(LogUtil.FATAL, "\tColumnValue : " + colValue);
			}

			// Every stored value is a trimmed non-null string.
			colValue = (null != colValue ? colValue : "").trim();
			table.put(colName, colValue);
		}

		return table;
	}

	/**
	 * Reopens the Q database by its configured name and removes the document only if the lookup
	 * returns one.
	 */
	public void deleteQDoc(String QDocUNID)
	{
		try
		{
			Qdb = getQDB();
			Qdoc = Qdb.getDocumentByUNID(QDocUNID);
			if (null != Qdoc)
			{
				Qdoc.remove(true);
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}
	}

	public void deleteQDoc(Database Qdb, String QDocUNID)
	{
		try
		{
			Qdoc = Qdb.getDocumentByUNID(QDocUNID);
			if (null != Qdoc)
			{
				Qdoc.remove(true);
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}
	}

	/**
	 * Call after all other work, because every database, view and evaluate call here goes through
	 * this session.
	 */
	public void closeFileSession()
	{
		try
		{
			if (null != session)
			{
				session.recycle();
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
		}
	}

	public void deleteFiles() throws Exception
	{
		// Passes the whole download folder path to FileUtil.deleteTree.
		FileUtil.deleteTree(getDownloadDir());
	}

	/**
	 * An empty directory name is reported as "Local".
	 */
	public String getServer() throws Exception
	{
		DbDirectory dir = session.getDbDirectory(null);
		String server = dir.getName();

		if (server.equals(""))
		{
			server = "Local";
		}

		return server;
	}
	
	/**
	 * Uppercases before checking, so "cn=" also matches. Example: "CN=Mail01/O=Org" becomes
	 * "CN=MAIL01/O=ORG" and then "MAIL01"; "Local" becomes "LOCAL".
	 */
	public String getServerName() throws Exception
	{
		String serverName = getServer().toUpperCase();
	
		if (-1 != serverName.indexOf("CN=") || -1 != serverName.indexOf("/"))
		{
			serverName = StrUtil.replaceStr(serverName, "CN=", "");
			serverName = StrUtil.subStr(serverName, 0, serverName.indexOf("/"));
		}
	
		return serverName;
	
	}	
}

/*
 * Runs scheduled indexing of Notes databases, driven by an XML config element read once in the
 * constructor. Each runIndexing call opens a fresh NotesFileGetter session, stored in a static
 * field shared by every instance. It then runs triggerIndexing either on the single configured
 * database or on every matching database under a directory. triggerIndexing first deletes index
 * entries for records in the QDB, then creates or updates entries for documents in a view.
 * Progress is saved in key files through NotesIncrementalManager as a "timestamp,key" pair, so the
 * next run resumes from there. In multi-database mode, sorted path lists saved between runs let it
 * detect created and deleted databases.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.util.DateUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.NumUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.IndexAgent;
import com.fentario.in2.indexagent.notes.NotesFileGetter;
import com.fentario.in2.indexagent.notes.NotesUserCustomize;
import com.fentario.in2.indexagent.schedule.Schedule;
import com.fentario.in2.indexagent.schedule.TimerTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.DateRange;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntryCollection;

import org.jdom.Element;

public class NotesCORBATriggerIndexer extends Indexer {

	/**
	 * Tag under DOCUMENT whose entries become listUserCustom and drive the custom classes run on
	 * insert and delete.
	 */
	private static final String USER_CUSTOM_TAG = "USER_CUSTOM";

	/**
	 * Told by finalSchedule that the run ended; this happens after the finally block has reset the
	 * task status.
	 */
	private Schedule schedule;

	private Element root;

	/**
	 * Tags under NOTES_CORBA_CONNECTION (HOST, USER, PWD, DBNAME, VIEWNAME, DOWNLOADDIR, QDBNAME,
	 * QVIEWNAME). openFileSession reads it on every run, and the constructor reads it for the view
	 * names.
	 */
	private Hashtable t_corbaConnection;

	/**
	 * Replaced by every openFileSession call on any instance, so all instances and getFileGetter
	 * callers see the getter of the most recent run.
	 */
	private static NotesFileGetter notesFileGetter;

	/**
	 * FUNCTION text, handed to the NotesIndexerUtil file setters while a document is built.
	 */
	private String indexFunction;

	/**
	 * The DELETE entry is the Notes selection formula used to search the QDB; a DBPATH_FIELD
	 * clause may be appended to it per database.
	 */
	private Hashtable formula;

	/**
	 * Shadows the inherited indexName: this one comes from INDEX_NAME and is the target of every
	 * delete and insert. The inherited one comes from TABLE_MAPPING/INDEX_NAME and appears only in
	 * the STATISTICS log lines.
	 */
	private String indexName;

	/**
	 * Holds DB_NUMBER, QDB_NUMBER and DB_DIRECTORY; the value "MULTIPLE" (any case) switches to
	 * per-directory scanning or to each database being its own QDB.
	 */
	private Hashtable indexMode;

	/**
	 * Set at the start of each run from the getter; it creates DateTime values and decides whether
	 * the session is closed in finally.
	 */
	private Session session;

	/**
	 * Overwritten by every insert or delete that runs custom classes, so runIndexing finalizes
	 * only the instances from the last such call.
	 */
	private NotesUserCustomize[] customs;

	/**
	 * size() is called on it without a null check, both here and in the indexing paths.
	 */
	private LinkedList listUserCustom;

	/**
	 * Name of the view indexed for create/update; when it is empty, or the view is not found, that
	 * whole phase is skipped.
	 */
	private String viewName;

	/**
	 * When it is empty, or the QDB is a different database from the one indexed, deletes use the
	 * DELETE formula; otherwise this QDB view is read incrementally.
	 */
	private String QviewName;

	public NotesCORBATriggerIndexer(Element root, String xmlFileName,
			Schedule schedule) throws Exception {

		this.root = root;
		this.schedule = schedule;
		this.xmlFileName = xmlFileName;

		super.indexName = XMLUtil.getSingleText(root, "TABLE_MAPPING",
				"INDEX_NAME");
		this.functionName = XMLUtil.getSingleText(root, "FUNCTION");
		this.scheduleType = XMLUtil.getSingleText(root, "SCHEDULE", "TYPE");
		this.startDate = XMLUtil.getSingleText(root, "SCHEDULE", "DATE");
		this.startTime = XMLUtil.getSingleText(root, "SCHEDULE", "TIME");
		this.periodTime = XMLUtil.getSingleText(root, "SCHEDULE", "PERIOD");

		// Each instance starts idle; runIndexing sets this back to waiting in its finally block.
		this.currentStatus = TASK_STATUS_WAIT;

		this.t_corbaConnection = XMLUtil.getTagTable(root,
				"NOTES_CORBA_CONNECTION");

		this.indexFunction = XMLUtil.getSingleText(root, "FUNCTION");

		this.formula = XMLUtil.getTagTable(root, "FORMULA");

		if (formula == null) {

			throw new Exception("error in FORMULA");
		}

		this.indexName = XMLUtil.getSingleText(root, "INDEX_NAME");

		if (this.indexName == null) {

			throw new Exception("error in INDEX_NAME");
		}

		this.indexMode = XMLUtil.getTagTable(root, "INDEX_MODE");

		if (this.indexMode == null) {

			throw new Exception("error in INDEX_MODE");
		}

		listUserCustom = XMLUtil.getListOfTable(root, "DOCUMENT",
				USER_CUSTOM_TAG);

		this.viewName = (String) this.t_corbaConnection.get("VIEWNAME");
		this.QviewName = (String) this.t_corbaConnection.get("QVIEWNAME");
	}

	/**
	 * Builds a new getter from the connection strings; a missing tag is passed on as null.
	 * runIndexing calls this first on every run.
	 */
	public void openFileSession() throws Exception {

		String host = (String) t_corbaConnection.get("HOST");
		String user = (String) t_corbaConnection.get("USER");
		String pwd = (String) t_corbaConnection.get("PWD");

		String dbname = (String) t_corbaConnection.get("DBNAME");
		String viewname = (String) t_corbaConnection.get("VIEWNAME");
		String downloaddir = (String) t_corbaConnection.get("DOWNLOADDIR");

		String qdbname = (String) t_corbaConnection.get("QDBNAME");
		String qviewname = (String) t_corbaConnection.get("QVIEWNAME");

		notesFileGetter = new NotesFileGetter(host, user, pwd, dbname,
				viewname, downloaddir, qdbname, qviewname);
	}

	/**
	 * Returns null until some instance has run openFileSession.
	 */
	public static NotesFileGetter getFileGetter() {

		return notesFileGetter;
	}

	/**
	 * Everything inside is caught and logged; nothing propagates to the scheduler. finally always
	 * closes the session if one was obtained and marks the task idle, and only after that is the
	 * schedule finalized.
	 */
	@Override
	public void runIndexing() {

		Database db = null;
		Database Qdb = null;

		LogUtil.log(LogUtil.STATUS, "start : NotesCORBATriggerIndexer - "
				+ this.xmlFileName);

		try {

			// Must run before getSession, because the session belongs to the getter this call
			// creates.
			this.openFileSession();
			this.session = notesFileGetter.getSession();

			String server = notesFileGetter.getServer();
			// The upper-cased server name selects the server-wide contents file listing every path
			// indexed on that server.
			String serverName = notesFileGetter.getServerName().toUpperCase();

			ArrayList allDBArrayList = new ArrayList();
			File allDBContentsFIle = NotesIncrementalManager
					.getMultiDBContentsFIle(serverName);

			if (allDBContentsFIle.exists()) {

				// Starts from the saved server-wide list; entries for the scanned directory are
				// replaced below, and the result is written back at the end.
				allDBArrayList = FileUtil.File2ArrayList(allDBContentsFIle);
			}

			// DB_NUMBER must be present: equalsIgnoreCase on null throws, and the outer catch then
			// logs it and skips all indexing.
			String dbNumber = (String) this.indexMode.get("DB_NUMBER");
			String QdbNumber = (String) this.indexMode.get("QDB_NUMBER");

			if (dbNumber.equalsIgnoreCase("MULTIPLE")) {

				// indexMode 옵션에 따라 multiple db indexing을 수행함. 

				//	indexing할 디렉토리와 contents file의 suffix 정보
				String dbDir = (String) this.indexMode.get("DB_DIRECTORY");

				// Turns DB_DIRECTORY into a file-key form, for example "mail/dept" becomes
				// "MAIL_DEPT", which names this directory's contents file.
				String dbDir_slash = StrUtil.doReplace(dbDir, "\\", "/");
				String dbDir_underBar = StrUtil.doReplace(dbDir_slash, "/", "_")
						.toUpperCase().trim();

				// EXCLUDE is read from the first DB_DIRECTORY element only; get(0) throws if
				// INDEX_MODE has no such child.
				List l_dbDir = root.getChild("INDEX_MODE").getChildren(
						"DB_DIRECTORY");
				Element e_dbDir = (Element) l_dbDir.get(0);
				String excludeDbs = e_dbDir.getAttributeValue("EXCLUDE");

				try {

					LogUtil.log(LogUtil.STATUS,
							"*** start : Multi-Databases navigate... ***");

					// 	db directory manager 						
					DbDirectory dir = this.session.getDbDirectory(null);
					// Walks every database on the server; only those whose path contains dbDir are
					// indexed.
					db = dir.getFirstDatabase(DbDirectory.DATABASE);

					String fileContents = "";
					ArrayList oldMultiDBArrayList = new ArrayList();

					// Paths saved by the previous run for this directory; comparing them with this
					// scan finds created and deleted databases.
					File oldMultiDBContentsFIle = NotesIncrementalManager
							.getMultiDBContentsFIle(dbDir_underBar);

					if (oldMultiDBContentsFIle.exists()) {

						oldMultiDBArrayList = FileUtil
								.File2ArrayList(oldMultiDBContentsFIle);
					}

					ArrayList newMultiDBArrayList = new ArrayList();

					int dbCount = 0;
					int cCount = 0;
					int dCount = 0;

					LogUtil.log(LogUtil.STATUS, "There is(are) "
							+ oldMultiDBArrayList.size()
							+ " database(s) before navigated in \"" + dbDir
							+ "\" directory on server \"" + server + "\".\n");

					// Iteration moves on through dir.getNextDatabase, so reassigning db inside the
					// body does not change which database comes next.
					while (db != null) {

						// The lowercase, forward-slash path is the identity compared across runs
						// and stored in the contents files.
						String dbFilePath = StrUtil.doReplace(
								db.getFilePath(), "\\", "/").toLowerCase()
								.trim();
						String dbFileName = db.getFileName().toLowerCase()
								.trim();
						String dbFileName_Short = StrUtil.doReplace(
								dbFileName, ".nsf", "").toLowerCase().trim();
						boolean isCreatedDB = false;

						// A plain substring test against the normalized path. DB_DIRECTORY
						// therefore matches only when written in lowercase with forward slashes,
						// and it matches that text anywhere in the path.
						if (dbFilePath.indexOf(dbDir) != -1) {

							boolean isExcludedDB = false;

							// 	excludeDbs가 유효한 경우 exclude db를 설정
							//  ; 로 구분 (filename or short filename)

							if (!StrUtil.getString(excludeDbs).equalsIgnoreCase(
									"")) {

								String[] excludeDbArray = StrUtil.tokenize(
										excludeDbs, ";");

								for (int x = 0; x < excludeDbArray.length; x++) {

									if (dbFileName
											.equalsIgnoreCase(excludeDbArray[x])
											|| dbFileName_Short
													.equalsIgnoreCase(excludeDbArray[x])) {

										isExcludedDB = true;

										break;
									}
								}
							}

							// exclude db는 indexing에서 제외
							if (!isExcludedDB) {

								// A path absent from the last run's list counts as new, and
								// triggerIndexing then reads whole views instead of the range
								// after the saved timestamp.
								if (!oldMultiDBArrayList.contains(dbFilePath)) {

									//	create된 디비 존재하면 cCount를 증가시키고, create db flag 설정									
									cCount++;
									isCreatedDB = true;

									LogUtil.log(LogUtil.STATUS, "["
											+ cCount + "] Created Database! "
											+ dbFilePath);
								}

								LogUtil.log(LogUtil.STATUS, "["
										+ (dbCount + 1) + "] " + dbFilePath);

								//	--> <NOTES_CORBA_CONNECTION> - 설정
								//		<DBNAME> <VIEWNAME> <QDBNAME> <QVIEWNAME> <DOWNLOADDIR>
								//	--> <INDEX_MODE> - 설정 
								//		<DB_NUMBER> <QDB_NUMBER> <DB_DIRECTORY> <EXCLUDE>	

								db = notesFileGetter.getDB(dbFilePath);

								// With QDB_NUMBER "MULTIPLE", each database serves as its own QDB;
								// otherwise the single configured QDB is fetched for every
								// database. QDB_NUMBER must be present once this line is reached.
								if (QdbNumber.equalsIgnoreCase("MULTIPLE")) {

									//  삭제할 데이타는 인덱싱대상 디비와 동일함								
									Qdb = db;
								} else {

									// 삭제DB(QDB) 객체를 획득
									Qdb = notesFileGetter.getQDB();
								}

								// delete indexing 후 create/update indexing 수행
								triggerIndexing(db, Qdb, this.indexName,
										isCreatedDB);

								dbCount++;

								// Collects the paths actually indexed, joined by newlines, to
								// become this directory's new contents file.
								if (StrUtil.getString(fileContents).equals("")) {

									fileContents = dbFilePath;
								} else {

									fileContents += "\n" + dbFilePath;
								}
							}
						}

						db = dir.getNextDatabase();
					}

					// The file is rewritten only when at least one database was indexed. If none
					// matched, the old file is reread below, the new list equals the old one, and
					// no database is treated as deleted.
					if (!StrUtil.getString(fileContents).equals("")) {

						String[] fileContentsArray = StrUtil.tokenize(
								fileContents, "\n");
						NotesIncrementalManager
								.sortStrings(fileContentsArray);
						NotesIncrementalManager.storeMultiDBContents(
								dbDir_underBar, NotesIncrementalManager
										.Array2String(fileContentsArray, "\n"));
					}

					// Removes the previous entries for this directory from the server-wide list;
					// the current ones are added back from the rewritten file.
					if (allDBArrayList.size() > 0
							&& oldMultiDBArrayList.size() > 0) {

						allDBArrayList.removeAll(oldMultiDBArrayList);
					}

					File newMultiDBContentsFIle = NotesIncrementalManager
							.getMultiDBContentsFIle(dbDir_underBar);

					if (newMultiDBContentsFIle.exists()) {

						newMultiDBArrayList = FileUtil
								.File2ArrayList(newMultiDBContentsFIle);
						allDBArrayList.addAll(newMultiDBArrayList);
					}

					//	이전 스캔 리스트를 기준으로 현재 스캔 리스트에 존재하지 않는 경우 삭제처리한다. 
					//  ( path&filename을 unique id로 판단 )

					LogUtil.log(LogUtil.STATUS, "There is(are) " + cCount
							+ " created database(s).");

					// A path in the last run's list but not in this scan is a deleted database:
					// its index entries, QDB records and key file are removed.
					for (int x = 0; x < oldMultiDBArrayList.size(); x++) {

						String oldMultiDBPath = (String) oldMultiDBArrayList
								.get(x);

						if (!newMultiDBArrayList.contains(oldMultiDBPath)) {

							dCount++;

							LogUtil.log(LogUtil.STATUS, "[" + dCount
									+ "] Deleted Database! " + oldMultiDBPath);

							// Builds a backslash and a slash form of the path for the DBPATH_FIELD
							// test, then the key form, for example "mail/a.nsf" becomes "MAIL_A".
							// This relies on the lowercase ".nsf" that the stored paths always
							// contain.
							String dbPath_inverseSlash = StrUtil.doReplace(
									StrUtil.doReplace(oldMultiDBPath, "/",
											"\\\\"), "\\", "\\\\");
							String dbPath_slash = StrUtil.doReplace(
									oldMultiDBPath, "\\", "/");

							String dbPath = StrUtil.doReplace(dbPath_slash,
									"/", "_");

							dbPath = dbPath.substring(0, dbPath.indexOf(".nsf"))
									.toUpperCase().trim();

							// Index documents of a database are found by their IN2_INDEX value,
							// which is the key form of its path.
							String deleteKeyField = "IN2_INDEX";
							String deleteKeyValue = dbPath;

							LogUtil.log(LogUtil.STATUS, "[Delete Document]");
							LogUtil.log(LogUtil.STATUS, "Index Name : "
									+ this.indexName);
							LogUtil.log(LogUtil.STATUS, "Key Field  : "
									+ deleteKeyField);
							LogUtil.log(LogUtil.STATUS, "Key Value  : "
									+ deleteKeyValue + "\n");

							// No server is set on this deleter, unlike deleteFromIndex, which
							// repeats the delete for each configured server.
							IN2StdDeleter deleter = new IN2StdDeleter();
							deleter.setIndex(this.indexName);

							deleter.addQuery(deleteKeyField, deleteKeyValue);

							long deleteCount = deleter.deleteDocument();

							// A negative count signals failure; zero or more is the number of
							// deleted documents.
							if (deleteCount >= 0) {

								LogUtil.log(LogUtil.STATUS, "There is(are) "
										+ deleteCount
										+ " set(s) of indexDoc to be deleted in ["
										+ this.indexName + "].");
							} else {

								LogUtil.log(LogUtil.ERROR, deleter
										.getLastErrorMessage());
							}

							// Runs only with a shared QDB; in "MULTIPLE" mode the QDB was the
							// vanished database itself, so there is nothing to search.
							if (!QdbNumber.equalsIgnoreCase("MULTIPLE")) {

								Qdb = notesFileGetter.getQDB();

								String QdbPath_slash = StrUtil.doReplace(Qdb
										.getFilePath(), "\\", "/");

								// delete document(in Qdb)
								// Qdb를 검색하여 삭제된 디비의 문서를 삭제한다. 

								String deleteFormula = (String) this.formula
										.get("DELETE");

								List l_formula = root.getChild("FORMULA")
										.getChildren("DELETE");
								Element e_formula = (Element) l_formula.get(0);

								String dbpath_field = e_formula
										.getAttributeValue("DBPATH_FIELD");

								if (!StrUtil.getString(dbpath_field)
										.equalsIgnoreCase("")) {

									// Appends a condition that the path field equals either the
									// slash form or the backslash form; a Notes formula comparison
									// with a ":" list matches if any element matches.
									deleteFormula += " & " + dbpath_field
											+ "=\"" + dbPath_slash + "\":\""
											+ dbPath_inverseSlash + "\"";
								}

								DocumentCollection QdocCol = Qdb.search(
										deleteFormula, null, 0);
								long QdocCount = QdocCol.getCount();

								// getNthDocument is 1-based; a failure on one record is logged and
								// the loop continues with the next.
								for (int n = 1; n <= QdocCount; n++) {

									try {

										Document Qdoc = QdocCol
												.getNthDocument(n);

										if (Qdoc != null) {

											notesFileGetter.deleteQDoc(Qdb,
													Qdoc.getUniversalID());
										}
									} catch (Exception e) {

										LogUtil.log(LogUtil.FATAL, LogUtil
												.getTrace(e));
									}
								}

								LogUtil.log(LogUtil.STATUS, "There is(are) "
										+ QdocCount
										+ " set(s) of data to be deleted at "
										+ "\"[" + QdbPath_slash + "]\".");
							}

							// 디비삭제에 따른 key 정보 삭제 
							NotesIncrementalManager.deleteKeyFIle(dbPath);
						}
					}

					LogUtil.log(LogUtil.STATUS, "There is(are) " + dCount
							+ " deleted database(s).");

					LogUtil.log(LogUtil.STATUS, "There is(are) "
							+ newMultiDBArrayList.size()
							+ " database(s) after navigated in \"" + dbDir
							+ "\" directory on server \"" + server + "\".");

					LogUtil.log(LogUtil.STATUS,
							"*** end : Multi-Databases navigate... ***\n");
				} catch (Exception e) {

					// A failure anywhere in the scan is logged, and the server-wide list is still
					// saved below.
					LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
				}
			} else {

				// 	db가 존재하는 경우 db directory매니저 까지 얻지 않고 바로 설정
				db = notesFileGetter.getDB();

				// 삭제DB(QDB) 객체를 획득
				Qdb = notesFileGetter.getQDB();

				this.triggerIndexing(db, Qdb, this.indexName, false);

				String dbFilePath = StrUtil.doReplace(db.getFilePath(), "\\",
						"/").toLowerCase().trim();

				if (!allDBArrayList.contains(dbFilePath)) {

					allDBArrayList.add(dbFilePath);
				}
			}

			// 전체 db list를 정렬하여 파일로 저장한다.

			if (allDBArrayList.size() > 0) {

				String[] allDBArray = StrUtil.list2array(allDBArrayList);
				NotesIncrementalManager.sortStrings(allDBArray);

				FileUtil.ArrayList2File(NotesIncrementalManager
						.Array2List(allDBArray), allDBContentsFIle);
			}

		} catch (Exception e) {

			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		} finally {
			// Closes only when a session was obtained, so a failure inside openFileSession does
			// not lead to a close on a getter without a session.
			if (!StrUtil.getString(this.session).equals("")) {

				notesFileGetter.closeFileSession();
			}

			this.runFlag = false;
			this.currentStatus = TASK_STATUS_WAIT;

			// change schedule status to none.
			Indexer indexer = ((Indexer) TimerTaskManager.taskTable
					.get(this.xmlFileName));

			if (indexer != null) {
				indexer.setCurrentStatus(TASK_STATUS_WAIT);
				indexer.setRecentCompleteTime(System.currentTimeMillis());
			}

			// Removing the entry marks this config as no longer running, so it can be started
			// again.
			TimerTaskManager.runTask.remove(this.xmlFileName);
		}

		try {

			schedule.finalSchedule(this.xmlFileName);

			// finalize USER_CUSTOM instances
			if (this.listUserCustom.size() > 0
					&& !StrUtil.getString(this.customs).equals("")) {

				for (int k = 0; k < this.customs.length; k++) {

					this.customs[k].finalizeInstance();
				}
			}
		} catch (Exception e) {

			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}

	}

	// indexing function
	private void triggerIndexing(Database db, Database Qdb, String indexName,
			boolean isCreatedDB) {

		// Indexes one database in two phases: deletes driven by the QDB, then create/update from
		// the VIEWNAME view. Any exception outside the per-item loops is logged and ends both
		// phases for this database. Per-item exceptions are counted as failures, and the loop goes
		// on.
		try {

			// A path without a lowercase ".nsf" makes substring throw, and the outer catch then
			// skips this database entirely.
			String dbPath_inverseSlash = StrUtil.doReplace(
					StrUtil.doReplace(db.getFilePath(), "/", "\\\\"), "\\",
					"\\\\");
			String dbPath_slash = StrUtil.doReplace(db.getFilePath(), "\\",
					"/");

			String dbPath = StrUtil.doReplace(dbPath_slash, "/", "_");

			dbPath = dbPath.substring(0, dbPath.indexOf(".nsf")).toUpperCase()
					.trim();

			java.util.Date starttime_d = new java.util.Date();

			// to calculate left indexing time
			long l_starttime_d = System.currentTimeMillis();

			long failCount_d = 0;
			long successCount_d = 0;
			long skipCount_d = 0;

			// dkey파일을 기준으로 index 여부를 판단한다. 

			DocumentCollection QdocCol = null;
			long QdocCount = 0;

			Document Qdoc = null;

			String QdbTitle = Qdb.getTitle();
			String dbTitle = db.getTitle();

			// delete document(in Qdb)
			// Qdb를 검색 완료하고 삭제 indexing수행한다. 

			String QdbPath_slash = StrUtil.doReplace(Qdb.getFilePath(), "\\",
					"/");

			List l_formula = this.root.getChild("FORMULA").getChildren(
					"DELETE");
			Element e_formula = (Element) l_formula.get(0);

			String key_field = e_formula.getAttributeValue("KEY_FIELD");
			String dbpath_field = e_formula.getAttributeValue("DBPATH_FIELD");

			String dbRecode_remove = e_formula
					.getAttributeValue("DB_RECORD_REMOVE");

			// A missing DB_RECORD_REMOVE defaults to "true"; Boolean.valueOf gives false for any
			// value other than "true" in any case.
			if (StrUtil.getString(dbRecode_remove).equals("")) {

				dbRecode_remove = "true";
			}

			boolean isDBRecode_remove = Boolean.valueOf(
					dbRecode_remove.trim().toLowerCase()).booleanValue();

			// QDB가 인덱싱 대상 DB와 다르거나 QVIEWNAME이 없으면 DELETE formula로 QDB를 검색한다.

			if (!dbPath_slash.equalsIgnoreCase(QdbPath_slash)
					|| StrUtil.getString(this.QviewName).equals("")) {

				String deleteFormula = (String) this.formula.get("DELETE");

				if (!StrUtil.getString(dbpath_field).equalsIgnoreCase("")) {

					// For example, with DBPATH_FIELD "DBPath" and path "mail/a.nsf", this appends:
					// & DBPath="mail/a.nsf":"<backslash form>".
					deleteFormula += " & " + dbpath_field + "=" + "\""
							+ dbPath_slash + "\"" + ":" + "\""
							+ dbPath_inverseSlash + "\"";
				}

				// A null cutoff with 0 as the maximum returns every matching document; a record is
				// matched again on later runs until it is removed.
				QdocCol = Qdb.search(deleteFormula, null, 0);
				QdocCount = QdocCol.getCount();

				LogUtil.log(LogUtil.STATUS,
						"------------------------------------------------------------------");
				LogUtil.log(LogUtil.STATUS, "Delete Task - " + QdbTitle);
				LogUtil.log(LogUtil.STATUS,
						"------------------------------------------------------------------");
				LogUtil.log(LogUtil.STATUS, "There is(are) " + QdocCount
						+ " set(s) of data to be deleted at " + "\"["
						+ QdbPath_slash + "]\".");

				// delete indexing for qdb
				for (int n = 1; n <= QdocCount; n++) {

					try {

						Qdoc = QdocCol.getNthDocument(n);

						String key_val = "";

						// The key is KEY_FIELD's value if that attribute is set, otherwise the
						// document UNID. Its comma-separated parts pair by position with the key
						// fields; fewer parts than key fields makes deleteFromIndex throw, and the
						// item counts as a failure.
						if (!StrUtil.getString(key_field).equalsIgnoreCase("")) {

							key_val = Qdoc.getItemValueString(key_field).trim();
						} else {

							key_val = Qdoc.getUniversalID();
						}

						String[] keyValueArray = StrUtil.tokenize(key_val, ",");

						// The field lists are reread from config for every record; a missing list
						// throws and counts as a failure for that record only.
						LinkedList listField = XMLUtil.getListOfTable(
								this.root, "DOCUMENT", "FIELD");

						if (listField == null) {

							throw new Exception("error in DOCUMENT-FIELD");
						}

						LinkedList listFieldEx = XMLUtil.getListOfTable(
								this.root, "DOCUMENT", "FIELD_EX");

						if (listFieldEx == null) {

							throw new Exception("error in DOCUMENT-FIELD_EX");
						}

						boolean workResult = false;

						LogUtil.log(LogUtil.STATUS,
								"------------------------------------------------------------------");
						LogUtil.log(LogUtil.STATUS, "Index Task - "
								+ QdbPath_slash);
						LogUtil.log(LogUtil.STATUS,
								"------------------------------------------------------------------");

						String[] keyFieldArray = NotesIndexerUtil
								.getKeyFieldArray(listField, listFieldEx);

						LogUtil.log(LogUtil.STATUS, "[Delete Document]");

						LogUtil.log(LogUtil.STATUS, "Index Name : "
								+ indexName);
						LogUtil.log(LogUtil.STATUS, "Key Field  : "
								+ StrUtil.mergeStr(keyFieldArray));
						LogUtil.log(LogUtil.STATUS, "Key Value  : " + key_val);

						workResult = deleteFromIndex(indexName, null,
								keyFieldArray, keyValueArray);

						// The QDB record is removed only after the index delete succeeded. With
						// removal enabled, a failed record stays and is found again by the next
						// run's search.
						if (workResult) {

							// isDBRecode_remove인 경우 QDB의 레코드를 실제로 삭제한다.

							if (isDBRecode_remove) {

								LogUtil.log(LogUtil.STATUS,
										"[Delete Record from "
												+ QdbPath_slash + "]");

								notesFileGetter.deleteQDoc(Qdb, Qdoc
										.getUniversalID());
							} else {

								LogUtil.log(LogUtil.STATUS,
										"[Not Delete Record from "
												+ QdbPath_slash + "]");
							}

							// check USER_CUSTOM

							deleteFromDOR_INDEX(keyFieldArray, keyValueArray,
									this.listUserCustom,
									dbPath_slash);

							LogUtil.log(LogUtil.STATUS, "STATISTICS | DELETE "
									+ super.indexName);
						}

						LogUtil.log(LogUtil.STATUS,
								"------------------------------------------------------------------");
						LogUtil.log(LogUtil.STATUS,
								"One Set of Delete Task has Completed! - "
										+ QdbTitle);
						LogUtil.log(LogUtil.STATUS,
								"------------------------------------------------------------------");
						LogUtil.log(LogUtil.STATUS, "");

						String leftTime = NumUtil.calcLeftTime("",
								l_starttime_d, n, QdocCount);

						LogUtil.log(LogUtil.STATUS, indexName + " : "
								+ key_val + " " + leftTime);

						// Counts every record that finished without an exception, including those
						// whose index delete reported failure.
						successCount_d++;
					} catch (Exception e) {

						LogUtil.log(LogUtil.STATUS, "STATISTICS | FAIL "
								+ super.indexName);
						LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));

						failCount_d++;
					}
				}
			} else {

				LogUtil.log(LogUtil.INFO,
						"Checking... \".dkey\" file for only DELETE indexing...");

				View Qview = notesFileGetter.getQView(Qdb);

				if (StrUtil.getString(Qview).equals("")) {

					throw new Exception(
							"Check <NOTES_CORBA_CONNECTION> for only DELETE indexing...\n"
									+ "==> incorrect <QVIEWNAME>");
				} else {

					ViewEntryCollection QviewEntryCollection = null;

					String QdbPath = StrUtil.doReplace(QdbPath_slash, "/", "_");
					QdbPath = QdbPath.substring(0, QdbPath.indexOf(".nsf"))
							.toUpperCase().trim();

					// The dkey file is per QDB, QDB view and index, for example "QUEUE_Q_DEL_IDX"
					// for queue/q.nsf, view "Del" and index "idx".
					String dkeyFileName = QdbPath
							+ "_"
							+ this.QviewName.toUpperCase().trim()
							+ "_"
							+ indexName.toUpperCase()
									.trim();

					DateTime cutOffDateTime = null;
					java.util.Date lastModifiedDateFromDelKeyFile = null;
					java.util.Date lastModifiedDate = null;
					DateTime curLastModifiedDateTime = null;
					DateTime viewLastModifiedDateTime = null;

					// The key file holds "yyyy-MM-dd HH:mm:ss,key" (written below): the last
					// modified time and the key of the last record handled.
					String[] keysArrayFromDelKeyFile = new String[2];
					String keysFromDelKeyFile = NotesIncrementalManager
							.loadDelParam(dkeyFileName);
					String lastModifiedDateString = "";
					if (!StrUtil.getString(keysFromDelKeyFile).equals("")) {

						keysArrayFromDelKeyFile = StrUtil.tokenize(
								keysFromDelKeyFile, ",");

						if (keysArrayFromDelKeyFile.length > 0) {

							lastModifiedDateString = keysArrayFromDelKeyFile[0];
						}
					}

					if (!StrUtil.getString(lastModifiedDateString).equals("")) {

						cutOffDateTime = this.session
								.createDateTime(lastModifiedDateString);
						lastModifiedDateFromDelKeyFile = cutOffDateTime
								.toJavaDate();
					}

					// The upper bound is the last view document's modified time, or the run start
					// if the view is empty. A DateRange key matches against the view's first
					// sorted column, so the view should be sorted by modification time.
					if (notesFileGetter.getRowCount(Qview) == 0) {

						viewLastModifiedDateTime = this.session
								.createDateTime(starttime_d);
					} else {

						viewLastModifiedDateTime = Qview.getLastDocument()
								.getLastModified();
					}

					// A new database, or no saved timestamp, means reading every entry; otherwise
					// only entries from the saved time up to the bound.
					if (isCreatedDB
							|| StrUtil.getString(lastModifiedDateFromDelKeyFile)
									.equals("")) {

						QviewEntryCollection = Qview.getAllEntries();
					} else {

						DateRange dateRange = this.session.createDateRange(
								cutOffDateTime, viewLastModifiedDateTime);
						QviewEntryCollection = Qview.getAllEntriesByKey(dateRange);
					}

					QdocCount = QviewEntryCollection.getCount();

					boolean isNextDeletedDoc = false;
					boolean isFailed_d = false;
					String noteUNIDFromDelKeyFile = "";
					// The resume key is used only when the file split into exactly two parts; a
					// key containing a comma disables the key match.
					if (keysArrayFromDelKeyFile.length == 2)
						noteUNIDFromDelKeyFile = keysArrayFromDelKeyFile[1];

					LogUtil
							.log(
									LogUtil.STATUS,
									"------------------------------------------------------------------");
					LogUtil.log(LogUtil.STATUS, "Delete Task - " + QdbTitle
							+ "[" + this.QviewName + "]");
					LogUtil
							.log(
									LogUtil.STATUS,
									"------------------------------------------------------------------");
					LogUtil.log(LogUtil.STATUS, "There is(are) " + QdocCount
							+ " count(s) of data to be deleted at " + "\""
							+ QdbPath_slash + "." + this.QviewName + "\".\n");

					// Only this loop stops early when runFlag is cleared.
					for (int n = 1; n <= QdocCount && this.runFlag; n++) {

						try {
							try {
								Qdoc = QviewEntryCollection.getNthEntry(n)
										.getDocument();
							} catch (NotesException ne) {
								LogUtil.log(LogUtil.STATUS, indexName + " : " + "QViewEntry not found "
										+ NumUtil.calcLeftTime ("", l_starttime_d, n, QdocCount));
								successCount_d++;
								continue;
							}
							curLastModifiedDateTime = Qdoc.getLastModified();

							String key_val = "";
							if (!StrUtil.getString(key_field).equalsIgnoreCase(
									"")) {

								key_val = Qdoc.getItemValueString(key_field)
										.trim();
							} else {

								key_val = Qdoc.getUniversalID();
							}

							String[] keyValueArray = StrUtil.tokenize(
									key_val, ",");

							// The range includes the saved second, so records at exactly that time
							// reappear. With saved "T,K" and records A, K, B all at T: A is
							// skipped, K is skipped and sets the flag, B is processed. If K never
							// appears, every record at T is skipped.
							if (!StrUtil.getString(noteUNIDFromDelKeyFile).equals("") 
									&& !StrUtil.getString(cutOffDateTime).equals("") 
									&& cutOffDateTime.timeDifference(curLastModifiedDateTime) == 0
									&& isNextDeletedDoc == false) {

								if (noteUNIDFromDelKeyFile
										.equalsIgnoreCase(key_val)) {

									// 정상적으로 작업된 키의 next record부터 수행함...
									isNextDeletedDoc = true;
								}
								skipCount_d++;

								LogUtil.log(LogUtil.STATUS, "["
										+ skipCount_d
										+ "] "
										+ DateUtil
												.getDateTimeString(
														curLastModifiedDateTime
																.toJavaDate(),
														"yyyy-MM-dd HH:mm:ss")
										+ "," + key_val
										+ " skipped because of duplicated lastModified!");
							} else if (viewLastModifiedDateTime
									.timeDifference(curLastModifiedDateTime) < 0) {

								skipCount_d++;

								LogUtil.log(LogUtil.STATUS, "["
										+ skipCount_d
										+ "] "
										+ DateUtil
												.getDateTimeString(
														curLastModifiedDateTime
																.toJavaDate(),
														"yyyy-MM-dd HH:mm:ss")
										+ "," + key_val
										+ " skipped because of update on the way delete_indexing!");
							} else {

								LinkedList listField = XMLUtil
										.getListOfTable(this.root, "DOCUMENT",
												"FIELD");
								if (listField == null) {
									throw new Exception(
											"error in DOCUMENT-FIELD");
								}

								LinkedList listFieldEx = XMLUtil
										.getListOfTable(this.root, "DOCUMENT",
												"FIELD_EX");
								if (listFieldEx == null) {
									throw new Exception(
											"error in DOCUMENT-FIELD_EX");
								}

								boolean workResult = false;

								LogUtil
										.log(
												LogUtil.STATUS,
												"------------------------------------------------------------------");
								LogUtil.log(LogUtil.STATUS, "Index Task - "
										+ QdbPath_slash + "." + this.QviewName);
								LogUtil
										.log(
												LogUtil.STATUS,
												"------------------------------------------------------------------");

								String[] keyFieldArray = NotesIndexerUtil
										.getKeyFieldArray(listField,
												listFieldEx);

								LogUtil.log(LogUtil.STATUS,
										"[Delete Document]");

								LogUtil.log(LogUtil.STATUS, "Index Name : "
										+ indexName);
								LogUtil.log(LogUtil.STATUS, "Key Field  : "
										+ StrUtil.mergeStr(keyFieldArray));
								LogUtil.log(LogUtil.STATUS, "Key Value  : "
										+ key_val);

								workResult = deleteFromIndex(indexName, null,
										keyFieldArray, keyValueArray);
								// Once any record fails, the flag stays set and the dkey file is
								// not advanced for the rest of the run, so the next run resumes
								// before the first failure.
								isFailed_d = isFailed_d || !workResult;

								if (workResult) {

									lastModifiedDate = NotesIncrementalManager
											.getLastModifiedDate(
													curLastModifiedDateTime, n);
									if (!isFailed_d)
										NotesIncrementalManager.storeDelParam(
											dkeyFileName, DateUtil
													.getDateTimeString(
															lastModifiedDate,
															"yyyy-MM-dd HH:mm:ss")
													+ "," + key_val);

									// isDBRecode_remove인 경우 QDB의 레코드를 실제로 삭제한다.

									if (isDBRecode_remove) {

										LogUtil.log(LogUtil.STATUS,
												"[Delete Record from "
														+ QdbPath_slash + "."
														+ this.QviewName + "]");
										notesFileGetter.deleteQDoc(Qdb, Qdoc
												.getUniversalID());
									} else {

										LogUtil
												.log(
														LogUtil.STATUS,
														"[Not Delete Record from "
																+ QdbPath_slash
																+ "."
																+ this.QviewName
																+ "]");
									}

									// check USER_CUSTOM

									if (this.listUserCustom.size() > 0) {

										// The first branch calls deleteFromDOR_INDEX without this
										// test, which is harmless because that method checks the
										// list size itself.
										deleteFromDOR_INDEX(keyFieldArray,
												keyValueArray,
												this.listUserCustom,
												dbPath_slash);
									}

									LogUtil.log(LogUtil.STATUS,
											"STATISTICS | DELETE "
													+ super.indexName);
								}

								LogUtil
										.log(
												LogUtil.STATUS,
												"------------------------------------------------------------------");
								LogUtil.log(LogUtil.STATUS,
										"One Set of Delete Task has Completed! - "
												+ QdbTitle + "["
												+ this.QviewName + "]");
								LogUtil
										.log(
												LogUtil.STATUS,
												"------------------------------------------------------------------");
								LogUtil.log(LogUtil.STATUS, "");

								String leftTime = NumUtil.calcLeftTime("",
										l_starttime_d, n, QdocCount);

								LogUtil.log(LogUtil.STATUS, indexName + " : "
										+ key_val + " " + leftTime);

								successCount_d++;
							}
						} catch (Exception e) {

							LogUtil.log(LogUtil.STATUS, "STATISTICS | FAIL "
									+ super.indexName);
							LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));

							failCount_d++;
							isFailed_d = true;
						}
					}
				}
			}

			// delete completed at log

			java.util.Date endtime_d = new java.util.Date();
			long difftime_d = (endtime_d.getTime() - starttime_d.getTime());

			String diffstring_d = DateUtil.getHHmmss(difftime_d);

			LogUtil.log(LogUtil.STATUS, "");
			LogUtil.log(LogUtil.STATUS, "----------------------------------");
			LogUtil.log(LogUtil.STATUS, "Complete Delete Task!");
			LogUtil.log(LogUtil.STATUS, "----------------------------------");
			LogUtil.log(LogUtil.STATUS, "QDB Title     : " + QdbTitle);
			LogUtil.log(LogUtil.STATUS, "QDB Path      : " + QdbPath_slash);
			LogUtil.log(LogUtil.STATUS, "Index Name    : " + indexName);
			LogUtil.log(LogUtil.STATUS, "Total Count   : " + QdocCount);
			LogUtil.log(LogUtil.STATUS, "Success Count : " + successCount_d);
			// Skip Count appears only when QVIEWNAME is set; the formula path never skips.
			if (!StrUtil.getString(this.QviewName).equals(""))
				LogUtil.log(LogUtil.STATUS, "Skip Count    : " + skipCount_d);
			LogUtil.log(LogUtil.STATUS, "Fail Count    : " + failCount_d);
			LogUtil.log(LogUtil.STATUS, "Index Time    : " + diffstring_d);
			LogUtil.log(LogUtil.STATUS, "");

			// Create/update runs after the delete phase even if deletes failed.
			View view = notesFileGetter.getView(db);

			if (StrUtil.getString(this.viewName).equals("")
					|| StrUtil.getString(view).equals("")) {

				LogUtil.log(LogUtil.INFO,
						"Check <NOTES_CORBA_CONNECTION> for CREATE/UPDATE indexing...");
				LogUtil
						.log(LogUtil.INFO,
								"==> Nothing/Empty/incorrect <VIEWNAME>");

				LogUtil.log(LogUtil.INFO, "");
			} else {

				java.util.Date starttime_cu = new java.util.Date();

				// to calculate left indexing time
				long l_starttime_cu = System.currentTimeMillis();

				long failCount_cu = 0;
				long successCount_cu = 0;
				long docCount = 0;
				long skipCount_cu = 0;

				ViewEntryCollection viewEntryCollection = null;

				Document doc = null;

				// The nkey file is per database and view only, for example "MAIL_A_ALL", unlike
				// the dkey file, which also includes the index name.
				String nkeyFileName = dbPath + "_"
						+ this.viewName.toUpperCase().trim();

				DateTime cutOffDateTime = null;
				java.util.Date lastModifiedDateFromKeyFile = null;
				java.util.Date lastModifiedDate = null;
				DateTime curLastModifiedDateTime = null;
				DateTime viewLastModifiedDateTime = null;

				String[] keysArrayFromKeyFile = new String[2];
				String keysFromKeyFile = NotesIncrementalManager
						.loadParam(nkeyFileName);
				String lastModifiedDateString = "";
				if (!StrUtil.getString(keysFromKeyFile).equals("")) {

					keysArrayFromKeyFile = StrUtil.tokenize(keysFromKeyFile,
							",");
					if (keysArrayFromKeyFile.length > 0) {

						lastModifiedDateString = keysArrayFromKeyFile[0];
					}
				}

				if (!StrUtil.getString(lastModifiedDateString).equals("")) {

					cutOffDateTime = this.session
							.createDateTime(lastModifiedDateString);
					lastModifiedDateFromKeyFile = cutOffDateTime.toJavaDate();
				}

				// view가 비어 있으면 시작 시각을 기준 시각으로 사용한다.

				if (notesFileGetter.getRowCount(view) == 0) {

					viewLastModifiedDateTime = this.session
							.createDateTime(starttime_cu);
				} else {

					viewLastModifiedDateTime = view.getLastDocument()
							.getLastModified();
				}

				// Same full-or-ranged choice as the delete phase, using the nkey file's timestamp.
				if (isCreatedDB
						|| StrUtil.getString(lastModifiedDateFromKeyFile)
								.equals("")) {

					viewEntryCollection = view
							.getAllEntries();
				} else {

					DateRange dateRange = this.session
							.createDateRange(cutOffDateTime,
									viewLastModifiedDateTime);
					viewEntryCollection = view
							.getAllEntriesByKey(dateRange);
				}

				docCount = viewEntryCollection.getCount();


				boolean isNextIndexedDoc = false;
				boolean isFailed_cu = false;
				String noteUNIDFromKeyFile = "";
				if (keysArrayFromKeyFile.length == 2)
					noteUNIDFromKeyFile = keysArrayFromKeyFile[1];

				LogUtil.log(LogUtil.STATUS,
						"-----------------------------");
				LogUtil.log(LogUtil.STATUS, "CreateUpdate Task - "
						+ dbTitle);
				LogUtil.log(LogUtil.STATUS,
						"-----------------------------");
				LogUtil.log(LogUtil.STATUS, "There is(are) "
						+ docCount
						+ " count(s) of data to be indexed at " + "\""
						+ dbPath_slash + "." + this.viewName + "\".\n");

				for (int n = 1; n <= docCount; n++) {

					try {
						try {
							doc = viewEntryCollection.getNthEntry(n)
									.getDocument();
						} catch (NotesException ne) {
							LogUtil.log(LogUtil.STATUS, indexName + " : " + "ViewEntry not found "
									+ NumUtil.calcLeftTime("", l_starttime_cu, n, docCount));
							successCount_cu++;
							continue;
						}
						curLastModifiedDateTime = doc.getLastModified();

						// Here the key is always the UNID, giving a single value, so this pairs by
						// position with a single key field from getKeyFieldArray.
						String key_val = doc.getUniversalID();

						String[] keyValueArray = StrUtil.tokenize(key_val,
								",");

						// Same resume rule as the delete phase: records at the saved second are
						// skipped up to and including the saved UNID.
						if (!StrUtil.getString(noteUNIDFromKeyFile).equals("") && !StrUtil.getString(cutOffDateTime).equals("") 
								&& cutOffDateTime.timeDifference(curLastModifiedDateTime) == 0
								&& isNextIndexedDoc == false) {

							if (noteUNIDFromKeyFile.equalsIgnoreCase(key_val)) {

								// 정상적으로 작업된 키의 next record부터 수행함...
								isNextIndexedDoc = true;
							}

							skipCount_cu++;

							LogUtil
									.log(
											LogUtil.STATUS,
											"["
													+ skipCount_cu
													+ "] "
													+ DateUtil
															.getDateTimeString(
																	curLastModifiedDateTime
																			.toJavaDate(),
																	"yyyy-MM-dd HH:mm:ss")
													+ ","
													+ key_val
													+ " skipped because of duplicated lastModified!");
						} else if (viewLastModifiedDateTime
								.timeDifference(curLastModifiedDateTime) < 0) {

							skipCount_cu++;

							LogUtil
									.log(
											LogUtil.STATUS,
											"["
													+ skipCount_cu
													+ "] "
													+ DateUtil
															.getDateTimeString(
																	curLastModifiedDateTime
																			.toJavaDate(),
																	"yyyy-MM-dd HH:mm:ss")
													+ ","
													+ key_val
													+ " skipped because of update on the way indexing!");
						} else {

							LinkedList listField = XMLUtil.getListOfTable(
									this.root, "DOCUMENT", "FIELD");
							LinkedList listFieldEx = XMLUtil.getListOfTable(
									this.root, "DOCUMENT", "FIELD_EX");
							LinkedList listFile = XMLUtil.getListOfTable(
									this.root, "DOCUMENT", "NOTES_FILE");
							LinkedList listFileTMS = XMLUtil.getListOfTable(
									this.root, "DOCUMENT", "NOTES_FILE_TMS");
							LinkedList listTextTMS = XMLUtil.getListOfTable(
									this.root, "DOCUMENT", "NOTES_TEXT_TMS");
							LinkedList listFileAttach = XMLUtil
									.getListOfTable(this.root, "DOCUMENT",
											"NOTES_FILE_ATTACHED");

							// Only the FIELD list is checked; the other lists may be null when
							// passed on.
							if (listField == null) {

								throw new Exception("error in DOCUMENT-FIELD");
							}

							// 1. Create ix

							boolean workResult = false;

							LogUtil.log(LogUtil.STATUS, "");
							LogUtil
									.log(
											LogUtil.STATUS,
											"------------------------------------------------------------------");
							LogUtil.log(LogUtil.STATUS,
									"Index Task - " + dbPath_slash);
							LogUtil
									.log(
											LogUtil.STATUS,
											"------------------------------------------------------------------");

							// 1-1. delete index

							String[] keyFieldArray = NotesIndexerUtil
									.getKeyFieldArray(listField, listFieldEx);

							LogUtil.log(LogUtil.STATUS,
									"[CreateUpdate Document]");

							LogUtil.log(LogUtil.STATUS, "Index Name : "
									+ indexName);
							LogUtil.log(LogUtil.STATUS, "Key Field  : "
									+ StrUtil.mergeStr(keyFieldArray));
							LogUtil.log(LogUtil.STATUS, "Key Value  : "
									+ key_val);

							// Removes the old entry first so an updated document replaces it; the
							// result is ignored, and the insert goes ahead either way.
							deleteFromIndex(indexName, listField,
									keyFieldArray, keyValueArray);

							// 1-2. update index

							workResult = insertToIndex(doc, indexName, listField, listFieldEx,
									listFile, listFileTMS, listTextTMS,
									listFileAttach, this.listUserCustom);
							isFailed_cu = isFailed_cu || !workResult;

							if (workResult) {

								lastModifiedDate = NotesIncrementalManager
										.getLastModifiedDate(
												curLastModifiedDateTime, n);
								// The nkey file advances only while this run has had no failure,
								// so a failed document is retried on the next run.
								if (!isFailed_cu)
									NotesIncrementalManager.storeParam(
										nkeyFileName, DateUtil
												.getDateTimeString(
														lastModifiedDate,
														"yyyy-MM-dd HH:mm:ss")
												+ "," + key_val);

								// 1-3. file separate delete 

								try {

									// Removes the files downloaded for this document; a failure
									// here is logged and does not fail the document.
									notesFileGetter.deleteFiles();
								} catch (Exception e) {

									LogUtil.log(LogUtil.FATAL, LogUtil
											.getTrace(e));
								}

								LogUtil.log(LogUtil.STATUS,
										"STATISTICS | UPDATE "
												+ super.indexName);
							}

							LogUtil
									.log(
											LogUtil.STATUS,
											"------------------------------------------------------------------");
							LogUtil
									.log(
											LogUtil.STATUS,
											"One Set of CreateUpdate Task has Completed! - "
													+ dbTitle);
							LogUtil
									.log(
											LogUtil.STATUS,
											"------------------------------------------------------------------");

							String leftTime = NumUtil.calcLeftTime("",
									l_starttime_cu, n, docCount);

							LogUtil.log(LogUtil.STATUS, indexName + " : "
									+ key_val + " " + leftTime);

							successCount_cu++;
						}
					} catch (Exception e) {

						LogUtil.log(LogUtil.STATUS, "STATISTICS | FAIL "
								+ super.indexName);
						LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));

						failCount_cu++;
						isFailed_cu = true;
					}
				}

				// index completed at log

				java.util.Date endtime_cu = new java.util.Date();
				long difftime_cu = (endtime_cu.getTime() - starttime_cu
						.getTime());

				String diffstring_cu = DateUtil.getHHmmss(difftime_cu);

				LogUtil.log(LogUtil.STATUS, "");
				LogUtil.log(LogUtil.STATUS,
						"----------------------------------");
				LogUtil.log(LogUtil.STATUS, "Complete CreateUpdate Task!");
				LogUtil.log(LogUtil.STATUS,
						"----------------------------------");
				LogUtil.log(LogUtil.STATUS, "DB Title      : " + dbTitle);
				LogUtil.log(LogUtil.STATUS, "DB Path       : " + dbPath_slash);
				LogUtil.log(LogUtil.STATUS, "Index Name    : " + indexName);
				LogUtil.log(LogUtil.STATUS, "Total Count   : " + docCount);
				LogUtil.log(LogUtil.STATUS, "Success Count : "
						+ successCount_cu);
				LogUtil.log(LogUtil.STATUS, "Skip Count    : " + skipCount_cu);
				LogUtil.log(LogUtil.STATUS, "Fail Count    : " + failCount_cu);
				LogUtil.log(LogUtil.STATUS, "Index Time    : " + diffstring_cu);
				LogUtil.log(LogUtil.STATUS, "");
			}

		} catch (Exception e) {

			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
	}

	/**
	 * Builds one index document from a Notes document and adds it. It returns true on success or
	 * when the document is null, so the caller treats a document deleted since listing as done. It
	 * returns false when addDocument fails or anything throws.
	 */
	private boolean insertToIndex(Document document, String indexName, LinkedList listField, LinkedList listFieldEx, LinkedList listFile, LinkedList listFileTMS,
			LinkedList listTextTMS, LinkedList listFileAttach, LinkedList listUserCustom) {

		try {

			if (document == null) {

				LogUtil.log(LogUtil.STATUS,
						"No Matching Document in NotesDB (may be caused by Delete after Create/Update)");

				return true;
			} else {

				// 필요한 필드만 로딩한다. 
				Hashtable preLoadDBData = notesFileGetter.loadDBData(document, listFieldEx);

				// 2. Set Data Information

				IndexBroker indexer = new IndexBroker();
				indexer.setIndex(indexName);

				// 2-1. Set Field Information 

				NotesIndexerUtil.setField(indexer, preLoadDBData, listField);

				// 2-2. Set FieldEx Information 

				NotesIndexerUtil.setFieldEx(indexer, preLoadDBData, listFieldEx);

				// 2-3. Set File Information 

				NotesIndexerUtil.setFile(indexer, this.indexFunction,
						preLoadDBData, listFile, document);

				// 2-4. Set FileAttach Information 

				NotesIndexerUtil.setFileAttach(indexer, this.indexFunction,
						preLoadDBData, listFileAttach, document);

				// 2-5. Set FileTMS Information 

				NotesIndexerUtil.setFileTMS(indexer, this.indexFunction,
						preLoadDBData, listFileTMS, document);

				// 2-6. Set TextTMS Information 

				NotesIndexerUtil.setTextTMS(indexer, preLoadDBData, listTextTMS);

				// 2-7. Set USER_CUSTOM 

				if (listUserCustom.size() > 0) {

					// Custom classes receive the broker and the loaded data, and replace
					// this.customs for each document.
					this.customs = NotesIndexerUtil.setUserCustomClasses(
							indexer, notesFileGetter, preLoadDBData,
							listUserCustom);
				}

				// 3. Insert Information to Index 

				if (indexer.addDocument()) {

					return true;
				} else {

					LogUtil.log(LogUtil.FATAL,
							"this task is stoped because Exception occupied ~!");
					return false;
				}
			}
		} catch (Exception e) {

			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}

		return false;
	}

	/**
	 * Returns false when any server's deleter reports a negative count. Other failures throw.
	 */
	private boolean deleteFromIndex(String indexName, LinkedList listField,
			String[] keyFieldArray, String[] keyValueArray) throws Exception {

		// One deleter is reused for every configured server; newQuery clears the previous server's
		// query. With no servers configured, the method returns true.
		IN2StdDeleter deleter = new IN2StdDeleter();
		boolean deleted = true;

		for (int nServer = 0; nServer < IndexAgent.m_dorServerIp.length; nServer++) {

			// initialize volatile data(field/keyFieldArray/keyValueArray)
			deleter.newQuery();
			deleter.setServer(IndexAgent.m_dorServerIp[nServer], IndexAgent.m_dorServerPort[nServer]);
			deleter.setIndex(indexName);

			// set delete query

			for (int i = 0; i < keyFieldArray.length; i++) {

				// keyValueArray must have at least as many entries as keyFieldArray, or this
				// throws.
				deleter.addQuery(keyFieldArray[i], keyValueArray[i]);
			}

			// delete data from index         
			if (deleter.deleteDocument() < 0) {

				LogUtil.log(LogUtil.ERROR, deleter.getLastErrorMessage());
				// Failure is recorded, but the loop continues so every server still gets the
				// delete.
				deleted = false;
			}
		}

		return deleted;
	}

	// deleteFromDOR_INDEX

	private boolean deleteFromDOR_INDEX(String[] keyFieldArray,
			String[] keyValueArray, LinkedList listUserCustom, String dbPath_slash)
			throws Exception {

		// Gives custom classes the deleted keys, the database path and IN2_DocStatus "D". The last
		// two are set inside the loop, so they are missing when there are no key fields. The
		// method returns true in both branches; exceptions propagate.
		if (listUserCustom.size() > 0) {

			Hashtable preLoadDBData = new Hashtable();

			//	Delete조건을 Customize코드가 활용할 수 있도록 저장...	
			for (int i = 0; i < keyFieldArray.length; i++) {

				preLoadDBData.put(keyFieldArray[i], keyValueArray[i]);

				preLoadDBData.put("DBPath", dbPath_slash);
				preLoadDBData.put("IN2_DocStatus", "D");
			}

			// No broker is passed on delete, so custom classes work only from the data table.
			this.customs = NotesIndexerUtil.setUserCustomClasses(null,
					notesFileGetter, preLoadDBData, listUserCustom);

			return true;

		} else {

			return true;
		}
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares the config tables, the root element
	 * and the lists with this instance.
	 */
	@Override
	public Indexer getClone() throws Exception {
		return (Indexer) this.clone();
	}

}

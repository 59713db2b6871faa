/*
 * Scans a Notes queue view for requests to create or delete databases, and for each request builds
 * or removes an indexing task configuration. For a create request it copies a template XML, edits
 * it, registers the task and adds a line to a batch file. For a delete request it unregisters the
 * task, deletes the XML, drops the index on the IN2 server and removes the batch line. The
 * constructor reads the configuration tables from the XML root. run opens the Notes session
 * through openFileSession, compares the mail databases against a saved list, works through the
 * queue and finally calls schedule.finalSchedule. notesFileGetter is static and shared by every
 * instance, and prop is loaded once when the class loads.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.TaskRegister;
import com.fentario.in2.indexagent.TaskUnregister;
import com.fentario.in2.indexagent.notes.NotesFileGetter;
import com.fentario.in2.indexagent.schedule.Schedule;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.View;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class NotesCORBACommunityTrigger extends Indexer {
	/**
	 * Holds the names of the queue document fields (FIELD_TYPE, FIELD_PATH, FIELD_DATE,
	 * FIELD_STATUS) that run reads from each queue document.
	 */
	private Hashtable t_trigger;
	/**
	 * Holds the CREATE and DELETE status values, which run compares case-insensitively against
	 * each queue document's status field.
	 */
	private Hashtable t_status_mapping;
	/**
	 * Not checked in the constructor; openFileSession reads HOST, USER, PWD, QDBNAME and QVIEWNAME
	 * from it.
	 */
	private Hashtable t_corbaConnection;
	/**
	 * Supplies CLASS_PATH and TASK_REGISTER, which changeBatchFile writes into the batch files.
	 */
	private Hashtable t_batch;

	/**
	 * Static, so every instance shares one getter; each openFileSession call replaces it, and
	 * getFileGetter exposes the current one.
	 */
	private static NotesFileGetter notesFileGetter = null;

	private Schedule schedule = null;

	/**
	 * Configuration root, searched again for TYPE_MAPPING children for every queue document.
	 */
	private Element root;
	/**
	 * Filled by the static block below; dropIndex reads the server address and admin credentials
	 * from it on every call.
	 */
	private static Properties prop = new Properties();

	/**
	 * Reassigned from prop on each dropIndex call rather than in the constructor.
	 */
	private String serverIP;
	private int serverPort;
	private String userID;
	private String userPW;

	// load api.ini from conf/, ../conf/ or the working directory
	static {
		// If none of the three files exists, FileInputStream throws, the trace is printed and prop
		// stays empty, so the later parseInt in dropIndex throws.
		try {
			File inifile = new File("conf/api.ini");
			if (!inifile.exists())
				inifile = new File("../conf/api.ini");
			if (!inifile.exists())
				inifile = new File("api.ini");
			FileInputStream in = new FileInputStream(inifile);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws before assigning any field if the TRIGGER, STATUS_MAPPING or BATCH table comes back
	 * null.
	 */
	public NotesCORBACommunityTrigger(Element root, String xmlFileName, Schedule schedule)
			throws Exception {
		this.t_trigger = XMLUtil.getTagTable(root, "TRIGGER");
		if (t_trigger == null)
			throw new Exception("error in TRIGGER");
		this.t_status_mapping = XMLUtil.getTagTable(root, "STATUS_MAPPING");
		if (t_status_mapping == null)
			throw new Exception("error in STATUS_MAPPING");
		this.t_batch = XMLUtil.getTagTable(root, "BATCH");
		if (t_batch == null)
			throw new Exception("error in BATCH");

		this.xmlFileName = xmlFileName;
		this.schedule = schedule;
		this.root = root;

		this.t_corbaConnection = XMLUtil.getTagTable(root, "NOTES_CORBA_CONNECTION");
	}

	public void openFileSession() throws Exception {
		String host = (String) t_corbaConnection.get("HOST");
		String user = (String) t_corbaConnection.get("USER");
		String pwd = (String) t_corbaConnection.get("PWD");
		// The database, view and download directory are passed as null; run uses only the session
		// and the queue view from the getter.
		String dbname = null;
		String viewname = null;
		String downloaddir = null;
		String qdbname = (String) t_corbaConnection.get("QDBNAME");
		String qviewname = (String) t_corbaConnection.get("QVIEWNAME");
		notesFileGetter = new NotesFileGetter(host, user, pwd, dbname, viewname, downloaddir, qdbname, qviewname);
	}

	/**
	 * @return NotesFileGetter The current notesFileGetter.
	 */
	public static NotesFileGetter getFileGetter() {
		return notesFileGetter;
	}

	/**
	 * Strips each of 31 punctuation characters one pass at a time; underscores and spaces are
	 * kept, so "Mail-Box_a.b" becomes "MailBox_ab" and a "_UNION" suffix survives.
	 */
	public String specialCharCleaner(String indexName) throws Exception {
		String cleanIndexName = null;
		cleanIndexName = StrUtil.doReplace(indexName, "`", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "~", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "!", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "@", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "#", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "$", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "%", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "^", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "&", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "*", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "(", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, ")", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "-", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "+", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "=", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "[", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "]", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "{", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "}", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "|", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "\\", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, ":", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, ";", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "\"", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "'", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, ",", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, ".", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "<", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, ">", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "?", "");
		cleanIndexName = StrUtil.doReplace(cleanIndexName, "/", "");

		return cleanIndexName;
	}

	/*-------------------------------------------------------------------------------*/
	/* IN2 API call Methods region */
	public void copyXML(String templateFileName, String targetFileName)
			throws Exception {
		// The template is passed through StrUtil.utf8trim before it is written, so the target
		// starts as a processed copy of the template.
		String templateFileContents = FileUtil.File2String(templateFileName, "UTF-8");
		templateFileContents = StrUtil.utf8trim(templateFileContents);
		FileUtil.String2File(templateFileContents, targetFileName, "UTF-8");
	}

	public void deleteXML(String targetFileName) throws IOException {
		// Resolved to an absolute path against the working directory before deleteTree is called.
		String targetFilePath = new File(targetFileName).getAbsolutePath();
		FileUtil.deleteTree(targetFilePath);
		System.out.println("Deleted...Successfully!");
	}

	// Index Drop
	public void dropIndex(String indexName) {
		serverIP = prop.getProperty("IN2.DORServer.ip");
		// A missing port key passes null to parseInt, which throws NumberFormatException out of
		// this method.
		serverPort = Integer.parseInt(prop.getProperty("IN2.DORServer.port"));
		userID = prop.getProperty("ADMIN.ID");
		userPW = prop.getProperty("ADMIN.PW");

		// A fresh commander is built for each drop; newQuery is called before setServer.
		IN2StdCommander commander = new IN2StdCommander();
		commander.newQuery();
		commander.setServer(serverIP, serverPort);

		// Failure only prints the error message and throws nothing, so run goes on to update the
		// batch file anyway.
		if (commander.dropIndex(indexName, userID, userPW)) {
			// status OK
			System.out.println(commander.getRequestXML());
			System.out.println(commander.getResponseXML());
		} else {
			System.out.println(commander.getLastErrorMessage());
		}
	}

	// this method remove utf8 BOM in XML file
	private void utf8trim(String targetFileName) {
		// Reads the whole file into memory, then rewrites it with or without the first three
		// bytes.
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		FileOutputStream output = null;
		byte buffer[] = new byte[1024];
		int n = 0;
		try {
			bis = new BufferedInputStream(new FileInputStream(new File(targetFileName)));
			baos = new ByteArrayOutputStream();

			while ((n = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}
			byte[] src = baos.toByteArray();
			byte[] trg = null;
			// The signed values -17, -69, -65 are the bytes EF BB BF, the UTF-8 byte order mark. A
			// file shorter than three bytes makes this index throw; the exception is logged and
			// the file is left untouched.
			if ((src[0] == -17) && (src[1] == -69) && (src[2] == -65)) {
				trg = new byte[src.length - 3];
				System.arraycopy(src, 3, trg, 0, src.length - 3);
			} else {
				trg = new byte[src.length];
				System.arraycopy(src, 0, trg, 0, src.length);
			}
			// The file is opened for writing only after it has been read completely, so a read
			// failure leaves the original contents in place.
			output = new FileOutputStream(new File(targetFileName));
			output.write(trg);

		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));

		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}// end of utf8trim method

	/**
	 * Reads the file as UTF-8, passes it through StrUtil.utf8trim and returns the root element
	 * parsed from the string.
	 */
	private Element loadXML(String xmlFileName) throws Exception {

		String xmlcontent = FileUtil.File2String(xmlFileName, "UTF-8");
		xmlcontent = StrUtil.utf8trim(xmlcontent);
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(new StringReader(xmlcontent));

		return doc.getRootElement();
	}

	/**
	 * Edits the copied target in place: it sets NOTES_CORBA_CONNECTION/DBNAME and SCHEDULE/DATE,
	 * then sets the index name where the FUNCTION text says to. Any expected child that is absent
	 * makes getChild return null, and the next call throws.
	 */
	public void changeXML(String targetFileName, String dbFullName, String dbCreated_val, String dbPath_val,
			String indexName) throws Exception {

		XMLOutputter xmlout = new XMLOutputter();
		// The byte order mark is stripped from the file before parsing.
		utf8trim(targetFileName);
		SAXBuilder builder = new SAXBuilder();
		InputStreamReader isr = new InputStreamReader(new FileInputStream(new File(targetFileName)), "UTF-8");
		Document doc;
		try {
			doc = builder.build(isr);
		} finally {
			isr.close();
		}
		Element root = doc.getRootElement();

		Element corbaConnection = root.getChild("NOTES_CORBA_CONNECTION");
		corbaConnection.getChild("DBNAME").setText(dbFullName);

		Element schedule = root.getChild("SCHEDULE");
		schedule.getChild("DATE").setText(dbCreated_val);

		// set index name (and trigger table for Trigger functions)
		Element trigger = null;
		Element table_mapping = null;

		String indexFunction = XMLUtil.getSingleText(root, "FUNCTION");
		// Case-sensitive substring tests. Text containing both "DB" and "Trigger" takes the DB
		// branch, because that test comes first.
		if (indexFunction.indexOf("CORBA") != -1) {
			if (indexFunction.indexOf("DB") != -1) {
				Element db_IndexName = root.getChild("INDEX_NAME");
				db_IndexName.setText(indexName);
			} else if (indexFunction.indexOf("Trigger") != -1) {
				trigger = root.getChild("TRIGGER");
				trigger.getChild("TABLE_FILTER").setText(dbPath_val);

				table_mapping = root.getChild("TABLE_MAPPING");
				table_mapping.setAttribute("TABLE", dbPath_val);
				table_mapping.getChild("INDEX_NAME").setText(indexName);
			}
		}

		// Overwrites the same file that copyXML wrote.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFileName), "UTF-8"));
		xmlout.output(doc, bw);
		bw.close();

	}

	/*-------------------------------------------------------------------------------*/

	/* Batch file change method region */
	public void changeBatchFile(String batchFileName, String targetFileName, String addCP, String addLinePrefix,
			String dbAction) throws Exception {
		// For example, prefix "java TaskRegister" and target "conf/X.xml" give the line java
		// TaskRegister "conf/X.xml".
		String addLine = addLinePrefix + " " + "\"" + targetFileName + "\"";

		if (new File(batchFileName).exists()) {
			String fileContents = FileUtil.readLines(new File(batchFileName));
			// "U" appends the line directly after the existing text, and only when the target name
			// does not already appear anywhere in the file.
			if (dbAction.equalsIgnoreCase("U")) {
				if (fileContents.indexOf(targetFileName) == -1) {
					fileContents = fileContents + addLine;
				}
			} else if (dbAction.equalsIgnoreCase("D")) {
				// "D" removes only an exact match of addLine; if the name appears with a different
				// prefix, the contents stay as they were.
				if (fileContents.indexOf(targetFileName) != -1) {
					fileContents = StrUtil.doReplace(fileContents, addLine, "");
				}
			}
			FileUtil.String2File(fileContents, batchFileName);
		} else {
			// A new batch file starts with the class path, then a blank line, then the task line.
			String addLines = addCP + "\n" + "\n" + addLine;
			FileUtil.String2File(addLines, batchFileName);
		}

	}/* end of changeBatchFile method */

	/*-------------------------------------------------------------------------------*/

	/* TimerTask run method */
	@Override
	public void run() {
		// Runs as a timer task. The first inner try only logs the mail database changes, and its
		// exceptions are printed without stopping the queue processing that follows.
		lotus.domino.Document Qdoc = null;
		View Qview = null;
		long QdocCount = 0;

		LogUtil.log(LogUtil.STATUS, "start : NotesCORBACommunityTrigger - " + xmlFileName);
		try {
			this.openFileSession();
			try {

				LogUtil.log(LogUtil.INFO, "*** start : Multi-Databases navigate... ***");

				DbDirectory dir = notesFileGetter.getSession().getDbDirectory(null);
				String server = dir.getName();
				// An empty directory name is reported as "Local".
				if (server.equals("")) {
					server = "Local";
				}
				Database db = dir.getFirstDatabase(DbDirectory.DATABASE);

				String fileContents = "";

				// The previous run's list of mail database paths, read from a fixed path and
				// rewritten below.
				ArrayList oldMailArrayList = FileUtil.File2ArrayList(new File(
						"C:/Syrovia/[IN2] DOR 2.9/conf_xml/Community/mail_list.txt"));
				ArrayList newMailArrayList = null;
				String mailRoot = "mail/";
				String fp;
				int cCount = 0;
				int dCount = 0;

				LogUtil.log(LogUtil.INFO, "There is(are) " + oldMailArrayList.size()
						+ " database(s) before navigated in \"" + mailRoot
						+ "\" directory on server \"" + server + "\".\n");

				while (db != null) {
					fp = db.getFilePath();
					// A plain substring test, so any path containing "mail/" counts as a mail
					// database.
					if (fp.indexOf(mailRoot) != -1) {
						if (!oldMailArrayList.contains(fp)) {
							System.out.println("Created Database! " + fp);
							cCount++;
						}

						// Builds the newline-separated list that replaces mail_list.txt.
						if (StrUtil.getString(fileContents).equals("")) {
							fileContents = fp;
						} else {
							fileContents += "\n" + fp;
						}// end if, else
					}// end if

					db = dir.getNextDatabase();
				}// end while

				// The list is written and read back, and the deleted count is the number of old
				// entries missing from the new file.
				FileUtil.String2File(fileContents,
						"C:/Syrovia/[IN2] DOR 2.9/conf_xml/Community/mail_list.txt", "UTF-8");// mail_list.txt

				LogUtil.log(LogUtil.INFO, "There is(are) " + cCount
						+ " created database(s).\n");

				// compare mail_list.txt before & after
				newMailArrayList = FileUtil.File2ArrayList(new File(
						"C:/Syrovia/[IN2] DOR 2.9/conf_xml/Community/mail_list.txt"));// mail_list.txt

				for (int x = 0; x < oldMailArrayList.size(); x++) {
					String oldMailPath = (String) oldMailArrayList.get(x);
					if (!(newMailArrayList.contains(oldMailPath))) {
						System.out.println("Deleted Database! " + oldMailPath);
						dCount++;
					}
				}// end for

				LogUtil.log(LogUtil.INFO, "There is(are) " + dCount
						+ " deleted database(s).\n");

				LogUtil.log(LogUtil.INFO, "There is(are) "
						+ newMailArrayList.size() + " database(s) after navigated in \""
						+ mailRoot + "\" directory on server \"" + server + "\".");

				LogUtil.log(LogUtil.INFO, "*** end : Multi-Databases navigate... ***\n");

			} catch (Exception e) {
				e.printStackTrace();
			}

			Qview = notesFileGetter.getQView();
			// Only top-level entries are counted; the loop below runs that many times.
			QdocCount = Qview.getTopLevelEntryCount();

			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Select from Queue-Table");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "There is(are) " + QdocCount
					+ " set(s) of data to be updated at \"" + Qview + "\".\n");

			int removed = 0;
			// getNthDocument is 1-based, and removed offsets for handled documents leaving the
			// view. With three entries, after the first is handled and removed is 1, x=2 reads
			// position 1. Documents whose status matches neither mapping are not removed and keep
			// their position.
			for (int x = 1; x <= QdocCount; x++) {

				try {

					// Each iteration has its own try, so one failing document is logged and the
					// loop moves on.
					Qdoc = Qview.getNthDocument(x - removed);
					// get content in Qview value
					String field_dbType = (String) t_trigger.get("FIELD_TYPE");
					String field_dbPath = (String) t_trigger.get("FIELD_PATH");
					String field_dbCreated = (String) t_trigger.get("FIELD_DATE");
					String field_dbAction = (String) t_trigger.get("FIELD_STATUS");

					String dbType_val = (Qdoc.getItemValueString(field_dbType)).trim();
					String dbPath_val = (Qdoc.getItemValueString(field_dbPath)).trim();
					String dbCreated_val = (Qdoc.getItemValueString(field_dbCreated)).trim();
					String dbAction_val = (Qdoc.getItemValueString(field_dbAction)).trim();

					// find TYPE_MAPPING
					Element type_mapping = null;
					List l_type_mapping = root.getChildren("TYPE_MAPPING");
					boolean find = false;
					// The first TYPE_MAPPING whose TYPE attribute equals the queue type, ignoring
					// case, wins.
					for (int i = 0; i < l_type_mapping.size(); i++) {
						type_mapping = (Element) l_type_mapping.get(i);
						String ttype = type_mapping.getAttributeValue("TYPE");
						if (ttype.equalsIgnoreCase(dbType_val)) {
							find = true;
							break;
						}
					}
					if (!find)
						throw new Exception("No matching TYPE !!!");

					// get TEMPLATE_FILENAME
					String templateFileName = XMLUtil.getSingleText(type_mapping, "TEMPLATE_FILENAME");
					if (templateFileName == null)
						throw new Exception("error in TEMPLATE_FILENAME");

					// replace \ with / and extract dbname
					String dbPath_slash = StrUtil.doReplace(dbPath_val, "\\", "/");
					String dbNameContainNSF = dbPath_slash.substring(dbPath_slash.lastIndexOf("/") + 1,
							dbPath_slash.length());

					String dbName_val = dbNameContainNSF.substring(0, dbNameContainNSF.indexOf(".nsf"));
					String flag_IndexUpper = type_mapping.getAttributeValue("INDEXNAME_UPPERCASE");
					if (flag_IndexUpper.equalsIgnoreCase("TRUE")) {
						dbName_val = dbName_val.toUpperCase().trim();
					} else {
						dbName_val = dbName_val.trim();
					}

					// create TargetFileName
					String targetFileName = StrUtil.doReplace(templateFileName, "Template", dbName_val);
					// create DBNAME
					String dbFullName = dbPath_slash.substring(0, dbPath_slash.indexOf(".nsf"));

					// create indexName
					String flag_IndexUnion = type_mapping.getAttributeValue("INDEXNAME_UNION");
					String indexName = null;
					// With INDEXNAME_UNION every database of this type shares one index, such as
					// "Mail_UNION"; otherwise type "Mail" and name "JDOE" give "Mail_JDOE".
					if (flag_IndexUnion.equalsIgnoreCase("TRUE")) {
						indexName = specialCharCleaner(dbType_val + "_UNION");
					} else {
						indexName = specialCharCleaner(dbType_val + "_" + dbName_val);
					}

					// get BATCH_FILENAME
					String batchFileName = XMLUtil.getSingleText(type_mapping, "BATCH_FILENAME");
					if (batchFileName == null)
						throw new Exception("error in BATCH_FILENAME");

					// get addCP, addline_prefix, cstatus, dstatus
					String addCP = (String) t_batch.get("CLASS_PATH");
					String addLinePrefix = (String) t_batch.get("TASK_REGISTER");
					String cstatus = (String) t_status_mapping.get("CREATE");
					String dstatus = (String) t_status_mapping.get("DELETE");

					// Create order: copy the template, edit it, register the task, wait, remove
					// the queue document, then append to the batch file. If an earlier step
					// throws, the queue document stays in the view and removed is not incremented.
					if (dbAction_val.equalsIgnoreCase(cstatus)) {
						// Create
						this.copyXML(templateFileName, targetFileName);
						this.changeXML(targetFileName, dbFullName, dbCreated_val, dbPath_val, indexName);
						String xmlFileName_TriggerIndex[] = { targetFileName };
						TaskRegister.main(xmlFileName_TriggerIndex);
						LogUtil.log(LogUtil.STATUS, "Wait 10sec... for TaskRegister["
								+ targetFileName + "]");
						// Blocks this thread for ten seconds per request.
						Thread.sleep(10000);
						notesFileGetter.deleteQDoc(Qdoc.getUniversalID());
						removed++;
						this.changeBatchFile(batchFileName, targetFileName, addCP, addLinePrefix, "U");

					} else if (dbAction_val.equalsIgnoreCase(dstatus)) {
						// Delete
						String xmlFileName_TriggerIndex[] = { targetFileName };
						TaskUnregister.main(xmlFileName_TriggerIndex);
						LogUtil.log(LogUtil.STATUS, "Wait 10sec... for TaskUnregister["
								+ targetFileName + "]");
						Thread.sleep(10000);
						notesFileGetter.deleteQDoc(Qdoc.getUniversalID());
						removed++;
						this.deleteXML(targetFileName);
						this.dropIndex(indexName);
						this.changeBatchFile(batchFileName, targetFileName, addCP, addLinePrefix, "D");

					}
				} catch (Exception e) {
					LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
				}
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		} finally {
			// Closes the session even when navigation or queue processing threw.
			if (notesFileGetter != null)
				notesFileGetter.closeFileSession();
		}

		try {
			// Called after every run, whether processing succeeded or failed.
			schedule.finalSchedule(xmlFileName);
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
	}

	public void runIndexing() { run(); }
	/**
	 * Object.clone makes a shallow copy, so the clone shares the tables, root and schedule with
	 * this instance.
	 */
	public Indexer getClone() throws Exception { return (Indexer) this.clone(); }
}// end of class

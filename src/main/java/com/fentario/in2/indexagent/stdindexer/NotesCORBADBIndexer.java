/*
 * Indexes Lotus Notes documents, reached through a CORBA session, into a search index, with
 * settings read from one XML configuration element. The constructor copies those settings into
 * fields. runIndexing opens a NotesFileGetter, kept in a static field, and then indexes either
 * every matching database under a directory or the single configured database, passing each one to
 * dbIndexing. dbIndexing resumes from a key file that holds the last-modified time and UNID of the
 * last indexed document, selects view entries by date range, and feeds each document to an
 * IndexBroker. After indexing, runIndexing rewrites the sorted list of indexed database paths,
 * resets the scheduler state, and finalizes the user custom instances.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.DateUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.NumUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.notes.NotesFileGetter;
import com.fentario.in2.indexagent.notes.NotesUserCustomize;
import com.fentario.in2.indexagent.schedule.Schedule;
import com.fentario.in2.indexagent.schedule.TimerTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.DateRange;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntryCollection;

import org.jdom.Element;

/**
 * Scheduled indexer task that reads Notes databases through NotesFileGetter. The incremental state
 * lives in files managed by NotesIncrementalManager.
 */
public class NotesCORBADBIndexer extends Indexer
{
    private static final String INDEX_NAME_TAG = "INDEX_NAME";
    private static final String DOCUMENT_TAG = "DOCUMENT";
    private static final String FIELD_TAG = "FIELD";
    private static final String FIELD_EX_TAG = "FIELD_EX";
    private static final String NOTES_FILE_TAG = "NOTES_FILE";
    private static final String NOTES_FILE_TMS_TAG = "NOTES_FILE_TMS";
    private static final String NOTES_TEXT_TMS_TAG = "NOTES_TEXT_TMS";
    private static final String NOTES_FILE_ATTACHED_TAG = "NOTES_FILE_ATTACHED";
    private static final String USER_CUSTOM_TAG = "USER_CUSTOM";
    private static final String NOTES_CORBA_CONNECTION_TAG = "NOTES_CORBA_CONNECTION";
    private static final String FUNCTION_TAG = "FUNCTION";

    private static final String INDEX_MODE_TAG = "INDEX_MODE";

    /**
     * Configuration element kept for runIndexing, which reads the EXCLUDE attribute of
     * DB_DIRECTORY directly from it.
     */
    private Element root;
    /**
     * Field definitions read from DOCUMENT/FIELD. The constructor rejects a configuration without
     * them, and each one is passed to the NotesIndexerUtil setter of the same kind.
     */
    private LinkedList listField;
    private LinkedList listFieldEx;
    private LinkedList listFile;
    private LinkedList listFileTMS;
    private LinkedList listTextTMS;
    private LinkedList listFileAttach;
    private LinkedList listUserCustom;
    private Schedule schedule;

    /**
     * Static, so every instance of this class and any caller of getFileGetter share the getter
     * that was opened last.
     */
    private static NotesFileGetter notesFileGetter;
    /**
     * Connection settings from NOTES_CORBA_CONNECTION, looked up by the keys HOST, USER, PWD,
     * DBNAME, VIEWNAME and DOWNLOADDIR.
     */
    private Hashtable corbaConnection;

    private String indexFunction;

    /**
     * INDEX_MODE settings. DB_NUMBER chooses between the multi-database path and the
     * single-database path, and DB_DIRECTORY names the folder to scan.
     */
    private Hashtable indexMode;

    /**
     * Set in runIndexing from the getter. dbIndexing uses it to build DateTime and DateRange
     * values, and the finally block checks it before closing.
     */
    private Session session;

    /**
     * User custom instances returned for the most recently indexed document, finalized once
     * runIndexing ends.
     */
    private NotesUserCustomize[] customs;

    private String viewName;

    /**
     * Reads all settings up front. It fails fast when the index name, FIELD or FIELD_EX is
     * missing, and the other lists are not checked.
     */
    public NotesCORBADBIndexer(Element root, String xmlFileName, Schedule schedule) throws Exception
    {
        this.xmlFileName = xmlFileName;
        this.indexName = XMLUtil.getSingleText(root, INDEX_NAME_TAG);
        this.functionName = XMLUtil.getSingleText(root, FUNCTION_TAG);
        this.scheduleType = XMLUtil.getSingleText(root, "SCHEDULE", "TYPE");
        this.startDate = XMLUtil.getSingleText(root, "SCHEDULE", "DATE");
        this.startTime = XMLUtil.getSingleText(root, "SCHEDULE", "TIME");
        this.periodTime = XMLUtil.getSingleText(root, "SCHEDULE", "PERIOD");

        this.currentStatus = TASK_STATUS_WAIT;

        this.root = root;
        this.listField = XMLUtil.getListOfTable(root, DOCUMENT_TAG, FIELD_TAG);
        this.listFieldEx = XMLUtil.getListOfTable(root, DOCUMENT_TAG, FIELD_EX_TAG);
        this.listFile = XMLUtil.getListOfTable(root, DOCUMENT_TAG, NOTES_FILE_TAG);
        this.listFileTMS = XMLUtil.getListOfTable(root, DOCUMENT_TAG, NOTES_FILE_TMS_TAG);
        this.listTextTMS = XMLUtil.getListOfTable(root, DOCUMENT_TAG, NOTES_TEXT_TMS_TAG);
        this.listFileAttach = XMLUtil.getListOfTable(root, DOCUMENT_TAG, NOTES_FILE_ATTACHED_TAG);
        this.listUserCustom = XMLUtil.getListOfTable(root, DOCUMENT_TAG, USER_CUSTOM_TAG);
        this.corbaConnection = XMLUtil.getTagTable(root, NOTES_CORBA_CONNECTION_TAG);
        this.indexFunction = XMLUtil.getSingleText(root, FUNCTION_TAG);
        this.schedule = schedule;

        if (StrUtil.getString(this.indexName).equals(""))
            throw new Exception("error in " + INDEX_NAME_TAG);
        if (StrUtil.getString(this.listField).equals(""))
            throw new Exception("error in " + DOCUMENT_TAG + "-" + FIELD_TAG);
        if (StrUtil.getString(this.listFieldEx).equals(""))
            throw new Exception("error in " + DOCUMENT_TAG + "-" + FIELD_EX_TAG);

        // Read after validation. runIndexing reads DB_NUMBER from this table and calls
        // equalsIgnoreCase on it directly.
        indexMode = XMLUtil.getTagTable(root, INDEX_MODE_TAG);

        // Cached so that runIndexing and dbIndexing can both stop early when no view is
        // configured.
        viewName = (String) corbaConnection.get("VIEWNAME");

    }

    /**
     * Builds a new getter from the six connection values and replaces the static one. It must run
     * before dbIndexing or getFileGetter can use a getter.
     */
    public void openFileSession() throws Exception
    {
        String host = (String) corbaConnection.get("HOST");
        String user = (String) corbaConnection.get("USER");
        String pwd = (String) corbaConnection.get("PWD");
        String dbname = (String) corbaConnection.get("DBNAME");
        String viewname = (String) corbaConnection.get("VIEWNAME");
        String downloaddir = (String) corbaConnection.get("DOWNLOADDIR");

        notesFileGetter = new NotesFileGetter(host, user, pwd, dbname, viewname, downloaddir);
    }

    /**
     * Returns null until openFileSession has run at least once in this JVM.
     */
    public static NotesFileGetter getFileGetter()
    {
        return notesFileGetter;
    }

    /**
     * Top-level task body. It opens the session, indexes one or many databases, updates the list
     * of all indexed databases, and always resets the run status in the finally block.
     */
    @Override
    public void runIndexing()
    {
        Database db = null;
        LogUtil.log(LogUtil.STATUS, "start : NotesCORBADBIndexer - " + xmlFileName);

        try
        {
            // Returning here still runs the finally block, which resets the status and removes the
            // task from runTask. The finalSchedule block after it is skipped.
            if (StrUtil.getString(viewName).equals(""))
            {
                LogUtil.log(LogUtil.INFO, "Check <NOTES_CORBA_CONNECTION> for batchindexing...");
                LogUtil.log(LogUtil.INFO, "==> Nothing/Empty <VIEWNAME>");
                LogUtil.log(LogUtil.STATUS, "end : NotesCORBADBIndexer - " + xmlFileName);
                return;
            }

            openFileSession();
            session = notesFileGetter.getSession();
            String server = notesFileGetter.getServer();
            // The uppercased server name is the key of the file that lists every database indexed
            // on this server.
            String serverName = notesFileGetter.getServerName().toUpperCase();
            ArrayList allDBArrayList = new ArrayList();

            // 전체 색인 DB 목록 파일 읽기
            File allDBContentsFIle = NotesIncrementalManager.getMultiDBContentsFIle(serverName);
            // Without an existing list file, the list starts empty and is created on save only if
            // some path ends up in it.
            if (allDBContentsFIle.exists())
                allDBArrayList = FileUtil.File2ArrayList(allDBContentsFIle);

            String dbNumber = (String) indexMode.get("DB_NUMBER");
            // Any value other than MULTIPLE takes the single-database branch.
            if (dbNumber.equalsIgnoreCase("MULTIPLE"))
            {
                String dbDir = (String) indexMode.get("DB_DIRECTORY");
                // The configured directory is normalized to a file key. For example, "mail\team"
                // becomes "mail/team" and then "MAIL_TEAM", which names the per-directory list
                // file.
                String dbDir_slash = StrUtil.doReplace(dbDir, "\\", "/");
                String dbDir_underBar = StrUtil.doReplace(dbDir_slash, "/", "_").toUpperCase().trim();

                /**
                 * XML 설정 파일에서 제외 DB 목록 읽기
                 */
                List dbDirList = root.getChild(INDEX_MODE_TAG).getChildren("DB_DIRECTORY");
                // Only the first DB_DIRECTORY element is read. Its EXCLUDE attribute is a
                // semicolon-separated list of database names.
                Element dbDirElement = (Element) dbDirList.get(0); // 1개만 사용
                String excludeDbs = dbDirElement.getAttributeValue("EXCLUDE");

                // A failure while scanning is logged here, so the outer code still goes on to save
                // allDBArrayList.
                try
                {
                    LogUtil.log(LogUtil.STATUS, "*** start : Multi-Databases navigate... ***");

                    // Collects the indexed paths joined by newlines. It stays empty when nothing
                    // matched.
                    String fileContents = "";

                    // 이전 Multi DB 색인 목록 파일 읽기
                    ArrayList oldMultiDBArrayList = new ArrayList();
                    // Reads the list that the previous run saved for this directory, before this
                    // run overwrites it.
                    File oldMultiDBContentsFIle = NotesIncrementalManager.getMultiDBContentsFIle(dbDir_underBar);
                    if (oldMultiDBContentsFIle.exists())
                        oldMultiDBArrayList = FileUtil.File2ArrayList(oldMultiDBContentsFIle);

                    // 새로 색인 DB 목록 읽기
                    ArrayList newMultiDBArrayList = new ArrayList();

                    int dbCount = 0;

                    // Walks the database directory of the session and visits entries of type
                    // DATABASE.
                    DbDirectory dir = session.getDbDirectory(null);

                    // Reassigning db inside the body does not disturb the walk, because
                    // getNextDatabase advances on dir.
                    for (db = dir.getFirstDatabase(DbDirectory.DATABASE); db != null; db = dir.getNextDatabase())
                    {
                        String dbFilePath = StrUtil.doReplace(db.getFilePath(), "\\", "/").toLowerCase().trim();
                        String dbFileName = db.getFileName().toLowerCase().trim();
                        // Strips ".nsf", so "report.nsf" becomes "report". An EXCLUDE entry can
                        // then be written either way and match regardless of case.
                        String dbFileName_Short = StrUtil.doReplace(dbFileName, ".nsf", "").toLowerCase().trim();
                        // This is a plain substring test of the configured dbDir against the
                        // lowercased, slash-separated path, so a value such as "mail" also matches
                        // "oldmail/x.nsf".
                        if(dbFilePath.indexOf(dbDir) != -1) {  // 지정된 디렉토리 DB만 선택
                            // 제외 DB가 아닌 경우만...
                            boolean isExcludedDB = false;
                            if(!StrUtil.getString(excludeDbs).equalsIgnoreCase("")) {
                                String[] excludeDbArray = StrUtil.tokenize(excludeDbs, ";");
                                for(int x=0; x<excludeDbArray.length; x++) {
                                    if(dbFileName.equalsIgnoreCase(excludeDbArray[x]) || dbFileName_Short.equalsIgnoreCase(excludeDbArray[x]))
                                    {
                                        isExcludedDB = true;
                                        break;
                                    }
                                }
                            }

                            if(!isExcludedDB) {
                                LogUtil.log(LogUtil.STATUS, "[" + (dbCount + 1) + "] " + dbFilePath);
                                // Reopens the database by path through the getter, and dbIndexing
                                // then looks up the view on that handle.
                                db = notesFileGetter.getDB(dbFilePath);

                                dbIndexing(db, indexName,
                                        listField, listFieldEx, listFile,
                                        listFileTMS, listTextTMS, listFileAttach);

                                // Counts only databases that were handed to dbIndexing, whether or
                                // not their indexing succeeded.
                                dbCount++;

                                if (StrUtil.getString(fileContents).equals(""))
                                    fileContents = dbFilePath;
                                else
                                    fileContents = fileContents + "\n" + dbFilePath;
                            }
                        }
                    } // end of For...

                    // 새로 색인되는 Multi DB 목록들을 색인 목록 파일에 추가
                    if (!StrUtil.getString(fileContents).equals(""))
                    {
                        // Sorts the paths and stores them under the directory key, which replaces
                        // the previous list. If no database qualified, the old file stays
                        // untouched.
                        String fileContentsArray[] = StrUtil.tokenize(fileContents, "\n");
                        NotesIncrementalManager.sortStrings(fileContentsArray);
                        NotesIncrementalManager.storeMultiDBContents(dbDir_underBar, NotesIncrementalManager.Array2String(fileContentsArray, "\n"));
                    }

                    // 전체 DB 목록에서 옛 경로 Multi-DB 목록 삭제
                    if (allDBArrayList.size() > 0 && oldMultiDBArrayList.size() > 0)
                    {
                        // Removes last run's paths for this directory so that databases dropped or
                        // excluded since then leave the global list. Paths still present come back
                        // from the new file below.
                        allDBArrayList.removeAll(oldMultiDBArrayList);
                    }
                    // 새 색인 목록 파일을 읽어서 전체 DB 목록에 추가
                    File newMultiDBContentsFIle = NotesIncrementalManager.getMultiDBContentsFIle(dbDir_underBar);
                    // The file is reread rather than reusing fileContents. When nothing was
                    // indexed this run, the old list therefore returns to the global list.
                    if (newMultiDBContentsFIle.exists())
                    {
                        newMultiDBArrayList = FileUtil.File2ArrayList(newMultiDBContentsFIle);
                        allDBArrayList.addAll(newMultiDBArrayList);
                    }

                    LogUtil.log(LogUtil.STATUS, "There is(are) " + dbCount + " database(s) after navigated in \"" + dbDir + "\" directory on server \"" + server + "\".");
                    LogUtil.log(LogUtil.STATUS, "*** end : Multi-Databases navigate... ***\n");
                } catch (Exception e)
                {
                    LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
                }
            } else
            {
                // The single-database mode indexes the database configured by DBNAME in the
                // getter.
                db = notesFileGetter.getDB();

                dbIndexing(db, indexName,
                        listField, listFieldEx, listFile,
                        listFileTMS, listTextTMS, listFileAttach);

                String dbFilePath = StrUtil.doReplace(db.getFilePath(), "\\", "/").toLowerCase().trim();
                // Avoids duplicate entries when the same database is indexed again on a later run.
                if (!allDBArrayList.contains(dbFilePath))
                    allDBArrayList.add(dbFilePath);
            }

            // 전체 DB 목록이 있는 파일로 저장, DB 목록이 없을 경우 저장하지 않음
            if (allDBArrayList.size() > 0)
            {
                // Rewrites the whole server list in sorted order. An empty list leaves any
                // existing file as it is.
                String allDBArray[] = StrUtil.list2array(allDBArrayList);
                NotesIncrementalManager.sortStrings(allDBArray);
                FileUtil.ArrayList2File(NotesIncrementalManager.Array2List(allDBArray), allDBContentsFIle);
            }

        } catch (Exception e)
        {
            LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
        } finally
        {
            // Closes the getter's session only if one was obtained in the try block.
            if (!StrUtil.getString(session).equals(""))
            {
                notesFileGetter.closeFileSession();
            }

            // Clearing runFlag is also what stops the document loop in dbIndexing, which checks it
            // on every iteration.
            this.runFlag = false;
            this.currentStatus = TASK_STATUS_WAIT;

            // TimerTaskManager 에도 제어를 세팅한다.
            Indexer indexer = (Indexer) TimerTaskManager.taskTable.get(xmlFileName);
            // The task table may hold a different object from this one, such as a clone, so its
            // status and completion time are set too.
            if (indexer != null)
            {
                indexer.setCurrentStatus(TASK_STATUS_WAIT);
                indexer.setRecentCompleteTime(System.currentTimeMillis());
            }

            // Removing the task from runTask keys on the XML file name, the same key used for
            // taskTable.
            TimerTaskManager.runTask.remove(xmlFileName);
        }

        // This block runs after the finally block on both the normal and the exception path, and
        // its own errors are only logged.
        try
        {
            // #### Schedule Task 종료 작업을 실행한다.
            schedule.finalSchedule(this.xmlFileName);

            // customs is reassigned for each document, so only the instances returned for the last
            // indexed document are finalized.
            if (listUserCustom.size() > 0 && !StrUtil.getString(customs).equals(""))
            {
                for (int k = 0; k < customs.length; k++)
                {
                    customs[k].finalizeInstance();
                }
            }
        } catch (Exception e)
        {
            LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
        }
    }

    /**
     * Indexes one database through the configured view. Entries are limited to those modified
     * since the saved cutoff, resumption goes past the saved UNID, and the key file is updated
     * after every document added.
     */
    private void dbIndexing(Database db, String indexName,
                            LinkedList listField, LinkedList listFieldEx, LinkedList listFile,
                            LinkedList listFileTMS, LinkedList listTextTMS, LinkedList listFileAttach)
    {

        Date starttime = new Date();
        long startTimeMillis = System.currentTimeMillis();
        long failCount = 0;
        long successCount = 0;
        long totalCount = 0;
        long skipCount = 0;

        // The getter resolves the view on db, and a missing view makes this database be skipped
        // without error.
        View view = notesFileGetter.getView(db);

        if (StrUtil.getString(viewName).equals("") || StrUtil.getString(view).equals(""))
        {
            LogUtil.log(LogUtil.INFO, "Check <NOTES_CORBA_CONNECTION> for batchindexing...");
            LogUtil.log(LogUtil.INFO, "==> Nothing/Empty/incorrect <VIEWNAME>");
            return;
        }

        ViewEntryCollection viewEntryCollection = null;
        Document document = null;

        try
        {
            String dbTitle = db.getTitle();
            String dbPath_slash = StrUtil.doReplace(db.getFilePath(), "\\", "/");
            String dbPath = StrUtil.doReplace(dbPath_slash, "/", "_");
            // This builds the key file name. For example, "apps\hr\staff.nsf" becomes
            // "APPS_HR_STAFF", and with the view "ByDate" the key becomes "APPS_HR_STAFF_BYDATE".
            // A path without ".nsf" makes substring throw, and the outer catch then skips this
            // database.
            dbPath = dbPath.substring(0, dbPath.indexOf(".nsf")).toUpperCase().trim();
            String nkeyFileName = dbPath + "_" + viewName.toUpperCase().trim();

            DateTime cutOffDateTime = null;
            Date lastModifiedDateFromKeyFile = null;
            Date lastModifiedDate = null;
            DateTime curLastModifiedDateTime = null;
            DateTime viewLastModifiedDateTime = null;
            // The slot values are replaced by the tokenized key file content. Only a result of
            // exactly two tokens provides the UNID.
            String[] keysArrayFromKeyFile = new String[2]; // 이전 키의 정보를 가진다. [0] = LastModifiedDate, [1] = key_Value

            // 이전 키, 레지스트리 등을 수습하여 준비한다.
            String keysFromKeyFile = NotesIncrementalManager.loadParam(nkeyFileName);
            String lastModifiedDateString = "";
            if (!StrUtil.getString(keysFromKeyFile).equals(""))
            {
                // The stored form is "date,UNID", written by storeParam later in the loop.
                keysArrayFromKeyFile = StrUtil.tokenize(keysFromKeyFile, ",");
                if (keysArrayFromKeyFile.length > 0)
                    lastModifiedDateString = keysArrayFromKeyFile[0];
            }

            if (!StrUtil.getString(lastModifiedDateString).equals(""))
            {
                // Parses the saved "yyyy-MM-dd HH:mm:ss" text into the cutoff that is both the
                // range start and the duplicate check.
                cutOffDateTime = session.createDateTime(lastModifiedDateString);
                lastModifiedDateFromKeyFile = cutOffDateTime.toJavaDate();
            }

            // For an empty view, the start time of this run becomes the upper bound.
            if (notesFileGetter.getRowCount(view) == 0)
            {
                viewLastModifiedDateTime = session.createDateTime(starttime);
            } else
            {
                // The last modification of the view's last document is the range end and the limit
                // for the update-in-progress skip.
                viewLastModifiedDateTime = view.getLastDocument().getLastModified();
            }

            if (StrUtil.getString(lastModifiedDateFromKeyFile).equals(""))
            {
                // A full index is done when no cutoff is saved.
                viewEntryCollection = view.getAllEntries();
            } else
            {
                DateRange dateRange = session.createDateRange(cutOffDateTime, viewLastModifiedDateTime);
                // The range includes the cutoff itself, so the document saved last is returned
                // again. The UNID check below skips it.
                viewEntryCollection = view.getAllEntriesByKey(dateRange);
            }
            totalCount = viewEntryCollection.getCount();

            boolean isNextIndexedDoc = false; // 제외 대상 문서를 건너 뛰고 해당 문서다음부터 색인하기 위해서
            String noteUNIDFromKeyFile = "";
            // The resume UNID is set only when the key file held both the date and the UNID.
            if (keysArrayFromKeyFile.length == 2)
                noteUNIDFromKeyFile = keysArrayFromKeyFile[1];

            LogUtil.log(LogUtil.STATUS, "-----------------------------");
            LogUtil.log(LogUtil.STATUS, "Index Task - " + dbTitle);
            LogUtil.log(LogUtil.STATUS, "-----------------------------");
            LogUtil.log(LogUtil.STATUS, "There is(are) " + totalCount + " count(s) of data to be indexed at \"" + dbPath_slash + "." + viewName + "\".\n");

            // Make index by each document in view
            IndexBroker indexer = new IndexBroker();

            // Positions are 1-based for getNthEntry. Because runFlag is tested before each
            // document, clearing it elsewhere stops the loop between documents.
            for (int i = 1; i <= totalCount && this.runFlag; i++)
            {
                try
                {
                    document = viewEntryCollection.getNthEntry(i).getDocument();
                } catch (NotesException ne)
                {
                    LogUtil.log(LogUtil.STATUS, indexName + " : " + "ViewEntry not found " + NumUtil.calcLeftTime("", startTimeMillis, i, totalCount));
                    // An entry that cannot be read is counted as a success and does not update the
                    // key file.
                    successCount++;

                    continue;
                }

                String key_val = document.getUniversalID();
                curLastModifiedDateTime = document.getLastModified();
                // 이전 색인과 동일한 조건이 아닌 새로운 조건(새로 시작되는 날자 조건)시에는 isNextIndexedDoc = false;
                if (!StrUtil.getString(noteUNIDFromKeyFile).equals("") && !StrUtil.getString(cutOffDateTime).equals("") && cutOffDateTime.timeDifference(curLastModifiedDateTime) == 0 && !isNextIndexedDoc)
                {
                    // Documents whose time equals the cutoff are skipped until the saved UNID is
                    // met, and that document is skipped too. For example, with cutoff 10:00 and
                    // saved UNID B, A(10:00) and B(10:00) are skipped and C(10:00) is indexed. If
                    // B never appears, every document at 10:00 is skipped.
                    if (noteUNIDFromKeyFile.equalsIgnoreCase(key_val))
                    {
                        isNextIndexedDoc = true; // 동일 문서를 찾으면 다음 문서부터 색인하도록 함
                    }

                    skipCount++;

                    LogUtil.log(LogUtil.STATUS, "[" + skipCount + "] " + DateUtil.getDateTimeString(curLastModifiedDateTime.toJavaDate(), "yyyy-MM-dd HH:mm:ss") + "," + key_val + " skipped because of duplicated lastModified!");

                } else
                {
                    // viewLastModifiedDateTime 보다 curLastModifiedDateTime(수정일)이 큰(나중 일자)인 경우에는 색인을 스킵한다, '<' 가 아니면 색인시도된다.
                    if (viewLastModifiedDateTime.timeDifference(curLastModifiedDateTime) < 0)
                    {
                        // A skipped document is not written to the key file, so the next run's
                        // range from the stored cutoff includes it again.
                        skipCount++;
                        LogUtil.log(LogUtil.STATUS, "[" + skipCount + "] " + DateUtil.getDateTimeString(curLastModifiedDateTime.toJavaDate(), "yyyy-MM-dd HH:mm:ss") + "," + key_val + " skipped because of update on the way indexing!");
                        continue;
                    }

                    // Loads the document values once, and every setter below reads from this same
                    // table.
                    Hashtable preLoadDBData = notesFileGetter.loadDBData(document, listFieldEx);
                    // The IndexBroker is reused for the whole database, and newDocument starts a
                    // fresh record for each document.
                    indexer.newDocument();
                    indexer.setIndex(indexName);

                    NotesIndexerUtil.setField(indexer, preLoadDBData, listField);
                    NotesIndexerUtil.setFieldEx(indexer, preLoadDBData, listFieldEx);
                    NotesIndexerUtil.setFile(indexer, indexFunction, preLoadDBData, listFile, document);
                    NotesIndexerUtil.setFileAttach(indexer, indexFunction, preLoadDBData, listFileAttach, document);
                    NotesIndexerUtil.setFileTMS(indexer, indexFunction, preLoadDBData, listFileTMS, document);
                    NotesIndexerUtil.setTextTMS(indexer, preLoadDBData, listTextTMS);

                    // Add User Custom Class Execuion Here
                    if (listUserCustom.size() > 0)
                    {
                        // Runs the user custom classes for this document and keeps the returned
                        // instances for finalization in runIndexing.
                        customs = NotesIndexerUtil.setUserCustomClasses(indexer, notesFileGetter, preLoadDBData, listUserCustom);
                    }

                    // On failure, the loop stops and the key file keeps the last successful
                    // document, so the next run restarts from there.
                    if (!indexer.addDocument())
                    {
                        LogUtil.log(LogUtil.STATUS, "STATISTICS | " + "FAIL " + this.indexName);
                        LogUtil.log(LogUtil.FATAL, "this task is stoped because Exception occupied ~!");
                        failCount++;

                        break;
                    }

                    // 키값과 레지스트리 리징 정보를 파일에 저장 : for Incremental
                    lastModifiedDate = NotesIncrementalManager.getLastModifiedDate(curLastModifiedDateTime, i);
                    // The key is written after every added document, so an interrupted run resumes
                    // at the last stored date and UNID.
                    NotesIncrementalManager.storeParam(nkeyFileName, DateUtil.getDateTimeString(lastModifiedDate, "yyyy-MM-dd HH:mm:ss") + "," + key_val);

                    // The key string is built only for the CREATE log line.
                    Hashtable keymap = NotesIndexerUtil.getKeyMap(preLoadDBData, listField, listFieldEx);
                    String keystr = NotesIndexerUtil.getKeyString(keymap);

                    // Clears the download folder after each document. A failure there is logged
                    // and indexing continues.
                    try
                    {
                        // remove download folder and its files
                        notesFileGetter.deleteFiles();
                    } catch (Exception e)
                    {
                        LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
                    }

                    // Estimates the remaining time from the elapsed time and the position i out of
                    // totalCount.
                    String leftTime = NumUtil.calcLeftTime("", startTimeMillis, i, totalCount);
                    LogUtil.log(LogUtil.STATUS, "STATISTICS | " + "CREATE " + this.indexName + " : " + keystr + " " + leftTime);
                    successCount++;
                }

            } // end of for loop - ViewEntryCollection Index

            LogUtil.log(LogUtil.STATUS, "");

            Date endtime = new Date();
            // Elapsed time in milliseconds since the method started, formatted as HH:mm:ss for the
            // summary.
            long difftime = endtime.getTime() - starttime.getTime();
            String diffstring = DateUtil.getHHmmss(difftime);

            LogUtil.log(LogUtil.STATUS, "-----------------------------");
            LogUtil.log(LogUtil.STATUS, "Complete NotesCORBADBIndexer!");
            LogUtil.log(LogUtil.STATUS, "-----------------------------");
            LogUtil.log(LogUtil.STATUS, "DB Title      : " + dbTitle);
            LogUtil.log(LogUtil.STATUS, "DB Path       : " + dbPath_slash);
            LogUtil.log(LogUtil.STATUS, "Index Name    : " + indexName);
            LogUtil.log(LogUtil.STATUS, "Total Count   : " + totalCount);
            LogUtil.log(LogUtil.STATUS, "Success Count : " + successCount);
            LogUtil.log(LogUtil.STATUS, "Skip Count    : " + skipCount);
            LogUtil.log(LogUtil.STATUS, "Fail Count    : " + failCount);
            LogUtil.log(LogUtil.STATUS, "Index Time    : " + diffstring + "\n");
        } catch (Exception e)
        {
            // Errors end indexing of this database only. In multi-database mode, runIndexing then
            // continues with the next database.
            LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
        }
    }

    /**
     * Returns the result of clone(). With Object's default copy, lists, tables and the session are
     * shared with this instance, not duplicated.
     */
    @Override
    public Indexer getClone() throws Exception
    {
        return (Indexer) this.clone();
    }

}

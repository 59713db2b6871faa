/*
 * Builds a USER_ROLES keyword field for one indexed record from the access roles the record's
 * Notes user holds across a server's databases. The database list is read once from the server's
 * contents file into allDBArrayList and kept for later calls. Each call then skips excluded paths,
 * queries the user's roles in each database, rewrites them into index-prefixed tokens, joins the
 * distinct tokens with "+" and adds them to the broker. strRoleBuffer and vRoles are instance
 * fields reset in the finally block, and finalizeInstance clears and nulls all three fields.
 */
package com.fentario.in2.indexagent.notes;

import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;
import com.fentario.in2.indexagent.stdindexer.IndexBroker;
import com.fentario.in2.indexagent.stdindexer.NotesIncrementalManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.NotesException;

public class NotesUserCustomizeRoles implements NotesUserCustomize {

    private ArrayList allDBArrayList = new ArrayList();

    private StringBuffer strRoleBuffer = new StringBuffer();

    private Vector vRoles = new Vector();

    /**
     * The user ID is looked up indirectly: table holds the column name under COLUMN_NOTESID, and
     * that name is the key into preLoadDBData. Every exception ends in the outer catch, which logs
     * it and returns false.
     */
    public boolean customize(IndexBroker indexBroker, NotesFileGetter notesFileGetter, String foreignKey, Hashtable preLoadDBData, Hashtable table) throws Exception {
        try {
            Database db = null;
            String strRole = "";
            String dbPath = "";
            String notesID = (String) preLoadDBData.get(table.get("COLUMN_NOTESID"));
            String excludeDbs = (String) table.get("EXCLUDE_DB");
            String serverName = notesFileGetter.getServerName().toUpperCase();

            // load the list of all DBs of the server once
            if (allDBArrayList.size() == 0 || StrUtil.getString(allDBArrayList).equals("")) {
                // The list is loaded only while it is empty. If the contents file does not exist,
                // the loop below runs zero times and the field is written as NONE.
                File allDBContentsFIle = NotesIncrementalManager.getMultiDBContentsFIle(serverName);
                if (allDBContentsFIle.exists()) {
                    allDBArrayList = FileUtil.File2ArrayList(allDBContentsFIle);
                    LogUtil.log(LogUtil.STATUS, "start : NotesUserCustomizeRoles - " + allDBContentsFIle + " loading......");
                }
            }

            try {
                for (int x = 0; x < allDBArrayList.size(); x++) {
                    dbPath = (String) allDBArrayList.get(x);
                    dbPath = dbPath.toLowerCase().trim();

                    boolean isExcludedDB = false;
                    if (!StrUtil.getString(excludeDbs).equalsIgnoreCase("")) {
                        // Entries are split on ";" and matched as substrings of the lower-cased
                        // path, so an entry holding any upper-case letter never matches.
                        String[] excludeDbArray = StrUtil.tokenize(excludeDbs, ";");

                        for (int n = 0; n < excludeDbArray.length; n++) {
                            if (dbPath.indexOf(excludeDbArray[n]) != -1) {
                                isExcludedDB = true;
                                break;
                            } // end if
                        } // end for
                    } // end if

                    if (isExcludedDB) { // excluded DB!! :(
                    } else {
                        db = notesFileGetter.getDB(dbPath);
                        // A database that cannot be opened is skipped rather than failing the
                        // whole record.
                        if (StrUtil.getString(db).equals("")) {
                            continue;
                        }

                        vRoles = db.queryAccessRoles(notesID);
                        String indexName = StrUtil.doReplace(StrUtil.doReplace(dbPath, "\\", "/"), "/", "_");
                        indexName = indexName.substring(0, indexName.indexOf(".nsf")).toUpperCase().trim();
                        for (int i = 0; i < vRoles.size(); i++) {
                            strRole = (String) vRoles.elementAt(i);
                            // Example: with index name MAIL_USER1, the role "[Reader]" becomes
                            // "MAIL_USER1_Reader" and then "MAIL_USER1_READER".
                            strRole = StrUtil.replaceStr(strRole, "[", indexName + "_");
                            strRole = StrUtil.replaceStr(strRole, "]", "");
                            strRole = StrUtil.replaceStr(strRole, "-", "").toUpperCase().trim();

                            if (StrUtil.getString(strRoleBuffer.toString()).equals("")) {
                                strRoleBuffer.append(strRole);
                            } else if (("+" + strRoleBuffer.toString() + "+").indexOf("+" + strRole + "+") == -1) {
                                strRoleBuffer.append("+");
                                strRoleBuffer.append(strRole);
                            }
                        } // end for

                    } // end if~els
                } // end for

                if (StrUtil.getString(strRoleBuffer.toString()).equals("")) {
                    // A user with no roles in any database still gets a searchable value.
                    strRoleBuffer.append("NONE");
                }

                LogUtil.log(LogUtil.STATUS, "[" + notesID + "]\n" + strRoleBuffer.toString());
                indexBroker.addFieldEx("USER_ROLES", strRoleBuffer.toString(), "KEYWORD", true, true, "TEXT", 1.0f);

            } catch (NotesException ne) {
                // The rethrown exception reaches the outer catch after the finally block has run,
                // so it is logged and the method returns false.
                throw ne;
            } finally {
                try {
                    // The buffer is an instance field, so without this reset the next user's roles
                    // would be appended to this user's roles.
                    if (strRoleBuffer != null) strRoleBuffer.setLength(0);
                } catch (Exception e) {
                }

                try {
                    if (vRoles != null) vRoles.clear();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
            return false;
        }
        return true;
    }

    public boolean finalizeInstance() {
        strRoleBuffer.setLength(0);
        strRoleBuffer = null;
        allDBArrayList.clear();
        allDBArrayList = null;
        vRoles.clear();
        vRoles = null;
        return true;
    }
}

/*
 * Base class for the hooks that run during indexing. The manager creates each subclass by class
 * name and fills m_root, m_htXMLParam and m_bIsBatchIndexing. It sets m_dbConnectionManager before
 * each insert or delete callback and clears these fields after onDestroy. Every default callback
 * does nothing and returns true, so a subclass overrides only the events it needs and reads its
 * setup through the getters.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.fentario.in2.indexagent.IndexAgent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.jdom.Element;

/**
 * Base class for user-defined hooks called during indexing.
 * 
 * @see UserCustomizeExManager
 */
public class UserCustomizeEx {

    /**
     * Defaults to true, but createUserCustomizeEx always replaces it with the flag it is given.
     */
    public boolean m_bIsBatchIndexing 			= true;                                   // default value
    public Element m_root 						= null;
    public DBConnectionManager m_dbConnectionManager 	= null;
    public Hashtable m_htXMLParam 				= null;

    public UserCustomizeEx() {
    }

    public boolean bIsBatchIndexing() {
        return this.m_bIsBatchIndexing;
    }

    public Hashtable getXMLParam() {
        return m_htXMLParam;
    }

    public Connection getDBConnection() {

        Connection con = null;

        try {
            // Any exception is swallowed, so the caller gets null instead. This includes the
            // NullPointerException thrown when m_dbConnectionManager has not been set yet, which
            // happens outside the onInsert and onDelete dispatch.
            con = this.m_dbConnectionManager.getConn();
        } catch(Exception e) {
            // ignore
        }

        return con;
    }

    public static String[] getDorServerIP() {
        // Returns the IndexAgent static array reference itself, so a hook that writes into it
        // changes the shared agent state.
        return IndexAgent.m_dorServerIp;
    }

    public static int[] getDorServerPort() {
        return IndexAgent.m_dorServerPort;
    }



    public boolean onDelete(String[][] arrayKey, String keyString) throws Exception {
        // override me!
        return true;
    }

    public boolean onInsert(IndexBroker indexer, Hashtable htResultSet, ResultSet rs) throws Exception {
        // override me!
        return true;
    }

    public boolean onIndexModified() throws Exception {
        // override me!
        return true;
    }

    public boolean onDestroy() throws Exception {
        // override me!
        return true;
    }

}

/*
 * Turns a list of parameter tables into hook instances and passes each indexing event to every
 * instance. createUserCustomizeEx must run first; its array is then given to onInsert, onDelete
 * and onIndexModified, and finally to onDestroy. In every dispatch method an exception from one
 * hook is logged as a warning and the loop goes on to the next hook. Each dispatch method returns
 * true whatever happens, and a null array is treated as having no hooks.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.LogUtil;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.LinkedList;

import org.jdom.Element;

/**
 *	This class easily access many UserCustomizeEx objects.
 * 
 * @see UserCustomizeEx
 */
class UserCustomizeExManager {

	public static UserCustomizeEx[] createUserCustomizeEx(LinkedList listUserCustomEx, Element root, boolean bIsBatchIndexing) throws Exception {

		// A null list gives a null array, and every dispatch method accepts that as "no hooks".
		if ( listUserCustomEx == null ) return null;

		UserCustomizeEx[] returnRefs = new UserCustomizeEx[ listUserCustomEx.size() ];

		for (int i=0;i<listUserCustomEx.size(); i++) {

			Hashtable xmlParam = (Hashtable)listUserCustomEx.get(i);
			String customizeClass = (String)xmlParam.get("CLASS_NAME");
			
			// A bad CLASS_NAME, a class without a public no-argument constructor, or a class that
			// is not a UserCustomizeEx throws out of this method. That aborts creation of every
			// hook, not just the broken one.
			Class c = Class.forName( customizeClass );
			UserCustomizeEx customize = (UserCustomizeEx)c.newInstance();

			customize.m_root 				= root;
			customize.m_htXMLParam 			= xmlParam;
			// The connection manager is not set here; onInsert and onDelete assign it just before
			// each callback.
			customize.m_bIsBatchIndexing 	= bIsBatchIndexing;

			returnRefs[i] = customize;
		}

		return returnRefs;
	}


	public static boolean onDestroy(UserCustomizeEx[] arrayUserCustom) {

		if ( arrayUserCustom == null ) return true;

		for (int i=0;i<arrayUserCustom.length; i++) {

			try {
				if ( arrayUserCustom[i] != null ) {
					// If the hook's own onDestroy throws, the clearing below is skipped and the
					// array slot keeps its reference.
					arrayUserCustom[i].onDestroy();
					
					arrayUserCustom[i].m_root = null;
					arrayUserCustom[i].m_htXMLParam = null;
					arrayUserCustom[i].m_dbConnectionManager = null;
					// Clears the slot in the caller's array, so onIndexModified skips this hook
					// afterwards.
					arrayUserCustom[i] = null;
				}
			} catch(Exception e) {
				LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			}

		}

		return true;
	}

	public static boolean onIndexModified(UserCustomizeEx[] arrayUserCustom) {

		if ( arrayUserCustom == null ) return true;

		for (int i=0;i<arrayUserCustom.length; i++) {

			try {
				if ( arrayUserCustom[i] != null ) arrayUserCustom[i].onIndexModified();
			} catch(Exception e) {
				LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			}

		}

		return true;
	}

	public static boolean onDelete(UserCustomizeEx[] arrayUserCustom, DBConnectionManager dbManager, String[][] arrayKeys, String keyString) {

		if ( arrayUserCustom == null ) return true;

		for (int i=0;i<arrayUserCustom.length; i++) {

			// Locks the hook so that setting m_dbConnectionManager and running the callback happen
			// as one step. Without the lock, another thread dispatching to the same instance could
			// swap the manager during the callback.
			synchronized( arrayUserCustom[i] ) {
				try {
					arrayUserCustom[i].m_dbConnectionManager = dbManager;
					arrayUserCustom[i].onDelete(arrayKeys, keyString);
				} catch(Exception e) {
					LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
				}
			}
		}

		return true;
	}

	public static boolean onInsert(UserCustomizeEx[] arrayUserCustom,  IndexBroker indexer, DBConnectionManager dbManager, Hashtable htResultSet, ResultSet rs) {

		if ( arrayUserCustom == null ) return true;

		for (int i=0;i<arrayUserCustom.length; i++) {

			// Same locking as in onDelete, so this hook's connection manager stays fixed for the
			// whole onInsert call.
			synchronized( arrayUserCustom[i] ) {
				try {
					arrayUserCustom[i].m_dbConnectionManager = dbManager;
					arrayUserCustom[i].onInsert(indexer, htResultSet, rs);
				} catch(Exception e) {
					LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
				}
			}
		}

		return true;
	}

}

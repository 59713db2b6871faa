/*
 * Wraps one MongoDB connection for storing and fetching documents, one collection per index name.
 * The connection and database are static and shared by every caller of the getInstance singleton.
 * initMongoDb must run first, after any setMongoDbOption call, because the other methods use that
 * database directly. CloseMongoDb drops both so that a later initMongoDb reconnects.
 */
package com.syrovia.dor.util;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.lucene.document.SimpleDocument;

public class MongoDbWrapper {

	private static MongoDbWrapper m_obj = null;

	private static Mongo connect = null;

	private static DB psmt = null;
	/**
	 * These options are read only when initMongoDb builds the connection; changing them afterwards
	 * has no effect until CloseMongoDb and a new initMongoDb.
	 */
	private int ConnectTimeOut = 30000;
	private int ConnectRetryTime = 30000;
	private int ConnectionPerHost = 5;

	public static synchronized MongoDbWrapper getInstance() {
		if (m_obj == null) {
			m_obj = new MongoDbWrapper();
		}
		return m_obj;
	}

	/**
	 * Acts only on a missing collection: it creates the collection, indexes _id ascending, and
	 * sends a shardcollection command to the admin database keyed on _id for the namespace
	 * dbName.IndexName, logging the reply.
	 */
	public synchronized void eusureIndexMongoDb(String dbName, String IndexName)
			throws Exception {
		if (psmt == null) {
			throw new Exception("Mongo DB Connection Error first Call initMongoDb");
		}
		if (!psmt.collectionExists(IndexName)) {
			psmt.createCollection(IndexName, null);
			DBCollection coll = psmt.getCollection(IndexName);
			coll.createIndex(new BasicDBObject("_id", 1));
			DB t_psmt = psmt.getSisterDB("admin");
			BasicDBObject q = new BasicDBObject();
			q.append("shardcollection", dbName + "." + IndexName);
			q.append("key", new BasicDBObject("_id", 1));
			CommandResult tt = t_psmt.command(q);
			LogUtil.log(LogUtil.INFO, tt);
		}
	}

	public void setMongoDbOption(int ConnectTimeOut, int ConnectRetryTime, int ConnectionPerHost) {
		this.ConnectTimeOut = ConnectTimeOut;
		this.ConnectRetryTime = ConnectRetryTime;
		this.ConnectionPerHost = ConnectionPerHost;
	}

	/**
	 * Connects only when no connection exists, so later calls naming another server or database
	 * are ignored. On any failure the half-built connection is closed and both statics are reset
	 * before the exception is rethrown, so a retry can start clean.
	 */
	public synchronized void initMongoDb(String ServerIp, int Port, String DbName)
			throws Exception {
		try {
			if (connect == null) {
				MongoOptions opt = new MongoOptions();
				opt.autoConnectRetry = true;
				opt.maxAutoConnectRetryTime = ConnectRetryTime;
				opt.connectTimeout = ConnectTimeOut;
				opt.connectionsPerHost = ConnectionPerHost;
				ServerAddress sinfo = new ServerAddress(ServerIp, Port);
				connect = new Mongo(sinfo, opt);
				psmt = connect.getDB(DbName);

				Set<String> collectionInfo = psmt.getCollectionNames();
				Iterator<String> it = collectionInfo.iterator();
				StringBuffer buf = new StringBuffer();
				while (it.hasNext()) {
					String collName = it.next();
					// Logs the collection names, comma-separated, leaving out system.indexes.
					if (!collName.equals("system.indexes")) {
						buf.append(collName + ",");
					}
				}

				LogUtil.log(LogUtil.INFO,
						"Connection to " + ServerIp + ":" + Port + "/"
								+ DbName + " {" + buf.toString() + "} "
								+ opt.toString());
			}
		} catch (Exception e) {
			if (connect != null) {
				connect.close();
			}
			connect = null;
			psmt = null;
			throw e;
		}

	}

	public DB getMongoDb() {
		return psmt;
	}

	public void CloseMongoDb() {
		if (psmt != null) {
			psmt = null;
		}

		if (connect != null) {
			connect.close();
			connect = null;
		}
	}

	/**
	 * Fetches all wanted ids in one $in query and returns documents in the order of ids. Slots
	 * holding -1 stay null, and an id with no stored document gets an empty document carrying each
	 * selected field as "". E.g. ids {5, -1, 7} query [5, 7] and return {doc5, null, doc7}.
	 */
	public SimpleDocument[] getSimpleDocumentFromMongoDb(long[] ids,
			Set<String> fieldSelector, String OrgIndexName) {
		SimpleDocument docs[] = new SimpleDocument[ids.length];
		ArrayList<Long> idList = new ArrayList<Long>();
		HashMap<Long, SimpleDocument> resultTMap = new HashMap<Long, SimpleDocument>(
				ids.length);
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != -1) {
				idList.add(ids[i]);
			} else {
				docs[i] = null;
			}
		}
		if (idList.size() == 0)
			return docs;
		DBCollection coll = psmt.getCollection(OrgIndexName);
		BasicDBObject query = new BasicDBObject();
		query.put("_id", new BasicDBObject("$in", idList.toArray()));

		// Selected fields are projected as true. _id still comes back, as MongoDB includes it
		// unless it is excluded, and it is needed to key the results.
		BasicDBObject field = new BasicDBObject();
		if (fieldSelector != null) {
			Iterator<String> fit = fieldSelector.iterator();
			while (fit.hasNext()) {
				field.put(fit.next(), true);
			}
		}
		DBCursor cur = coll.find(query, field);
		while (cur.hasNext()) {
			DBObject obj = cur.next();
			Iterator<String> it = obj.keySet().iterator();
			Long key = null;
			SimpleDocument doc = new SimpleDocument();
			while (it.hasNext()) {
				String value = null;

				String name = it.next();
				Object o1 = obj.get(name);

				if (name.equals("_id")) {
					// _id is expected as a Long and every other field as a String; another type
					// makes the cast throw.
					key = (Long) o1;
					value = Long.toString(key);
				} else {
					value = (String) o1;
				}

				doc.add(name, value);
			}
			if (key != null) {
				resultTMap.put(key, doc);
			}
		}

		// j walks idList alongside i, since idList holds the ids other than -1 in the same order.
		for (int i = 0, j = 0; i < ids.length; i++) {
			if (ids[i] != -1) {
				SimpleDocument doc = resultTMap.get(idList.get(j));
				if (doc == null) {
					System.out.println("DEBUG Not Found Document _id = {"
							+ idList.get(j) + "}");
					doc = new SimpleDocument();
					if (fieldSelector != null) {
						Iterator<String> fit = fieldSelector.iterator();
						while (fit.hasNext()) {
							doc.add(fit.next(), "");
						}
					}
				}
				docs[i] = doc;
				j++;
			}
		}
		return docs;
	}

	/**
	 * An id of -1 or an unknown id gives an empty document. _id is excluded from the projection
	 * and appended at the end as the decimal id. Non-String values are cast to Long and written in
	 * hexadecimal.
	 */
	public SimpleDocument getSimpleDocumentFromMongoDb(long id,
			Set<String> fieldSelector, String OrgIndexName) {
		SimpleDocument doc = new SimpleDocument();
		if (id == -1)
			return doc;

		DBCollection coll = psmt.getCollection(OrgIndexName);

		BasicDBObject query = new BasicDBObject();
		BasicDBObject field = new BasicDBObject();
		field.put("_id", false);

		if (fieldSelector != null) {
			Iterator<String> fit = fieldSelector.iterator();
			while (fit.hasNext()) {
				field.put(fit.next(), true);
			}
		}

		query.put("_id", id);
		DBObject cur = coll.findOne(query, field);
		if (cur == null)
			return doc;

		Iterator<String> it = cur.keySet().iterator();
		while (it.hasNext()) {
			Object obj;
			String value = null;

			String name = it.next();
			obj = cur.get(name);

			if (obj instanceof String)
				value = (String) obj;
			else
				value = Long.toHexString((Long) obj);
			doc.add(name, value);
		}
		doc.add("_id", Long.toString(id));
		return doc;
	}

	/**
	 * Removes every document whose Field equals Value as a string.
	 */
	public void deleteDocument(String IndexName, String Field, String Value)
			throws Exception {
		DBCollection coll = psmt.getCollection(IndexName);
		BasicDBObject query = new BasicDBObject();
		query.put(Field, Value);
		coll.remove(query);
	}

	public void deleteDocument(String IndexName, long uid) throws Exception {
		DBCollection coll = psmt.getCollection(IndexName);
		BasicDBObject query = new BasicDBObject();
		query.put("_id", uid);
		coll.remove(query);
	}

	public void deleteCollection(String IndexName) throws Exception {
		DBCollection coll = psmt.getCollection(IndexName);
		coll.drop();
	}

	/**
	 * Builds one document from the string fields and from pieces of binarys converted by
	 * StrUtil.ConvertByteToString with the first two values of each entry. keyfield is set to uid
	 * last, so it replaces a same-named field from either map.
	 */
	public void addDocument(String IndexName, String keyfield, long uid,
			Hashtable<String, String> FieldValueMap,
			Hashtable<String, Integer[]> BinaryValueMap, byte[] binarys)
			throws Exception {
		DBCollection coll = psmt.getCollection(IndexName);
		BasicDBObject doc = new BasicDBObject();
		Iterator<String> it = FieldValueMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = FieldValueMap.get(key);
			doc.put(key, value);
		}

		it = BinaryValueMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Integer offset[] = BinaryValueMap.get(key);
			String value = StrUtil.ConvertByteToString(binarys, offset[0],
					offset[1]);
			doc.put(key, value);
		}

		doc.put(keyfield, uid);
		coll.insert(doc);
	}

	/**
	 * Appends to vt the field names of whichever document findOne returns; an empty collection
	 * adds nothing.
	 */
	public void getFieldNamesOfMongoDb(String IndexName, Vector<String> vt) {
		DBCollection coll = psmt.getCollection(IndexName);
		DBObject cur = coll.findOne(null);
		if (cur == null)
			return;
		Iterator<String> it = cur.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			vt.add(name);
		}

	}

}

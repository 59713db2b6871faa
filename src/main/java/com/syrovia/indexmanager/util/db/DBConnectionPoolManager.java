package com.syrovia.indexmanager.util.db;

import com.syrovia.indexmanager.indexbroker.task.impl.schema.STDIndexSchema;
import com.syrovia.indexmanager.util.LogUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/** JDBC connection pools, one per connection key (url + user), shared by all tasks. */
public class DBConnectionPoolManager {
	private static final DBConnectionPoolManager instance = new DBConnectionPoolManager();
	private final Map<String, GenericObjectPool<Connection>> pools = new HashMap<String, GenericObjectPool<Connection>>();

	public static DBConnectionPoolManager getInstance() {
		return instance;
	}

	/** A later init with a key already pooled keeps the first pool. */
	public synchronized void init(final STDIndexSchema.DBConnection conn, int maxSize, int initSize, int maxWaitMillis) throws Exception {
		if (pools.containsKey(conn.getConnectionKey())) return;
		GenericObjectPool<Connection> pool = new GenericObjectPool<Connection>(new BasePoolableObjectFactory<Connection>() {
			public Connection makeObject() throws Exception {
				Connection c = DBUtil.getDBConnection(conn);
				if (c == null) throw new SQLException("Can not create db connection : " + conn);
				return c;
			}
			public void destroyObject(Connection c) throws Exception {
				c.close();
			}
			public boolean validateObject(Connection c) {
				try { return c.isValid(5); } catch (SQLException e) { return false; }
			}
		}, maxSize, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWaitMillis);
		pool.setMaxIdle(maxSize);
		pool.setTestOnBorrow(true);
		try {
			for (int i = 0; i < initSize; i++) pool.addObject();
		} catch (Exception e) {
			try { pool.close(); } catch (Exception ignored) { }
			throw e;
		}
		pools.put(conn.getConnectionKey(), pool);
	}

	/** null when the key has no pool or no connection came within the wait time. */
	public Connection getConnection(String key) {
		GenericObjectPool<Connection> pool = getPool(key);
		if (pool == null) return null;
		try {
			return pool.borrowObject();
		} catch (Exception e) {
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
			return null;
		}
	}

	public void freeConnection(String key, Connection conn) {
		GenericObjectPool<Connection> pool = getPool(key);
		try {
			if (pool != null) pool.returnObject(conn);
			else conn.close();
		} catch (Exception e) {
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
	}

	private synchronized GenericObjectPool<Connection> getPool(String key) {
		return pools.get(key);
	}
}

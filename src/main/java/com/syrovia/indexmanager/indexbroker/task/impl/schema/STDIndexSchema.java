/*
 * Reads database connection settings, queue table queries and key columns, and queue status values
 * from child elements of a given XML element. Each static getter looks up its own tag under the
 * element it is passed and returns null when that tag is missing, so callers must check each part
 * separately. getQueueTable and getQueueTableStatus each find QUEUE_TABLE on their own, so they
 * can be called in either order.
 */
package com.syrovia.indexmanager.indexbroker.task.impl.schema;

import com.syrovia.indexmanager.indexbroker.task.impl.IN2Statement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class STDIndexSchema
{
	public static final class DBConnection
	{
		private final String className;
		private final String url, user, password;
		private final String ConnectionKey;

		public DBConnection(String className, String url, String user, String password)
		{
			this.className = className;
			this.url = url;
			this.user = user;
			this.password = password;
			// The key joins url and user with no separator and leaves out the password.
			// Connections differing only in password share one key.
			this.ConnectionKey = this.url + this.user;
		}

		public String getClassName()
		{
			return className;
		}

		public String getUrl()
		{
			return url;
		}

		public String getUser()
		{
			return user;
		}

		public String getPassword()
		{
			return password;
		}

		public String getConnectionKey()
		{
			return ConnectionKey;
		}

		@Override
		public String toString()
		{
			// Password is left out of the text form.
			return className + "," + url + "," + user;
		}
	}

	public static final class QueTable
	{
		public String sql;
		public String sqlForCount, sqlForDelete;
		public String statusColumn, QueueKeyColumn, DocumentKeyColumn;
		/**
		 * 用来存储字段与type
		 */
		public Map<String, Integer> KeyTypeMap;

		public int getDocumentKeyColumnType()
		{
			// The TYPE attribute is stored under the full tag name. A tag such as
			// DOCUMENT_KEY_COLUMN_2 still sets the column, but this lookup then returns -1.
			Integer type = KeyTypeMap.get("DOCUMENT_KEY_COLUMN");
			if (type == null)
				type = -1;
			return type;
		}

		public int getQueueKeyColumnType()
		{
			Integer type = KeyTypeMap.get("QUEUE_KEY_COLUMN");
			if (type == null)
				type = -1;
			return type;
		}
	}

	public static final class QueueTabueStatus
	{
		public String insert, update, delete;
	}

	public static DBConnection getDBConnection(Element root)
	{
		Element o = root.getChild("DB_CONNECTION");
		if (o == null)
		{
			return null;
		}

		// A missing child gives null for that value, but the connection is still built, so a
		// missing URL and USER give the key "nullnull".
		String className = o.getChildTextTrim("CLASSNAME");
		String url = o.getChildTextTrim("URL");
		String user = o.getChildTextTrim("USER");
		String password = o.getChildTextTrim("PASSWORD");

		return new DBConnection(className, url, user, password);
	}

	public static QueTable getQueueTable(Element root)
	{

		root = root.getChild("QUEUE_TABLE");
		if (root == null)
			return null;

		List<Element> clist = root.getChildren();
		// An empty QUEUE_TABLE yields null, not an empty table.
		if (clist == null || clist.size() == 0)
			return null;

		QueTable queueTable = new QueTable();
		queueTable.KeyTypeMap = new HashMap<String, Integer>();

		// Tags are matched case-sensitively and unknown ones are skipped. A repeated tag
		// overwrites the earlier value, so the last one in document order wins.
		for (int i = 0; i < clist.size(); i++)
		{
			Element o = clist.get(i);

			String TagName = o.getName();
			String Value = o.getTextTrim();

			if (TagName.equals("SQL_FOR_SELECT"))
			{
				queueTable.sql = Value;
			}
			else if (TagName.equals("SQL_FOR_COUNT"))
			{
				queueTable.sqlForCount = Value;
			}
			else if (TagName.equals("SQL_FOR_DELETE"))
			{
				queueTable.sqlForDelete = Value;
			}
			else if (TagName.startsWith("DOCUMENT_KEY_COLUMN"))
			{
				queueTable.DocumentKeyColumn = Value;
				String type = o.getAttributeValue("TYPE");
				if (type != null)
				{
					// A type is stored only when TYPE is present, which is why the type getters
					// fall back to -1.
					queueTable.KeyTypeMap.put(TagName, IN2Statement.ConvertTypeStringtoInt(type));
				}
			}
			else if (TagName.startsWith("QUEUE_KEY_COLUMN"))
			{
				queueTable.QueueKeyColumn = Value;
				String type = o.getAttributeValue("TYPE");
				if (type != null)
				{
					queueTable.KeyTypeMap.put(TagName, IN2Statement.ConvertTypeStringtoInt(type));
				}
			}
			else if (TagName.equals("STATUS_COLUMN"))
			{
				queueTable.statusColumn = Value;
			}
		}
		return queueTable;
	}

	public static QueueTabueStatus getQueueTableStatus(Element root)
	{
		root = root.getChild("QUEUE_TABLE");
		if (root == null)
		{
			return null;
		}
		// The tag name is read with this exact spelling.
		Element o = root.getChild("STATUS_VAULE");
		if (o == null)
		{
			return null;
		}

		QueueTabueStatus status = new QueueTabueStatus();
		// Each missing INSERT, UPDATE or DELETE child leaves that value null. The status object is
		// still returned as long as the status tag exists.
		status.insert = o.getChildTextTrim("INSERT");
		status.update = o.getChildTextTrim("UPDATE");
		status.delete = o.getChildTextTrim("DELETE");
		return status;
	}
}

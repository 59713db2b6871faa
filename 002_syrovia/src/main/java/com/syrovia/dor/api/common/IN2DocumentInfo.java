/*
 * Collects one document's fields in the order they are added, each with its value, boost and
 * index, tokenize and store flags. sortFieldInfo can reorder that list by field name.
 * setDocumentInfo then builds, once, a name lookup table plus the sets of sortable and stored
 * field names. getField(String), getStoredField and getSortableField read those tables, so
 * setDocumentInfo must run before them. getField(int) reads the raw list.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IN2DocumentInfo {
	private long m_docNo;
	private double m_fBoost;

	/**
	 * Inner, non-static class, so each instance belongs to an enclosing IN2DocumentInfo. No
	 * setters exist, so a field is fixed once built.
	 */
	public class IN2FieldInfo {
		private String m_szFieldName;
		private String m_szFieldValue;
		private boolean m_bIsIndexed;
		private boolean m_bIsTokenized;
		private boolean m_bIsStored;
		private double m_fBoost;

		public double getBoost() {
			return m_fBoost;
		}

		public boolean bIsStored() {
			return m_bIsStored;
		}

		public boolean bIsTokenized() {
			return m_bIsTokenized;
		}

		public boolean bIsIndexed() {
			return m_bIsIndexed;
		}

		public String getFieldValue() {
			return m_szFieldValue;
		}

		public String getFieldName() {
			return m_szFieldName;
		}

		public IN2FieldInfo(String fldName, String fldValue, boolean index, boolean token, boolean store, double boost) {
			m_szFieldName = fldName;
			m_szFieldValue = fldValue;
			m_bIsIndexed = index;
			m_bIsTokenized = token;
			m_bIsStored = store;
			m_fBoost = boost;
		}
		
		/**
		 * Output order is name, value, boost, indexed, tokenized, stored, and it ends with a
		 * trailing comma.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(m_szFieldName);
			sb.append(",");
			sb.append(m_szFieldValue);
			sb.append(",");
			sb.append(m_fBoost);
			sb.append(",");
			sb.append(m_bIsIndexed);
			sb.append(",");
			sb.append(m_bIsTokenized);
			sb.append(",");
			sb.append(m_bIsStored);
			sb.append(",");
			return sb.toString();
		}
	}

	/**
	 * Holds every added field, including repeated names; setDocumentInfo merges repeats only in
	 * the lookup table.
	 */
	private ArrayList<IN2FieldInfo> m_listFieldInfo = new ArrayList<IN2FieldInfo>();

	/**
	 * Null until setDocumentInfo runs, so getField(String) returns null before then.
	 */
	private Hashtable<String, IN2FieldInfo> htFieldInfo = null;

	/**
	 * Used as a set: field names are the keys and every value is "".
	 */
	private Hashtable<String, String> sortableField = null;

	private Hashtable<String, String> storedField = null;

	public long getDocNo() {
		return m_docNo;
	}

	public void setDocNo(long docNo) {
		m_docNo = docNo;
	}

	public double getBoost() {
		return m_fBoost;
	}

	public void setBoost(double boost) {
		m_fBoost = boost;
	}

	public void setFieldInfo(String fldName, String fldValue, boolean index, boolean token, boolean store, double boost) {
		m_listFieldInfo.add(new IN2FieldInfo(fldName, fldValue, index, token, store, boost));
	}

	// 인덱스 필드가 들어오는 순서대로 되기 때문에 스트링 픽스 필드의 순서를 고려해야 할수도 있음
	// 이를 해결하기 위한 방법으로 인덱스 필드를 name 기준으로 sorting
	public void sortFieldInfo() {
		// Collections.sort is stable, so fields with the same name keep their insertion order.
		// That order later decides the concatenation order in setDocumentInfo.
		Collections.sort(m_listFieldInfo, new Comparator<IN2FieldInfo>() {
			public int compare(IN2FieldInfo o1, IN2FieldInfo o2) {
				return o1.getFieldName().compareTo(o2.getFieldName());
			}
		});
	}

	public int getFieldCount() {
		return m_listFieldInfo.size();
	}

	public IN2FieldInfo getField(int n) {
		if (m_listFieldInfo == null) {
			return null;
		}

		// An out-of-range index returns null instead of throwing.
		if (n < 0 || n >= m_listFieldInfo.size()) {
			return null;
		}

		return m_listFieldInfo.get(n);
	}

	public IN2FieldInfo getField(String fieldname) {
		if (htFieldInfo == null) {
			return null;
		}
		return htFieldInfo.get(fieldname);
	}

	/**
	 * Names come out in Hashtable enumeration order, not insertion order.
	 */
	public String[] getStoredField() {
		String[] retfield = new String[this.storedField.size()];

		Enumeration<String> e = this.storedField.keys();

		int i = 0;
		while (e.hasMoreElements()) {
			retfield[i++] = e.nextElement().toString();
		}

		return retfield;
	}

	public Vector<String> getSortableField() {
		Vector<String> retField = new Vector<String>(this.sortableField.keySet());
		return retField;
	}

	/**
	 * The early return makes this run once only. Fields added after the first call never reach the
	 * tables.
	 */
	public void setDocumentInfo() {

		if (this.htFieldInfo != null) {
			return;
		}

		this.htFieldInfo = new Hashtable<String, IN2FieldInfo>();
		this.sortableField = new Hashtable<String, String>();
		this.storedField = new Hashtable<String, String>();

		IN2FieldInfo temp = null;

		for (int i = 0; i < m_listFieldInfo.size(); i++) {

			IN2FieldInfo fldInfo = m_listFieldInfo.get(i);

			// A field is sortable only when it is indexed but not tokenized. A name qualifies if
			// any one of its occurrences meets this test; the same holds for stored.
			if (!fldInfo.m_bIsTokenized && fldInfo.m_bIsIndexed) {
				sortableField.put(fldInfo.m_szFieldName, "");
			}

			if (fldInfo.m_bIsStored) {
				storedField.put(fldInfo.m_szFieldName, "");
			}

			// The first occurrence of a name is kept as is. Each repeat builds a new entry whose
			// value is joined with " // ". For example, values "a", "b", "c" become "a // b // c".
			// Flags and boost always come from the first occurrence.
			if ((temp = this.htFieldInfo.get(fldInfo.m_szFieldName)) == null) {
				this.htFieldInfo.put(fldInfo.m_szFieldName, fldInfo);
			} else {
				String concatString = temp.m_szFieldValue.concat(" // ").concat(fldInfo.m_szFieldValue);
				IN2FieldInfo concatfld = new IN2FieldInfo(temp.m_szFieldName, concatString, temp.m_bIsIndexed, temp.m_bIsTokenized, temp.m_bIsStored, temp.m_fBoost);
				this.htFieldInfo.put(fldInfo.m_szFieldName, concatfld);
			}
		}

	}

}

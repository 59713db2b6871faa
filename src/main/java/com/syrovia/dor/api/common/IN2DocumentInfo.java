/*
 * Holds one result document: its number, a document boost and an ordered list of per-field records
 * with name, value, index type, stored flag and boost. Fields are added with setFieldInfo, can be
 * sorted by name, and are read back by position or by name. Duplicate names are all kept, and a
 * lookup by name returns the first one in list order.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * find api에서 검색결과 문서의 모든 필드값(content 포함)을 위해서
 */

public class IN2DocumentInfo
{
	private long		m_docNo;
	/**
	 * A per-field record that cannot change after construction. Its indexed and tokenized flags
	 * come only from the index type string.
	 */
	public class IN2FieldInfo{
		private String		m_szFieldName;
		private String		m_szFieldValue;
		public	double getBoost() {
			return m_fBoost;
		}
		
		private	double 		m_fBoost;
		public	boolean bIsStored() {
			return m_bIsStored;
		}
		private	boolean 	m_bIsStored;
		public	String getIndexType() {
			return m_szIndexType;
		}
		private String		m_szIndexType;

		public String getFieldValue() {
			return m_szFieldValue;
		}
		public 	String getFieldName() {
			return m_szFieldName;
		}
		/**
		 * Any type other than "NONE", including null, counts as indexed.
		 */
		public boolean bIsIndexed() {
			return !"NONE".equals(m_szIndexType);
		}
		/**
		 * Only TEXT and UNSTORED count as tokenized, so KEYWORD is indexed but not tokenized.
		 */
		public boolean bIsTokenized() {
			return "TEXT".equals(m_szIndexType) || "UNSTORED".equals(m_szIndexType);
		}

		public IN2FieldInfo (String fldName, String fldValue, String indexType, boolean store, double boost)
		{
			m_szFieldName	= fldName;
			m_szFieldValue  = fldValue;
			m_szIndexType   = indexType;		// "TEXT", "KEYWORD", "NONE", "UNSTORED"
			m_bIsStored     = store;		
			m_fBoost        = boost;
		}
		/**
		 * Joins the parts with commas and leaves a trailing comma, for example
		 * "title,abc,1.0,TEXT,true,".
		 */
		@Override
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append(m_szFieldName);
			sb.append(",");
			sb.append(m_szFieldValue);
			sb.append(",");
			sb.append(m_fBoost);
			sb.append(",");
			sb.append(m_szIndexType);
			sb.append(",");
			sb.append(m_bIsStored);
			sb.append(",");
			return sb.toString();
		}
	}
	/**
	 * Kept in insertion order until sortFieldInfo is called.
	 */
	private ArrayList<IN2FieldInfo>	m_listFieldInfo = new ArrayList<IN2FieldInfo>();	// 각 필드명, 값, 부스트값 등의 정보


	
	public long getDocNo() {
		return m_docNo;
	}

	public void setDocNo(long docNo) {
		m_docNo = docNo;
	}

	/**
	 * A document-level boost, kept apart from each field's own boost.
	 */
	private double m_fBoost;
	public double getBoost() {
		return m_fBoost;
	}
	public void setBoost(double boost) {
		m_fBoost = boost;
	}

	/** The index/token/store flags as an index type: TEXT, UNSTORED, KEYWORD or NONE. */
	public void setFieldInfo(String fldName, String fldValue, boolean index, boolean token, boolean store, double boost)
	{
		// For example, index=true, token=true, store=false gives "UNSTORED", and index=false gives
		// "NONE" whatever the other flags are.
		setFieldInfo(fldName, fldValue, !index ? "NONE" : !token ? "KEYWORD" : store ? "TEXT" : "UNSTORED", store, boost);
	}

	
	public void setFieldInfo( String fldName, String fldValue, String indexType, boolean store, double boost)
	{
		m_listFieldInfo.add(new IN2FieldInfo( fldName, fldValue, indexType, store, boost));
	}

	/**
	 * Sorts by name with case-sensitive String.compareTo, which changes the positions that
	 * getField(int) returns; a null field name throws NullPointerException.
	 */
	public void sortFieldInfo()
	{
		Collections.sort(m_listFieldInfo, new Comparator<IN2FieldInfo>() {
			@Override
			public int compare(IN2FieldInfo o1, IN2FieldInfo o2) {
				return o1.getFieldName().compareTo(o2.getFieldName());
			}
		});
	}


	
	public int getFieldCount()
	{
		return m_listFieldInfo.size();
	}
	
	/**
	 * An index out of range gives null instead of an exception.
	 */
	public IN2FieldInfo getField( int n)
	{
		if ( m_listFieldInfo == null)
			return null;

		if ( n < 0 || n >= m_listFieldInfo.size() )
			return null;

		return m_listFieldInfo.get(n);

	}
	
	
	/**
	 * Scans the list in its current order and returns the first match; a null fieldname throws
	 * NullPointerException.
	 */
	public IN2FieldInfo getField(String fieldname)
	{
		for( int i = 0; i < m_listFieldInfo.size(); i++)
		{
			IN2FieldInfo info = m_listFieldInfo.get(i);
			if ( fieldname.equals(info.m_szFieldName) )
			return info;
		}

		return null;
	}

}

package com.syrovia.taskscheduler.indexer.db;

import com.syrovia.dor.api.IN2StdIndexer;

import java.sql.Connection;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 인덱싱 과정에 사용자 처리를 넣기 위한 기본 클래스.
 * 각 이벤트 함수는 기본적으로 true 를 리턴한다.
 */
public class UserCustomizer {

	/**
	 * The helpers below dereference m_baseIndexer, so it must be set before they are called.
	 */
	protected BaseIndexer		m_baseIndexer = null;
	protected String			m_runArgument = null;
	protected Connection		m_dbConnection = null;

	/***********************************************************
	 * UserCustomizer Utility Function
	 **********************************************************/
	protected String getRunArgument() {
		return m_runArgument;
	}
	protected Connection getDBConnection() {
		return m_dbConnection;
	}
	/**
	 * Returns one name per index schema, in schema order, taking the batch or incremental name.
	 */
	protected String[] getIndexName(boolean isBatch) {
		String[] indexName = new String[m_baseIndexer.m_indexSchemaes.length];
		for (int i=0; i<indexName.length; i++)
			indexName[i] = isBatch?m_baseIndexer.m_indexSchemaes[i].batIndexName:m_baseIndexer.m_indexSchemaes[i].incIndexName;
		return indexName;
	}
	/**
	 * indexName needs at least as many entries as there are schemas, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	protected void setIndexName(String[] indexName, boolean isBatch) {
		for (int i=0; i<m_baseIndexer.m_indexSchemaes.length; i++)
			if (isBatch)
				m_baseIndexer.m_indexSchemaes[i].batIndexName = indexName[i];
			else
				m_baseIndexer.m_indexSchemaes[i].incIndexName = indexName[i];
	}

	protected TreeMap<String, BaseIndexer.VarRealSource> getSourceMap() {
		return m_baseIndexer.m_realSourceMap;
	}
	
	// when source is row-driven, return specified row. (row는 0부터 증가)
	protected BaseIndexer.VarRealSource getSource(String sourceID, int nRow) {
		// Row-driven sources are keyed "sourceID@row", for example "body@0" for the first row.
		BaseIndexer.VarRealSource source = m_baseIndexer.m_realSourceMap.get(sourceID + '@' + Integer.toString(nRow));
		if (source != null)
			return source;
		return null;
	}
	protected BaseIndexer.VarRealSource getSource(String sourceID) {
		// Looks up the bare sourceID, the key used by addSourceText and addSourceFile, and does
		// not find "@row" entries.
		return m_baseIndexer.m_realSourceMap.get(sourceID);
	}

	// always return first row object.
	protected BaseIndexer.VarRealSource getMasterSource(String sourceID) {
		return getSource(sourceID, 0);
	}
	

	
	/**
	 * sourceID에 해당하는 텍스트를 리턴한다. sourceID에 해당하는 source를 찾지 못하거나, Text 형태가 아닌 경우는 null을 리턴함.
	 */
	protected String getMasterSourceText(String sourceID) {
		// Looks up "sourceID@0", not the bare key that addSourceText writes.
		BaseIndexer.VarRealSource source = getSource(sourceID, 0);
		if (source != null && source.type == BaseIndexer.VarRealSource.TYPE.text)
			return source.data;
		return null;
	}
	

	protected void addSourceText(String sourceID, String docType, String data) {
		BaseIndexer.VarRealSource source = new BaseIndexer.VarRealSource(sourceID, docType, data);
		// Replaces any existing source stored under the same ID.
		m_baseIndexer.m_realSourceMap.put(sourceID, source);
	}
	
	protected void addSourceFile(String sourceID, String fileName, String filePath, String protocol) {
		// Skipped only when both name and path are null, and protocol is not stored.
		if( fileName==null && filePath==null)
			return;
		BaseIndexer.VarRealSource source = new BaseIndexer.VarRealSource(sourceID, fileName, filePath, null);
		m_baseIndexer.m_realSourceMap.put(sourceID, source);
	}
	
	/***********************************************************
	 * UserCustomizer Virtual Event Function
	 **********************************************************/
	/**
	 * 변수 XML Document HashMap에 대한 변경이 가능하다.<br>
	 * 
	 * @param hmXMLParam 변수 XML Document HashMap
	 * @throws Exception if something is wrong.
	 */
	
	public boolean onCreate(HashMap<String, String> hmXMLParam) throws Exception {
		return true;
	}

	
	/**
	 * Task 시작 시 관련 작업을 진행 한다.<br>
	 * 
	 * @param argument 실행 아규먼트
	 */
	public boolean onBeginTask(String argument) {
		return true;
	}
	

	
	/**
	 *  Task 종료 시 후처리 작업<br>
	 */
	public boolean onEndTask() {
		return true;
	}
	
	
	/**
	 * 문서 삭제 시 호출된다.<br>
	 *
	 * @param arrayKey 삭제된 문서의 key 배열
	 */
	public boolean onDocumentDeleted(String[][] arrayKey) {
		return true;
	}
	
	
	

	
	/**
	 * Refresh modified source.
	 */
	public boolean onModifySource() {
		return true;
	}
	
	
	/**
	 * 문서 추가 시 호출된다.
	 * @param name 문서 이름
	 * @param nRow 행 번호
	 * @param oIndexer 인덱서
	 */
	public boolean onAddDocument(String name, int nRow, IN2StdIndexer oIndexer) {
		return true;
	}
	
	
	/**
	 * streamModule에서 행 단위 인덱싱 이후에 수행 될 동작 
	 */
	public boolean onNextDocument(boolean bAdded) {
		return true;
	}
}

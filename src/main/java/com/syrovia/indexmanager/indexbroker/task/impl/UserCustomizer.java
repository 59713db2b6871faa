package com.syrovia.indexmanager.indexbroker.task.impl;

import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.VarRealSource;
import com.syrovia.indexmanager.util.KeyTerm;

import java.sql.Connection;
import java.util.HashMap;
import java.util.TreeMap;

public class UserCustomizer {
	// System variables
	protected BaseIndexer m_baseIndexer = null;
	protected String m_runArgument = null;
	protected Connection m_dbConnection = null;

	// retrieve properties
	protected String getRunArgument() {
		return m_runArgument;
	}

	protected Connection getDBConnection() {
		return m_dbConnection;
	}

	// Control Index Name
	protected String[] getIndexName(boolean isBatch) {
		String[] indexName = new String[m_baseIndexer.m_indexSchemaes.length];
		for (int i = 0; i < indexName.length; i++) {
			indexName[i] = (isBatch ? m_baseIndexer.m_indexSchemaes[i].batIndexName
					: m_baseIndexer.m_indexSchemaes[i].incIndexName);
		}
		return indexName;
	}

	protected void setIndexName(String[] indexName, boolean isBatch) {
		for (int i = 0; i < m_baseIndexer.m_indexSchemaes.length; i++) {
			if (isBatch) {
				m_baseIndexer.m_indexSchemaes[i].batIndexName = indexName[i];
			} else {
				m_baseIndexer.m_indexSchemaes[i].incIndexName = indexName[i];
			}
		}
	}

	// Control current Source
	protected TreeMap<String, VarRealSource> getSourceMap() {
		return m_baseIndexer.m_realSourceMap;
	}

	protected VarRealSource getSource(String sourceID, int nRow) {
		// 키 형식: sourceID@nRow
		VarRealSource source = m_baseIndexer.m_realSourceMap.get(sourceID + '@' + Integer.toString(nRow));
		if (source != null) {
			return source;
		}
		return null;
	}

	protected VarRealSource getSource(String sourceID) {
		return m_baseIndexer.m_realSourceMap.get(sourceID);
	}

	protected VarRealSource getMasterSource(String sourceID) {
		return getSource(sourceID, 0);
	}

	protected String getMasterSourceText(String sourceID) {
		VarRealSource source = getSource(sourceID, 0);
		if (source != null && source.type == VarRealSource.TYPE.text) {
			return source.data;
		}
		return null;
	}

	protected void addSourceText(String sourceID, String docType, String data) {
		VarRealSource source = new VarRealSource(sourceID, docType, data);
		m_baseIndexer.m_realSourceMap.put(sourceID, source);
	}

    /**
     * 파일 경로를 sourceID의 Source로 추가한다. 경로가 null이면 무시한다.
     *
     * @param sourceID
     * @param filefullPath
     */
    protected void addSourceFile(String sourceID, String filefullPath) {
        if (filefullPath == null) {
            return;
        }
        VarRealSource source = new VarRealSource(sourceID, filefullPath);
        m_baseIndexer.m_realSourceMap.put(sourceID, source);
    }

    /*===========================================================================
     User Custom Control function (Job Life-Cycle Event)
     ===========================================================================*/
    /**
     * 커스터마이저 클래스가 생성되었다. 파라미터로 넘어온 값을 확인한다.
     *
     * @param hmXMLParam
     * @return true: 시작, false: 시작되지 않음.(인덱서 작업 중단)
     */
    public boolean onCreate(HashMap<String, String> hmXMLParam) throws Exception {
        return true;
    }

    /**
     * 작업을 시작한다.
     *
     * @param argument
     * @return true: 시작, false: 시작되지 않음. (인덱서 작업 중단)
     */
    public boolean onBeginTask(String argument) {
        return true;
    }

    /**
     * 작업이 종료되었다.
     *
     * @return true: 성공, false: 실패
     */
    public boolean onEndTask() {
        return true;
    }

    /**
     * 색인된 문서가 삭제된 문서이다.
     *
     * @param Key 문서의 키 값(PK그룹과 값)
     * @return true: 성공, false: 실패
     */
    public boolean onDocumentDeleted(KeyTerm Key) {
        return true;
    }

    /**
     * 색인하려는 문서정보이다.
     *
     * @param Key 문서의 키 값(PK그룹과 값)
     * @return true: 성공, false: 실패
     */
    public boolean onDocumentAdded(KeyTerm Key) {
        return true;
    }

    /**
     * source에서 읽어들인 문서정보를 변경한다.
     *
     * @return true: 성공, false: 실패
     */
    public boolean onModifySource() {
        return true;
    }

    /**
     * 문서를 추가할 때 호출된다.
     *
     * @param name
     * @param nRow
     * @param oIndexer
     * @return true: 성공, false: 실패
     */
    public boolean onAddDocument(String name, int nRow, IN2StdIndexer oIndexer) {
        return true;
    }

    /**
     * 하나의 문서 색인처리가 종료된 이벤트이다.
     *
     * @param bAdded
     * @return bAdded가 false인 경우는 작업을 중단하고, true인 경우는 다음 문서를 처리한다.
     */
    public boolean onNextDocument(boolean bAdded) {
        return true;
    }
}

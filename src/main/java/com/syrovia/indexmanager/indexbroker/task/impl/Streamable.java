package com.syrovia.indexmanager.indexbroker.task.impl;

import com.syrovia.indexmanager.indexbroker.task.impl.schema.VarRealSource;
import com.syrovia.indexmanager.util.KeyTerm;

import java.util.TreeMap;

import org.jdom.Element;

public interface Streamable {

    public enum INDEX_TYPE {
        INSERT,
        DELETE,
        UPDATE
    }

    boolean isRealTimeIndex();

    boolean init(Element elem);

    boolean connect() throws Exception;

    void skip() throws Exception;

    /**
     * @return 1건 이상의 레코드가 처리될 경우 레코드 수 그렇지 않을 경우는 0을 반환 한다.
     * @throws Exception
     */
    int totalCount() throws Exception;

    boolean hasNext() throws Exception;

    /**
     * @param source 문서 생성에 필요한 필드 등록 ex) (ARTICLE_ID, TITLE, BODY...)
     * @param keyTerm
     * @return 인덱스타입 정의 (Streamable.INDEX_TYPE)
     * @throws Exception
     */
    INDEX_TYPE next(TreeMap<String, VarRealSource> source, KeyTerm keyTerm) throws Exception;

    void IndexStart(String indexName, KeyTerm keyTerm, int indexTypeCase, KeyTerm etc) throws Exception;

    void IndexComplete(String indexName, KeyTerm keyTerm, int indexTypeCase, KeyTerm etc) throws Exception;

    void close();
}

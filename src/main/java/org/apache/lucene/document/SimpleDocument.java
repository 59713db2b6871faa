package org.apache.lucene.document;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * < 설명 > Document 유사 클래스
 * < 주요 설명 > 필드 이름과 값을 문자열 맵으로 보관한다.
 */
public class SimpleDocument implements Serializable {

	private Map<String,String> fields = null;

	public void add(Map<String,String> fields) {
		// Keeps the caller's map itself, replacing any fields added before.
		this.fields = fields;
	}

	public void add(String field, String value) {
		// The map is created on the first single-field add.
		if(fields==null)
			fields = new HashMap<String, String>();
		fields.put(field, value);
	}

	public String get(String field) {
		return fields.get(field);
	}

	public Map<String,String> getFields() {
		return fields;
	}

}

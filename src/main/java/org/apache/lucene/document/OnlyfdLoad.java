package org.apache.lucene.document;

import java.util.Set;
import java.util.TreeSet;

/**
 *
 * < 설명 > 전처리 검색에서 불필요한 필드가 포함되어 있을때 값을 가져오지 않도록 한다.
 * 등록된 필드가 없으면 모든 필드를 가져온다.
 */
public class OnlyfdLoad implements FieldSelector {

	private final Set<String> SearchableField = new TreeSet<String>();

	public void add(String fld) {
		SearchableField.add(fld);
	}

	public FieldSelectorResult accept(String fieldName) {
		// With no fields registered every field loads; once one is added, all others are NO_LOAD.
		if(SearchableField.isEmpty()) {
			return FieldSelectorResult.LOAD;
		}
		if(SearchableField.contains(fieldName)) {
			return FieldSelectorResult.LOAD;
		} else {
			return FieldSelectorResult.NO_LOAD;
		}
	}

	/**
	 * Returns the live set, so changing it changes what accept loads.
	 */
	public Set<String> getAll() {
		return SearchableField;

	}
}

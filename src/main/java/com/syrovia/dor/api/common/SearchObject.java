package com.syrovia.dor.api.common;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.api.common.filter.IN2Filter;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.weight.IN2FieldWeight;

public abstract class SearchObject extends	DORRunable {

	private SearchDataSetInputObject requestData;
	
	/**
	 * Must run before any setter, because requestData is only assigned here.
	 */
	protected void init(SearchDataSetInputObject requestData) {
		this.requestData = requestData;
		// The parent gets the same object, so setters here and the parent's view stay in sync.
		super.setRequestDataSet(requestData);
	}

	protected boolean searchDocument() {
		return Excute();
	}

	/**
	 * 검색시 사용할 Index명을 지정
	 * @param indexName Index file 명(예:pinfo,in2info)
	 * @return 성공, 실패 여부를 반환
	 */
	public boolean addIndex(String indexName) {
	    // Every setter below delegates to the object passed to init() and returns or sets only
	    // what it does.
	    return requestData.addIndex(indexName);
	}

	/**
	 * Query를 설정
	 * @param query The in2Query entity
	 */
	public boolean setQuery(IN2Query query) {
		return requestData.setIN2Query(query);
	}
	
	/**
	 * 검색 조건을 지정
	 * @param filter The in2Filter entity
	 */
	public boolean setFilter(IN2Filter filter) {
		return requestData.setIN2Filter(filter);
	}
	
	/**
	 * 검색어 조건 Weight를 설정
	 * @param weight The in2FieldWeight entity
	 */
	public boolean setFieldWeight(IN2FieldWeight weight) {
		return requestData.setIN2FieldWeight(weight);
	}

	/**
	 * 허용 할 최소 랭킹 점수를 설정
	 * @param MinScore 최소 랭킹 점수
	 */
	public void setMinScore(float MinScore) {
		requestData.setMinScore(MinScore);
	}

	public void setDuplicateDocExcept(boolean useExceptDuplicateDoc) {
		requestData.setDuplicateDocExcept(useExceptDuplicateDoc);
	}
	
}

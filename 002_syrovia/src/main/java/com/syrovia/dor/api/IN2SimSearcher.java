package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.SimSearch.SimSearchDataGeneratorXml;
import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;
import com.syrovia.dor.Work.SimSearch.SimSearchDataSetOutput;
import com.syrovia.dor.Work.SimSearch.SimSearchWorker;
import com.syrovia.dor.api.common.GROUP_BY_SORT;
import com.syrovia.dor.api.common.SearchObject;

/**
 * Wraps one similar-document search: each instance holds a single request/response pair, and every
 * setter below writes into the current requestData.
 */
public class IN2SimSearcher extends SearchObject
{
	private SimSearchDataSetInput    requestData  = null;
	private SimSearchDataSetOutput    responseData = null;
	
	@Override
	public void setDirectCommand()
	{
		setDirectCommand(new SimSearchWorker());
	}
	
	/**
	 * The response is cast to SimSearchDataSetOutput, so passing any other WorkDataSet type throws
	 * ClassCastException. Unlike init(), this overload installs no data handler.
	 */
	protected void init(SimSearchDataSetInput requestData, WorkDataSet responseData)
	{
		this.requestData = requestData;
		this.responseData = (SimSearchDataSetOutput)responseData;
		super.init(this.requestData, this.responseData);
	}
	
	@Override
	protected void init()
	{
		// Both objects are replaced, so values added for a previous query are dropped.
		requestData = new SimSearchDataSetInput();
		responseData = new SimSearchDataSetOutput();
		// The handler's generator is built over the same new pair that the getters read, so it
		// must be created after both fields are assigned.
		initDataHandler(new WorkDataHandler(new SimSearchDataGeneratorXml(requestData, responseData)));
		super.init(requestData, responseData);
	}
	
    /**
     * 메소드 개요 : 생성자
     */
    public IN2SimSearcher()
    {
    	// Runs init() so that requestData and responseData are non-null before any setter or
    	// getter is called.
    	newQuery();
    }

    /**
     * 메소드 개요 : IN2SimSearcher 의 재사용을 위해 사용한다.
     */
    public void newQuery()
    {
    	// Resets all request settings and prior results by building a fresh request, response and
    	// data handler.
    	init();
    }    
    
	/**
     * 함수 개요 : 유사문서 검색을 위한 핵심 필드를 중요도와 함께 지정 하는 함수
     * @param FieldName - 핵심 필드명
     * @param weight - 필드 중요도
     */
    public void addSimFieldWeight(String FieldName, float weight)
    {
        // Passes -1 as the term count and false for chunk strings when the caller gives neither.
        requestData.addSimFieldWeight(FieldName, weight, ((-1)), false);
        return;
    }
    
    public void addSimFieldWeight(String FieldName, float weight, int TermCount)
    {
        requestData.addSimFieldWeight(FieldName, weight, TermCount, false);
        return;
    }
    
    public void addSimFieldWeight(String FieldName, float weight, int TermCount, boolean useChunkString)
    {
        requestData.addSimFieldWeight(FieldName, weight, TermCount, useChunkString);
        return;
    }

    /**
     * 함수 개요 : 유사문서를 찾을 기준문서를 지정
     * @param indexName - 기준문서가 있는 색인명
     * @param KeyField - 키 필드명
     * @param KeyValue - 키 필드 값
     * @param OmitThisDoc - true 이면 기준문서는 결과에서 제외
     */
    public void setCentralDoc(String indexName, String KeyField, String KeyValue, boolean OmitThisDoc)
    {
    	requestData.setCentralDoc(indexName, KeyField, KeyValue, OmitThisDoc);
    }
    
    public void setCentralDoc(String indexName, String KeyField, String KeyValue)
    {
    	requestData.setCentralDoc(indexName, KeyField, KeyValue, false);
    }

    /**
     * 함수 개요 : 유사문서를 찾는데 반영할 필드를 지정
     * @param FieldName - 필드명
     * @param Lang - 언어
     * @param FeatureCount - 필드에서 추출할 최대 특성어 개수
     * @param FieldValue - 특성어를 추출할 필드 값
     * @param SimAnalyzer - 사용할 분석기 이름
     * @param useChunkString - 청크 문자열 사용 여부
     */
    public void addCentralField(String FieldName, String Lang, int FeatureCount, String FieldValue, String SimAnalyzer, boolean useChunkString)
    {
    	// The argument order changes here: the request takes (name, value, count, language,
    	// feature table, analyzer, chunk). The feature table is null because the features come
    	// from analysing FieldValue.
    	requestData.addCentralField(FieldName, FieldValue, FeatureCount, Lang, null, SimAnalyzer, useChunkString);
        return;
    }
    
    public void addCentralField(String FieldName, String[][] Feature)
    {
    	// A pre-built feature table is used instead of text, so value, language and analyzer are
    	// null, count is -1 and chunk strings are on.
    	requestData.addCentralField(FieldName, null, -1, null, Feature, null, true);
        return;
    }
    
    
    /* **********************************************************************
     *
     *	문서 유사도 검색 결과 세부 지정 함수
     *
     * **********************************************************************
     */
    
	/**
     * 함수 개요 : 유사문서 검색 기준값
     * 이 점수보다 적은 유사도 문서들은 결과에 포함되지 않음.
     * @param score 최소 유사도 점수
     */
    public void setMinScore(int score)
    {
    	requestData.setMinScore(score);
    }   	
    	
    /**
     * 함수 개요	:	문서간 유사도 계산을 위해 각 색인필드에서 추출한 특성어에 대해 집합분석을 사용할 것인지
     * 					지정한다.
     * @param bUseTermWeight		: 집합분석을 사용할 것인지 여부. true 이면 사용, false이면 사용안함.
     * 
     * */
    public void setUseTermWeight(boolean bUseTermWeight)
    {
    	requestData.setUseTermWeight(bUseTermWeight);
    }

    /**
     * 문서간 유사도 계산을 위해 각 색인필드에서 추출한 특성어에 대해 WIS(가중치역정규화)를 적용할 것인지 지정한다.
     * @param bUse	:	WIS(가중치역정규화) 적용유무
     */
    public void setUseLengthNormalization(boolean bUse)
    {
    	requestData.setUseLengthNormalization(bUse);
    }

    
	/**
     * 함수 개요 : 보여줄 결과 건수를 설정
     * @param startPos (페이지 보여 줄 첫번째 순위 번호)
     * @param retCount (최대 페이지 보여 줄 문서순위 범위)
     *
     */
    public void setReturnPositionCount(int startPos, int retCount)
    {
    	requestData.setReturnPositionCount(startPos, retCount);
    }

	/**
     * 함수 개요 : 보여줄 검색 결과 document field항목 추가
     * @param fieldNames 콘마(구분자)로 유니크 필드 값 집합
     * (색인 된 필드번호 or 색인 된 필드명)
     *
     */
    public boolean addReturnField(String fieldNames)
    {
        return requestData.addReturnFields(fieldNames, false, -1);
    }
    
    public boolean addReturnField(String fieldNames, int Length)
    {
        return requestData.addReturnFields(fieldNames, false, Length);
    }

	/**
     * 함수 개요 : 담을 필드 항목 집합 안의 필드내용을 모두 merge하여 별도의 필드(aliasOfMergedFieldName)로 생성한다.
     * @param aliasOfMergedFieldName merge된 본문값을 가질 별도의 필드명
     * @param returnChars 반환할 글자 수
     * @param fieldNames 콘마(구분자)로 유니크 필드 값 집합
     * (색인 된 필드번호 or 색인 된 필드명)
     *
     */
    public boolean setMergedReturnField(String aliasOfMergedFieldName, int returnChars, String fieldNames)
    {
        return requestData.setMergedReturnField(aliasOfMergedFieldName, returnChars, fieldNames);
    }    

    /**
     * 함수 개요 : 형태소 분석과정에서 제외 시킬 유일한 term을 추가한다.
     * @param StopWordTerm 제외시킬 유일한 term
     */
    public void addStopWord(String StopWordTerm)
    {
    	requestData.addStopWord(StopWordTerm);
    }       

    /**
     * 함수 개요 : 결과를 구분 하여 보여 줄 필드 항목 (facet)
     * @param fieldName 담을 필드 항목 집합 안의 필드명 
     * @param sortBy 소팅 방식
     * @param bAsc 오름 차순 여부
     */
    public boolean addGroupByField(String fieldName, GROUP_BY_SORT sortBy, boolean bAsc)
    {
        // Defaults are prefix length 0, topResult 2147483647 (Integer.MAX_VALUE, effectively no
        // cap) and minCount 0.
        return addGroupByField(fieldName, ((0)), sortBy, ((2147483647)), ((0)), bAsc);
    }
    
    public boolean addGroupByField(String fieldName, GROUP_BY_SORT sortBy, int topResult, boolean bAsc)
    {
        return addGroupByField(fieldName, ((0)), sortBy, topResult, ((0)), bAsc);
    }

    
	/**
     * 함수 개요 : 결과를 구분 하여 보여 줄 필드 항목 (facet)
     * @param fieldName 담을 필드 항목 집합 안의 필드명 
     * @param sortBy 소팅 방식
     * @param topResult 최대 결과 개수
     * @param minCount 최소개수
     * @param bAsc 오름 차순 여부
     */
    public boolean addGroupByField(String fieldName, GROUP_BY_SORT sortBy, int topResult, int minCount, boolean bAsc)
    {
        return addGroupByField(fieldName, ((0)), sortBy, topResult, minCount, bAsc);
    }

	/**
     * 함수 개요 : 결과를 구분 하여 보여 줄 필드 항목 (facet)
     * @param fieldName 담을 필드 항목 집합 안의 필드명 
     * @param prefixLength 그룹핑에 사용할 앞부분 길이
     * @param sortBy 소팅 방식
     * @param bAsc 오름 차순 여부
     */
    public boolean addGroupByField(String fieldName,  int prefixLength, GROUP_BY_SORT sortBy, boolean bAsc)
    {
        // Same defaults as above, but the caller's prefix length is kept.
        return addGroupByField(fieldName, prefixLength, sortBy, ((2147483647)), ((0)), bAsc);
    }
    
	/**
     * 함수 개요 : 결과를 구분 하여 보여 줄 필드 항목 (facet)
     * @param fieldName 담을 필드 항목 집합 안의 필드명 
     * @param prefixLength 그룹핑에 사용할 앞부분 길이
     * @param sortBy 소팅 방식
     * @param topResult 최대 결과 개수
     * @param minCount 최소개수
     * @param bAsc 오름 차순 여부
     */
    public boolean addGroupByField(String fieldName, int prefixLength, GROUP_BY_SORT sortBy, int topResult, int minCount, boolean bAsc)
    {
        // A prefix is a substring that starts at 0. For example, prefixLength 4 is sent as
        // subtermBegin 0 and subtermEnd 4.
        return addGroupByField(fieldName, ((0)), prefixLength, sortBy, topResult, minCount, bAsc);
    }

	
    /**
     * 함수 개요 : 결과를 구분 하여 보여 줄 필드 항목 (facet)
     * @param fieldName 담을 필드 항목 집합 안의 필드명 
     * @param subtermBegin 그룹핑에 사용할 부분 문자열 시작 위치
     * @param subtermEnd 그룹핑에 사용할 부분 문자열 끝 위치
     * @param sortBy 소팅 방식
     * @param topResult 최대 결과 개수
     * @param minCount 최소개수
     * @param bAsc 오름 차순 여부
     */
    public boolean addGroupByField(String fieldName, int subtermBegin,  int subtermEnd, GROUP_BY_SORT sortBy, int topResult, int minCount, boolean bAsc)
    {
    	// sortBy is sent as its toString() name, so a null sortBy throws NullPointerException here
    	// before anything is stored.
    	return requestData.addGroupByField(fieldName, subtermBegin, subtermEnd, sortBy.toString(), topResult, minCount, bAsc);
    }    

    /* **********************************************************************
     *
     *	문서 검색 수행 함수
     *
     * **********************************************************************
     */
    
	/**
     * 함수 개요 : 유사문서 검색 수행
     * @return 성공 여부
     */
    @Override
    public boolean searchDocument()
    {
        // Any exception from Excute() is turned into false, so callers cannot tell a thrown error
        // from a failure the response reports. getDebugMessage reads the same responseData.
        try
        {
			Excute();
			return responseData.getReturnFlag();
		}
        catch(Exception e)
        {
        	return false;
        }
    }

    
    
    /* **********************************************************************
     *
     *	문서 검색 결과 함수
     *
     * **********************************************************************
     */   
    
	/**
     * 함수 개요 : 매칭문서의 전체 개수 반환
     * @return 문서수
     */
    public long getTotalDocumentCount()
    {
        // This is the total number of matches, while getDocumentCount is the number returned for
        // the current page.
        return responseData.getSearchCount();
    }

	/**
     * 함수 개요 : 현재 반환된 문서의 개수 반환
     * @return 문서수
     */
    public long getDocumentCount()
    {
        return responseData.getCurrCount();
    }

	/**
     * 함수 개요 : 반환 항목 필드명 목록
     * @return 반환 항목 필드명 배열
     */
    public String[] getReturnFieldNames()
    {
        return responseData.getReturnFieldNames();
    }
    
	/**
     * 함수 개요 : 문서 번호와 필드명으로 값 반환
     * @param documentIndex	: 결과 내 문서 번호
     * @param fieldName : 해당문서 필드명
     * @return 필드값
     */
    public String getValueInDocument(int documentIndex, String fieldName)
    {
        return responseData.getValueInDocument(documentIndex, fieldName);
    }	
    
    public int getSizeGroupBy(String name)
    {
        return responseData.getSizeGroupBy(name);
    }    
    
    public String getNameGroupBy(String name, int index)
    {
    	return responseData.getNameGroupBy(name, index); 
    }    
    
    public int getValueGroupBy(String name, int index)
    {
    	return responseData.getValueGroupBy(name, index); 
    }    

    /* **********************************************************************
     *
     *	디버깅 관련 함수 // 관리 기능 
     *
     * **********************************************************************
     */    
    
    /**
     * 함수 개요 : 디버그 메시지를 반환
     * @return 디버그 메시지
     */
    public String getDebugMessage() 
    {    	
        return responseData.getDebugMessage();	
    }
    
}

package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataGeneratorXml;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexWorker;
import com.syrovia.dor.api.common.DORRunable;

/**
 * Builds one document from sources and field definitions, then sends it to the named index.
 */
public class IN2StdIndexer extends DORRunable
{
	private GeneralIndexDataSetInput    requestData  = null;
	/**
	 * Created once and reused, because init() only replaces the request.
	 */
	private WorkDataSet    responseData = WorkDataSet.getDefalutWorkDataSet();

	public IN2StdIndexer()
	{
    	newDocument();
    }
	
	/**
	 * Starts a new document; all sources, fields and options set earlier are discarded.
	 */
	public void newDocument()
    {
    	init();
    }
	
	@Override
	public void setDirectCommand()
	{
		setDirectCommand(new GeneralIndexWorker());
	}
	
	@Override
	protected void init()
	{
		requestData = new GeneralIndexDataSetInput();
		initDataHandler(new WorkDataHandler(new GeneralIndexDataGeneratorXml(requestData, responseData)));
	}
	
    /**
     * 함수 개요 : 색인 작업을 위해 대상이 되는 색인을 지정한다.
     * @param indexName 색인명
     * @return boolean 설정 성공 여부
     */
    public boolean setIndex(String indexName)
    {
    	return requestData.setIndex(indexName);
    }     

    /**
     * 함수 개요 : 색인할 문서의 중요도를 설정한다.
     * @param documentBoost 설정하고자 하는 값
     * @return boolean 설정 성공 여부
     */
    public boolean setBoost(float documentBoost)
    {
    	return requestData.setBoost(documentBoost);
    }    
    
    /**
     * 함수 개요 : 입력한 document를 색인에 추가한다.
     * @return 성공 여부
     */
    public boolean addDocument()
    {
        // A document that fails checkParameters is rejected locally with false and no request is
        // sent, the same result as a failed or thrown request.
        if(!requestData.checkParameters())
        	return false;
    	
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
   
    /**
     * 함수 개요 : 트랜젝션 옵션 입력 한다.
     * @param bCloseAtOnce 트랜젝션 옵션 값 (true : 즉시 커밋 처리 한다.)
     * @return void
     */
    public void setCloseAtOnce(boolean bCloseAtOnce)
    {
    	requestData.setCloseAtOnce(bCloseAtOnce);
    }    

    
    /**
     * 함수 개요 : 색인할 소스를 추가한다.
     * @param sourceID 소스ID
     * @param data 색인할 소스 값
     * @param docType 소스의 문서 타입
     * @return 지정코드
     */
    public boolean addSource(String sourceID, String data, String docType)
    {
    	// Defaults UseWordSpace to false.
    	return addSource(sourceID, data, docType, false);
    }

    
    public boolean addSource(String sourceID, String data, String docType, boolean UseWordSpace)
    {
    	return requestData.addSource(sourceID,data,docType,UseWordSpace);
    }

    
    /**
     * 함수 개요 : 색인할 소스 파일을 추가한다.
     * @param sourceID 소스ID
     * @param filePathName 색인할 파일 경로
     * @return 지정코드
     */
    public boolean addSourceFile(String sourceID, String filePathName)
    {
    	// Defaults are no separate file name (null) and UseWordSpace false.
    	return addSourceFile(sourceID, filePathName, null, false);
    }    

    /**
     * 함수 개요 : 색인할 소스 파일을 추가한다.
     * @param sourceID 소스ID
     * @param filePathName 색인할 파일 경로
     * @param UseWordSpace 띄어쓰기 처리 옵션
     * @return 지정코드
     */
    public boolean addSourceFile(String sourceID, String filePathName, boolean UseWordSpace)
    {
    	return addSourceFile(sourceID, filePathName, null, UseWordSpace);
    }      
  
    /**
     * 함수 개요 : 색인할 소스 파일을 추가한다.
     * @param sourceID 소스ID
     * @param filePathName 색인할 파일 경로
     * @param fileName 파일명
     * @return 지정코드
     */
    public boolean addSourceFile(String sourceID, String filePathName, String fileName)
    {
    	return addSourceFile(sourceID, filePathName, fileName, false);
    }    

    /**
     * 함수 개요 : 색인할 소스 파일을 추가한다.
     * @param sourceID 소스ID
     * @param filePathName 색인할 파일 경로
     * @param fileName 파일명
     * @param UseWordSpace 띄어쓰기 처리 옵션
     * @return 지정코드
     */
    public boolean addSourceFile(String sourceID, String filePathName, String fileName, boolean UseWordSpace)
    {
    	return requestData.addSourceFile(sourceID, filePathName, fileName, UseWordSpace);
    }  
    
    
    
    /**
     * 함수 개요 : indexing 으로 저장되는 필드 컬럼을 지정한다.
     * @param fieldName 색인 필드명
     * @param sourceIDs 필드를 구성할 소스ID들
     * @param analyzer 사용할 분석기
     * @param bIndex true 해당 필드를 색인한다.
     * @param bStore true 해당 필드 값을 저장한다.
     * @return 지정코드
     */
    public boolean addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore)
    {
    	// Defaults the field boost to 1.0f.
    	return addFieldFTR(fieldName, sourceIDs, analyzer, bIndex, bStore, 1.0f);
    }    
    
    /**
     * 함수 개요 : indexing 으로 저장되는 필드 컬럼을 지정한다.
     * @param fieldName 색인 필드명
     * @param sourceIDs 필드를 구성할 소스ID들
     * @param analyzer 사용할 분석기
     * @param bIndex true 해당 필드를 색인한다.
     * @param bStore true 해당 필드 값을 저장한다.
     * @param boost indexing할 field의 boosting값
     * @return 지정코드
     */
    public boolean addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore, float boost)
    {
    	return requestData.addFieldFTR(fieldName, sourceIDs, analyzer, bIndex, bStore, boost);
    }    

    /**
     * 함수 개요 : indexing 으로 저장되는 필드 컬럼을 지정한다.
     * @param sourceID 소스ID
     * @return 지정코드
     */
    public boolean addFieldDOR( String sourceID)
    {
    	return requestData.addFieldDOR(sourceID);
    }
    
    /**
     * 함수 개요 : 공통 indexing 으로 저장되는 필드컬럼을지정한다.
     * @param FieldName : 필드명
     * @param Language : 언어
     * @param sourceIDs : 필드를 구성할 소스ID들
     * @param bSaveTopicRankData : false 면 Text Mining 정보 저장하지 않기
     * @return 지정코드
     */
    public boolean addFieldTMS(String FieldName, String Language,  String sourceIDs, boolean bSaveTopicRankData)
    {
    	// Passes maxFeature 0, no named-entity stream and no named-entity fields.
    	return requestData.addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, 0, false, null);
    }


    /**
     * 함수 개요 : 공통 indexing 으로 저장되는 필드컬럼을지정한다.
     * @param FieldName : 필드명
     * @param Language : 언어
     * @param sourceIDs : 필드를 구성할 소스ID들
     * @param bSaveTopicRankData : false 면 Text Mining 정보 저장하지 않기
     * @param maxFeature : 문서당 추출할 최대특성어 개수
     * @return 지정코드
     */
    public boolean addFieldTMS(String FieldName, String Language,  String sourceIDs, boolean bSaveTopicRankData, int maxFeature)
    {
    	// Named-entity output stays off, with null fields.
    	return requestData.addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, maxFeature, false, null);
    }    
    
    /**
     * 함수 개요 : 공통 indexing 으로 저장되는 필드컬럼을지정한다.
     * @param FieldName : 필드명
     * @param Language : 언어
     * @param sourceIDs : 필드를 구성할 소스ID들
     * @param bSaveTopicRankData : false 면 Text Mining 정보 저장하지 않기
     * @param maxFeature : 문서당 추출할 최대특성어 개수
     * @param bSaveNEStream : 개체명 분석 결과 저장 여부
     * @param NE_Fields : 개체명 필드
     * @return 지정코드
     */
    public boolean addFieldTMS(String FieldName, String Language,  String sourceIDs, boolean bSaveTopicRankData, int maxFeature, boolean bSaveNEStream, String NE_Fields)
    {
    	return requestData.addFieldTMS(FieldName, Language, sourceIDs, bSaveTopicRankData, maxFeature, bSaveNEStream, NE_Fields);
    }

    /**
     * 함수 개요 : 업데이트 대상 문서를 찾기 위한 KEY쿼리 필드 입력
     * @param KeyFieldName 업데이트 대상 문서를 찾기 위한 KEY쿼리 필드명
     * @param fieldValue 업데이트 대상 문서를 찾기 위한 KEY쿼리 필드 값
     * @return void
     */
    public void addUpdateQuery(String KeyFieldName, String fieldValue)
    {
    	requestData.addUpdateQuery(KeyFieldName, fieldValue);
    }     

    /**
     * 함수 개요 : 가중치가 있는 특성어를 색인한다.
     * @param FieldName 특성어 색인 대상 필드명
     * @param WeightedTermList <특성어, 가중치> 테이블
     * @return 지정코드
     */
    public boolean addWeightedTermIndex(String FieldName, String[][] WeightedTermList)
    {
    	return requestData.addWeightedTermIndex(FieldName,WeightedTermList);
    }    
    
    /**
     * 함수 개요 : 중복제거 대상 필드를 지정하는 함수
     * @param sourceIDs	: 중복제거 대상 소스ID들
     * @param Language	: 언어
     */
    public void setDuplicateField(String sourceIDs, String Language)
    {
    	requestData.setDuplicateField(sourceIDs, Language);
    }
    
    /**
     * 함수 개요 : 지리공간 색인을 위한 위도와 경도를 입력한다.
     * @param Latitude 위도 값
     * @param Longtitude 경도 값
     * @return void
     */
    public void setGeospatial(double Latitude, double Longtitude)
    {
    	requestData.setGeoSpatial(Latitude, Longtitude);
    }
    
    public boolean addFieldFixed(String fieldName, String fieldValue, String fieldType)
    {
    	return requestData.addFieldFixed(fieldName, fieldValue, fieldType);
    }
}

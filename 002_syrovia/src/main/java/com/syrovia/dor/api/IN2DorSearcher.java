package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.dor.Work.DorSearcher.DorSearcherDataGeneratorXml;
import com.syrovia.dor.Work.DorSearcher.DorSearcherDataSetInput;
import com.syrovia.dor.Work.DorSearcher.DorSearcherDataSetOutput;
import com.syrovia.dor.Work.DorSearcher.DorSearcherWorker;
import com.syrovia.dor.api.common.DORRunable;

/**
 * Client for a DOR search on one document. The setters fill the request, searchDocument runs it,
 * and the getters read the response.
 */
public class IN2DorSearcher extends DORRunable {
	
	private DorSearcherDataSetInput requestData 		= null;
	private DorSearcherDataSetOutput responseData 		= null;	
	
	public IN2DorSearcher() {
		newQuery();
	}
	
	@Override
	public void setDirectCommand() {		
		setDirectCommand(new DorSearcherWorker());
	}

	@Override
	protected void init() {
		// Request and response are new on every init, so nothing from an earlier query carries
		// over. The data handler is rebuilt around them.
		requestData 			= new DorSearcherDataSetInput();
		responseData 			= new DorSearcherDataSetOutput();
		initDataHandler(new WorkDataHandler(new DorSearcherDataGeneratorXml(requestData, responseData)));		
	}
	
	/**
	 * Dor 검색 query 초기화
	 * 요청, 응답 데이터를 새로 생성한다.
	 */
	public void newQuery(){
		init();		
	}
	
	/**
	 * Highlight 문자열 표시 tag 설정(start tag, end tag)
	 * Dor 검색 결과에서 색상으로 표시할 부분을 지정하는 tag를 변경 하고자할 경우 지정한다.
	 * 
	 * @param head
	 * @param tail
	 * @return
	 */
	public boolean setHighlightTag(String head, String tail){
		// The setters below only write into the current request. Nothing is sent until
		// searchDocument.
		return requestData.setHighlightTag(head, tail);
	}
	
	/**
	 * document 정보 지정
	 * 검색할 document를 index 명과 field name, value 정보로 설정한다. 
	 * 
	 * @param indexName 		Index 명
	 * @param keyFieldName	 	Document Field 명
	 * @param keyFieldValue 	Document Field 값
	 * @return
	 */
	public boolean setDocument(String indexName, String keyFieldName, String keyFieldValue){
		return requestData.setDocument(indexName, keyFieldName, keyFieldValue);
	}
	
	/**
	 * 검색 field 지정
	 * Dor 검색을 위한 검색 query 부분을 지정한다. boolean Query 검색부분을 지정한다.
	 * 
	 * @param hilightString
	 * @return
	 */
	public boolean setQuery(String hilightString){
		return requestData.setQuery(hilightString);
	}
	
	/**
	 * 결과 Field 지정
	 * Term 검색에 사용된 Query term에 대한 위치 결과를 추출하고자 하는 Field를 추가하는 명령이다. 복수개의 field를 추가할 수 있다. 
	 * 
	 * @param fieldName (ReturnField)
	 * @param highlight 
	 * @return
	 */
	public boolean addReturnField(String fieldName, boolean highlight){
		return requestData.addReturnField(fieldName, highlight);
	}
	
	/**
	 * Dor 결과 field 지정
	 * Dor 검색 결과에 대하여 Short Sentence 이외에 DOR 결과를 요청하고자 할 경우 요청하고자 하는 dor 결과의 종류를 지정한다. 
	 * 2진수 + 추가 Field List 형식으로 지정하며, 추가할 필드 정보가 없을 경우 Null을 지정한다.
	 * 추가되는 필드정보는 필드명 1:필드명 2:필드명3 형식으로 지정한다.
	 *   
	 * 2진수 1: Short Sentence 값을 반환
	 * 2진수 2: DOR Term을 반환
	 * 2진수 4: DOR Noun phrase 값을 반환 
	 * 
	 * @param dorReturnField
	 * @param fieldNameList
	 * @param getMatchedHilightString
	 * @return
	 */
	public boolean setDorReturnField(int dorReturnField,String fieldNameList,boolean getMatchedHilightString){		
		return requestData.setDorReturnField(dorReturnField, fieldNameList, getMatchedHilightString);
	}
	
	/**
	 * 검색 요청
	 * 
	 */
	public boolean searchDocument(){
		// Any exception from Excute is swallowed and returns false, the same as a failed search.
		try{
			Excute();
			
			return responseData.getReturnFlag();
		}catch(Exception e){
			
		}
		return false;		
	}
	
	public String getValueInDocument(String fieldName){
		// Getters read the response of the last searchDocument. newQuery discards it.
		return responseData.getFieldValue(fieldName);		
	}
	
	public long getDorValueCountInDocument(){
		return responseData.getDorValueCountInDocument();				
	}
	
	public String getDorTextInDocument(int nIndex){
		return responseData.getDorTextInDocument(nIndex);
	}
	
	public String getDorPosInDocument(int nIndex){
		return responseData.getDorPosInDocument(nIndex);
	}
	
	public String getDorTypeInDocument(int nIndex){
		return responseData.getDorTypeInDocument(nIndex);
	}
}

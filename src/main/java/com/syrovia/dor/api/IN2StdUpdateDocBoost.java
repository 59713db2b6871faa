package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.UpdateDocumentBoost.UpdateDocumentBoostDataGeneratorXml;
import com.syrovia.dor.Work.UpdateDocumentBoost.UpdateDocumentBoostDataSetInput;
import com.syrovia.dor.Work.UpdateDocumentBoost.UpdateDocumentBoostWorker;
import com.syrovia.dor.api.common.DORRunable;

public class IN2StdUpdateDocBoost extends DORRunable{
	/*
	 * 
	 *    API Direct Interface 객체
	 *       - Direct Interface 요청
	 * 
	 * */
	
	UpdateDocumentBoostDataSetInput                    requestData = null;
	WorkDataSet                                        responseData = WorkDataSet.getDefalutWorkDataSet();
	
	
	
	public IN2StdUpdateDocBoost(){
		super();
		
		newQuery();
	}
	
	
	/*
	 * 
	 *       - Direct Interface 객체 재생성
	 * 
	 * */
	public void newQuery(){
		init();
	}
	
	
	
	/*
	 * 
	 *       - Direct Interface 명령 설정
	 * 
	 * */
	@Override
	public void setDirectCommand(){
		super.setDirectCommand(new UpdateDocumentBoostWorker());
	}

	
	
	

	/*
	 * 
	 *       - Direct Interface Work 객체생성 및 초기화
	 * 
	 * */	
	@Override
	protected void init(){

		if(DataHandler != null){
			DataHandler.close();
		}
		
		try {
			requestData = new UpdateDocumentBoostDataSetInput();
			
			DataHandler = new WorkDataHandler(new UpdateDocumentBoostDataGeneratorXml(requestData, responseData));
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/*
	 * 
	 *       - 대상 인덱스명 설정
	 * 
	 * */
	public boolean setIndex(String indexName){
		return requestData.setIndexName(indexName);
	}
	
	
	
	
	/*
	 * 
	 *       - DocBoost 설정
	 *         -- prvboost, newboost -> 이전boost와 변경boost
	 * 
	 * */
	public boolean setDocBoost(String prvdocboost, String newdocboost) {
		return requestData.setBoost(prvdocboost, newdocboost);
	}
	
	
	
	
	
	/*
	 * 
	 *       - 대상 문서 조건(필드명, 필드값) 추가
	 * 
	 * */
	public boolean addQuery(String fieldName,String fieldValue){
		
		return requestData.addQuery(fieldName,fieldValue);
	}
	
	
	/*
	 * 
	 *       - 문서 No 설정
	 * 
	 * */
	public void setDocumentNo(long docNo){
		requestData.setDocumentNo(docNo);
	}
	
	
	
	/*
	 * 
	 *       - API 호출
	 *         -- Return값  성공 여부 (예외 발생 시 false)
	 * 
	 * */
	public boolean updateDocumentBoost() {
		
		try{
			
			Excute();

			return responseData.getReturnFlag();
			
		}catch(Exception e){
			return false;
		}
	}
}

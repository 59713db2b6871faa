package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateDataGeneratorXml;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateDataSetInput;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateWorker;
import com.syrovia.dor.api.common.DORRunable;

/**
 * Updates one field, given by name and type, in every document matched by the key queries.
 */
public class IN2StdFixFieldUpdater extends DORRunable
{
	private FixFieldUpdateDataSetInput    requestData  = null;
	/**
	 * Created once and reused across newDocument calls, because init() only replaces the request.
	 */
	private WorkDataSet    responseData = WorkDataSet.getDefalutWorkDataSet();

	public IN2StdFixFieldUpdater()
	{
    	newDocument();
    }
	
	/**
	 * Starts a new update by replacing the request, so the index, field and key queries must be
	 * set again.
	 */
	public void newDocument()
    {
    	init();
    }
	
	@Override
	public void setDirectCommand()
	{
		setDirectCommand(new FixFieldUpdateWorker());
	}

	@Override
	protected void init()
	{
		requestData = new FixFieldUpdateDataSetInput();
		initDataHandler(new WorkDataHandler(new FixFieldUpdateDataGeneratorXml(requestData, responseData)));
	}

	/**
     * 함수 개요 : 대상 색인을 지정한다.
     * @param indexName 색인명
     * @return boolean
     */
    public boolean setIndex(String indexName)
    {
    	requestData.setIndex(indexName);
    	// Always returns true; the setters in this class do not check their input.
    	return true;
    }
    
    /**
     * 메소드 개요 : addQueryForKeyValue 함수로 찾은 문서들에 대해 업데이트하고자 하는 필드명을 지정한다.
     * @param fieldName		: 업데이트할 필드명
     * @return boolean
     */
    public boolean setFieldName(String fieldName)
    {
    	requestData.setFieldName(fieldName);
    	return true;
    }    
    
    /**
     * 메소드 개요 : 업데이트 할 필드 값의 타입을 지정한다.
     * @param fieldType		: 필드 값 타입
     * @return boolean
     */
    public boolean setFieldType(String fieldType)
    {
    	requestData.setFieldType(fieldType);
    	return true;
    }    	    

    /**
     * 함수 개요 : 업데이트 대상 문서를 찾기 위한 KEY쿼리 필드 입력
     * @param keyfldName 업데이트 대상 문서를 찾기 위한 KEY쿼리 필드명
     * @param keyfldValue 업데이트 대상 문서를 찾기 위한 KEY쿼리 필드 값
     * @return void
     */
    public void addQueryForKeyValue(String keyfldName, String keyfldValue)
    {
    	requestData.addQueryForKeyValue(keyfldName, keyfldValue);
    }    

    /**
     * 메소드 개요 : 필드 업데이트해야할 값을 지정한다.
     * @param fieldValue	: 업데이트할 값
     */
    public boolean addFixField(String fieldValue)
    {
    	requestData.addFixField(fieldValue);
    	return true;
    }

    /**
     * 함수 개요 : 지정한 내용으로 필드 업데이트를 수행한다.
     * @return 성공 여부
     */
    public boolean addDocument()
    {
        // Despite its name, this sends the field update; any exception becomes false.
        try
        {
			if (!Excute())
				return false;
			return responseData.getReturnFlag();
		}
        catch(Exception e)
        {
        	return false;
        }
    }
}

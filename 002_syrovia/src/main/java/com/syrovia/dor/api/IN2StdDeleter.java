package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteDataGeneratorXml;
import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteDataSetInput;
import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteWorker;
import com.syrovia.dor.api.common.DORRunable;

/**
 * Deletes documents selected by number or by field query within one index.
 */
public class IN2StdDeleter extends DORRunable
{
	private GeneralDeleteDataSetInput    requestData    = null;
	/**
	 * Created once per instance; init() never replaces it, so all queries built with newQuery
	 * share this response object. The field initializer runs before the constructor, so it is set
	 * when init() first uses it.
	 */
	private WorkDataSet   responseData   = WorkDataSet.getDefalutWorkDataSet();

	@Override
	public void setDirectCommand()
	{
		setDirectCommand(new GeneralDeleteWorker());
	}

	@Override
	protected void init()
	{
		requestData = new GeneralDeleteDataSetInput();
		initDataHandler(new WorkDataHandler(new GeneralDeleteDataGeneratorXml(requestData, responseData)));
	}

	public IN2StdDeleter()
	{
    	newQuery();
    }
	
	/**
	 * Replaces the request, dropping the index, document number and queries set earlier.
	 */
	public void newQuery()
    {
    	init();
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
     * 함수 개요 : 지울 문서가 있는 색인
     * @param indexName 색인명
     * @return void
     */
    public void setIndex(String indexName)
    {
    	requestData.setIndex(indexName);
    }   
    
    /**
     * 함수 개요 : 지울 문서Number 입력한다.
     * @param DocNo 지울 문서 번호
     * @return void
     */    
    public void addDocNumber(long DocNo)
    {
    	requestData.setDocumentNo(DocNo);
    }
    
    /**
     * 함수 개요 : 지울 문서를 찾기 위한 쿼리 필드 입력
     * @param fieldName 필드명
     * @param fieldValue 필드값
     * @return void
     */
    public void addQuery(String fieldName, String fieldValue)
    {
    	requestData.addQuery(fieldName, fieldValue);
    }    
    
    /**
     * 함수 개요 : 문서 삭제 한다 .
     * @return int 
     * 성공 : 1, 실패 : -1
     */
    public int deleteDocument()
    {
        // Maps true to 1 and false to -1; an exception inside DeleteDocument also gives -1.
        boolean returnFlag = DeleteDocument();
    	
    	if(returnFlag)
    		return (1);
    	else
    		return (-1);
    }
    
    public boolean DeleteDocument()
    {
        try
        {
			// Exceptions are swallowed and reported as false.
			Excute();
			return responseData.getReturnFlag();
		}
        catch(Exception e)
        {
        	return false;
        }
    }
}

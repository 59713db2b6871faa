package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.dor.Work.Commander.CommanderDataGeneratorXml;
import com.syrovia.dor.Work.Commander.CommanderDataSetInput;
import com.syrovia.dor.Work.Commander.CommanderDataSetOutput;
import com.syrovia.dor.Work.Commander.CommanderWorker;
import com.syrovia.dor.api.common.DORRunable;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexFileInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.ArrayList;

/**
 * Administrative client. Each management method fills the shared request and then runs it right
 * away, so one method call sends one request.
 */
public class IN2StdCommander extends DORRunable
{
	private CommanderDataSetInput    requestData    = null;
	private CommanderDataSetOutput   responseData   = null;
	
    /* **********************************************************************
    *
    *	IN2StdCommander 핵심 기능
    *
    * **********************************************************************
    */
	
   /**
    * 메소드 개요 : 생성자
    */
   public IN2StdCommander()
   {
   	newQuery();
   }

   /**
    * 메소드 개요 : IN2StdCommander 의 재사용을 위해 사용한다.
    */
    public void newQuery()
    {
    	init();
    }
    
    @Override
    public void setDirectCommand()
    {
    	setDirectCommand(new CommanderWorker());
    }

    /**
     * Unlike IN2SimSearcher.init(), this does not call a super.init with the new pair; only the
     * data handler is set up.
     */
    @Override
	protected void init()
	{
		requestData = new CommanderDataSetInput();
		responseData = new CommanderDataSetOutput();
		initDataHandler(new WorkDataHandler(new CommanderDataGeneratorXml(requestData, responseData)));
	}

    /**
     * Exceptions collapse to false, the same result a failed response gives.
     */
    public boolean runCommand()
    {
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
    *	관리 핵심 기능
    *
    * **********************************************************************
    */    

 	public boolean removeIndexSearcher(String indexPath)
 	{
 		requestData.setremoveIndexSearcher(indexPath);
 		return runCommand();
 	}

 	public boolean SocketLogSwitch(boolean start)
 	{
 		requestData.setSocketLogSwitch(start);
 		return runCommand();
 	}    
     	
    public boolean dropIndex(String indexname, String userID, String userPW)
    {
    	requestData.setDropIndex(indexname, userID, userPW);
    	return runCommand();
    }	
    
    public boolean updateSortField(String indexpath, String field, String type, long[] gids, String[] values)
    {
    	requestData.setupdateSortField(indexpath, field, type, gids, values);
    	return runCommand();
    }    
   
    /**
     * 함수 개요 : 형태소 분석
     * @param requeststring 형태소 분석할 문자열
     * @param analyzer 분석기명
     * @return 분석 결과, 실패 시 null
     */
    public String analyzeText(String requeststring, String analyzer)
    {
    	// Returns null both when the response flag is false and when Excute() throws.
    	requestData.setMorphAnalysis(requeststring, analyzer);
        try
        {
			Excute();
			
			if(responseData.getReturnFlag() == false)
				return null;
		}
        catch(Exception e)
        {
        	return null;
        }
        
        return responseData.getReturnMessage();
    }
    
    /**
     * 메소드 개요 : 색인 디렉토리 기본 정보
     * @param indexpath 색인 패스(디렉토리 패스)
     * @param attrib 확인할 속성 값
     * @return IN2IndexInfo
     */
    public IN2IndexInfo getIndexInfo(String indexpath, long attrib)
    {
		// Asks about a single index path (not a parent directory) and keeps only the first entry.
		// An empty or null list gives null.
		ArrayList<IN2IndexInfo> list = getlistIndex(indexpath, attrib, false);
		if(list == null || list.size() == 0)
			return null;

		return list.get(0);
    }
    
    /**
     * 메소드 개요 : 상위 디렉토리 내의 색인 목록 정보
     * @param IndexParentPath 색인 상위 패스(디렉토리 패스)
     * @param attrib 확인할 속성 값
     * @return 색인 정보 목록
     */
    public ArrayList<IN2IndexInfo> getlistIndex(String IndexParentPath, long attrib)
	{
		return getlistIndex(IndexParentPath, attrib, true);
    }
  
    /**
     * Shared by the single-index and parent-directory lookups; isIndexParentPath selects how
     * IndexPathOrName is read.
     */
    private ArrayList<IN2IndexInfo> getlistIndex(String IndexPathOrName, long attrib, boolean isIndexParentPath)
    {
    	// 확인할 속성이 하나도 없으면 요청하지 않는다
    	if((attrib & ~0L) == 0L)
    		return null;
    	
    	requestData.setlistIndex(IndexPathOrName, attrib, isIndexParentPath);
        try
        {
			Excute();
			
			if(responseData.getReturnFlag() == false)
				return null;
		}
        catch(Exception e)
        {
        	return null;
        }
        
        return responseData.getListIndexOfDir();
    }  

	public String[] getFieldNamesIndexedOrNot(String pwcsIndexPath, boolean bIndexed)
	{
		// Maps the flag onto the two field-group names that getFieldNames accepts.
		String pcsWhichField = "Indexed";
		if(bIndexed == false )
			pcsWhichField = "NotIndexed";
		return getFieldNames(pwcsIndexPath, pcsWhichField);
	}
    /**
     * 메소드 개요 :  색인의 필드명 목록을 얻는다.
     * @param pwcsIndexPath : 색인 패스
     * @param pcsWhichField : 가져올 필드 구분 (예: "Indexed", "NotIndexed")
     * @return 필드명 배열, 실패 시 null
     */
    public String[] getFieldNames(String pwcsIndexPath, String pcsWhichField)
    {
    	requestData.setGetFieldNames(pwcsIndexPath, pcsWhichField);
    	
        try
        {
			Excute();
			
			if(responseData.getReturnFlag() == false)
				return null;
        }
        catch(Exception e)
        {
        	return null;
        }
        
        CommanderDataSetOutput.oCls_GetFieldNamesOfIndex params = responseData.getGetFieldNamesOfIndexObj();
        // An empty name list gives an empty array, not null, so null still means only a failed
        // request. Each element is cast to String, so a non-string entry throws
        // ClassCastException.
        String[] listFieldName = new String[params.getFieldNames().size()];
    	for(int i=0; i<params.getFieldNames().size(); i++)
    		listFieldName[i]  = (String) params.getFieldNames().get(i);
    	
    	return listFieldName;
    }

    /**
     * 메소드 개요 : 지정한 문서 번호에 해당하는 문서에서 주어진 필드에 대한 값을 가져 온다.
     * @param pwcsIndexPath : 색인 패스
     * @param docNo : 문서 번호 
     * @param plistField : 필드명들 
     * @return IN2DocumentInfo
     */
    public IN2DocumentInfo getDocument(String pwcsIndexPath, long docNo, String[] plistField)
    {
    	requestData.setGetDocumentOfIndex(pwcsIndexPath, docNo, plistField);
    	
        try
        {
			Excute();
			if(responseData.getReturnFlag() == false)
			{
				return null;
			}
        }
        catch(Exception e)
        {
        	// Only this method prints the stack trace; the rest fail silently.
        	e.printStackTrace();
        	return null;
        }
        
        return responseData.getGetDocumentOfIndex();		
    }

    /**
     * 메소드 개요 : 지정한 문서 번호의 문서가 삭제(delete flag) 인지 여부를 알려준다.
     * 리턴값 : 요청 실패 시 -2, 예외 발생 시 -1, deleted document 이면 1, 아닐경우에는 0을 반환한다.
     * @param pwcsIndexPath : 색인 패스
     * @param docNo : 문서 번호 
     * @return int
     */
    public int isDocumentDeleted(String pwcsIndexPath, long docNo)
    {
    	// Codes are -2 when the flag is false and -1 on an exception. This is the reverse of
    	// getSearchAccumulation.
    	requestData.setisDocumentDeleted(pwcsIndexPath, docNo);
    	
        try
        {
			Excute();
			
			if(responseData.getReturnFlag() == false)
				return (-2);
        }
        catch(Exception e)
        {
        	return (-1);
        }
        
        // parseBoolean yields true only for "true" in any case. Any other message, including null,
        // reports the document as not deleted (0).
        boolean isDeleted = Boolean.parseBoolean(responseData.getReturnMessage());
        if(isDeleted)
        	return (1);
        else
			return (0);
    }
    
    /**
     * 메소드 개요 : 누적 검색 수를 반환한다. 요청 실패 시 -1, 예외 발생 시 -2
     * @return long
     */
    public long getSearchAccumulation()
    {
    	// Codes are -1 when the flag is false and -2 on an exception. This is the reverse of
    	// isDocumentDeleted.
    	requestData.setSearchAccumulation();
    	
        try
        {
			Excute();
			
			if(responseData.getReturnFlag() == false)
				return (-1);
        }
        catch(Exception e)
        {
        	return (-2);
        }
        
        // This parse is outside the try block, so a non-numeric or null message throws
        // NumberFormatException to the caller instead of returning a code.
        return Long.parseLong(responseData.getReturnMessage());
    }
    
    /**
     * 메소드 개요 : 지정한 색인이 현재 사용하고 있는 writer가 있으면 해소한다.
     * @param indexName : 대상 색인
     * @return boolean
     */
    public boolean releaseIndexWriter(String indexName)
    {
    	return releaseIndexWriter(indexName, false);
    }
    
    /**
     * Sends the same request as releaseIndexWriter(indexName), with bClose false.
     */
    public boolean commitIndexWriter(String indexName)
    {
    	return releaseIndexWriter(indexName, false);
    }
    
    /**
     * 메소드 개요 : 지정한 색인이 현재 사용하고 있는 writer가 있으면 해소한다.
     * @param indexName : 대상 색인
     * @param bClose : writer 해소(close) 여부
     * @return boolean
     */
    public boolean releaseIndexWriter(String indexName, boolean bClose)
    {
    	requestData.setreleaseIndexWriter(indexName, bClose);
    	return runCommand();
    }     
    
    /**
     * 메소드 개요 : 지정한 색인의 파일 리스트를 알려준다.
     * @param indexPath : 대상 색인
     * @return IN2IndexFileInfo
     */
    public IN2IndexFileInfo getFileListOfIndex(String indexPath)
    {
    	requestData.setGetFileListOfIndex(indexPath);
    	
        try
        {
			Excute();
			
			if(responseData.getReturnFlag() == false)
				return null;
        }
        catch(Exception e)
        {
        	return null;
        }
        
        return responseData.getGetFileListOfIndex();
    }   
    
    /**
     * 메소드 개요 : 캐쉬된 검색 결과를 지운다.
     * @return boolean
     */
    public boolean clearSearchCache()
    {
    	requestData.setclearSearchCache();
    	return runCommand();
    }      
    
    /**
     * 메소드 개요 : 문서 클러스터링(군집화) 엔진을 재로딩한다.
     * @return boolean
     */
    public boolean ReloadClusteringEngine()
    {
    	requestData.setReloadClusteringEngine();
    	return runCommand();
    }    

}

package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.IndexManager.IndexManagerDataGeneratorXml;
import com.syrovia.dor.Work.IndexManager.IndexManagerDataSetInput;
import com.syrovia.dor.Work.IndexManager.IndexManagerWorker;
import com.syrovia.dor.api.common.DORRunable;

import java.util.ArrayList;

public class IN2IndexManager  extends DORRunable {
	
	private IndexManagerDataSetInput requestData = null;
	private WorkDataSet responseData 			 = null;
	
	public IN2IndexManager() {
		// One default response set is shared by every command, and init replaces only the request.
		responseData = WorkDataSet.getDefalutWorkDataSet();
		newManager();
	}	
	
	/**
	 * IndexManager 요청 데이터 초기화
	 */
	public void newManager() {
		init();
	}
	
	@Override	
	public void setDirectCommand() {
		setDirectCommand(new IndexManagerWorker());
	}
	
	@Override
	protected void init() {	
		requestData = new IndexManagerDataSetInput();
		initDataHandler(new WorkDataHandler(new IndexManagerDataGeneratorXml(requestData, responseData)));
	}

	/**
	 * Every operation runs through here. Any exception gives false, and no message is kept.
	 */
	private boolean runCommand(){
		try{
			Excute();
			return responseData.getReturnFlag();
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * destIndexName 에 srcIndexNameList를 전부 merge 한다.
	 * 
	 * @param srcIndexNameList 병합할 Index 이름들을 절대 경로로 지정한다.
	 * @param destIndexName Merge할 Index 경로를 절대 경로로 지정한다. 
	 * @return 정상 처리 여부
	 */
	public boolean processMerge(String[] srcIndexNameList, String destIndexName){
		// The setter's outcome is not checked, so the command always runs.
		requestData.setprocessMerge(srcIndexNameList, destIndexName);
		return runCommand();
	}
	
	/**
	 * sourceIndex를 MaxNumSegments가 되게 최적화한다.
	 * 
	 * @param srcIndexName 최적화할 Index를 절대 경로로 지정한다.
	 * @param MaxNumSegments sourceIndex를 최적화할 segments 개수
	 * @return 정상 처리 여부
	 */
	public boolean processOptimize(String srcIndexName, int MaxNumSegments){
		requestData.setprocessOptimize(srcIndexName, MaxNumSegments);
		return runCommand();
	}
	
	/**
	 * Offline Index Clone 실행
	 * 
	 * @param IndexName 생성할 Index명
	 * @param fullIndexBaseDir Index할 Base 디렉토리 경로, 실제 인덱스 생성할 Index 파일 상위 디렉토리 경로
	 * @return 정상 처리 여부
	 */
	public boolean OfflineIndexClone(String IndexName, String fullIndexBaseDir){
		// An offline clone has no server, so the address is null and the port is -1.
		return IndexClone(null, -1, IndexName, fullIndexBaseDir);
	}
	
	/**
	 * Online Index Clone 실행
	 * 
	 * @param ClonedServerIp Clone Server IP 주소
	 * @param ClonedServerPort Clone Server Port 번호
	 * @param IndexName Cloned 인덱스명  
	 * @return 정상 처리 여부
	 */
	public boolean OnlineIndexClone(String ClonedServerIp, int ClonedServerPort, String IndexName){
		// An online clone has no base directory, so null is passed.
		return IndexClone(ClonedServerIp, ClonedServerPort, IndexName, null);
	}

	private boolean IndexClone(String ClonedServerIp, int ClonedServerPort, String IndexName, String fullIndexBaseDir){		
		// If setCloneIndex rejects the arguments, false is returned and Excute is never called.
		boolean returnflag = requestData.setCloneIndex(ClonedServerIp, ClonedServerPort, IndexName, fullIndexBaseDir);
		if(returnflag){
			returnflag = runCommand();
		}
		return returnflag;
	}
	
	/**
	 * targetIndex 를 sourceIndex로 교체한다.
	 * 
	 * @param sourceIndex 교체할 IndexBase 경로
	 * @param targetIndex 교체될 IndexBase 경로
	 * @return 정상 처리 여부
	 */
	public boolean replaceIndex(String sourceIndex, String targetIndex){
		requestData.setprocessReplace(sourceIndex, targetIndex);
		return runCommand();
	}

	public boolean UpdateIndex(String sourceIndex, ArrayList<String> DelList){
		// The request object is reused by every operation until newManager replaces it.
		requestData.setUpdateIndex(sourceIndex, DelList);
		return runCommand();
	}
}

package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.ExternExcutable.ExcutableDataSetInput;
import com.syrovia.dor.Work.ExternExcutable.ExcutableGeneratorXml;
import com.syrovia.dor.Work.ExternExcutable.ExcutableWorker;
import com.syrovia.dor.api.common.DORRunable;

/**
 * 외부 모듈을 IN2에서 실행하도록 요청한다.<br> 
 * response는 true 또는 false를 받는다. <br>
 * 
 * addClassPath로 Library Jar파일 또는 Folder명을 지정하고<br>
 * setNewInstance로 사용할 모듈 이름과 생성자 파라미터를 지정하며<br>
 * setRunFunction으로 실행할 함수와 Object 파라미터를 입력 순서대로 지정한다. <p>
 * 
 */
public class IN2Excutable extends DORRunable {
	
	/**
	 * Only the request is replaced per command. The response set is made once in the constructor
	 * and reused by every init.
	 */
	private ExcutableDataSetInput requestData = null;
	private WorkDataSet responseData 		  = null;
	
	public IN2Excutable() {
		responseData = WorkDataSet.getDefalutWorkDataSet();
		init();
	}
	
	public void newCommand() {
		init();
	}
	
	@Override
	protected void init() {
		// Starting a new command drops the earlier class paths, instance and function settings.
		requestData = new ExcutableDataSetInput();
		initDataHandler(new WorkDataHandler(new ExcutableGeneratorXml(requestData, responseData)));
	}

	@Override
	public void setDirectCommand() {
		setDirectCommand(new ExcutableWorker());
	}
	
	/**
	 * 사용할 외부 jar 라이브러리 파일 또는 폴더를 지정한다. <br>
	 * 예를 들어
	 * <pre>
	 * util.addClassPath("korana.jar");
	 * util.addClassPath("SkangLib.jar");
	 * </pre>
	 * 이렇게 지정하면 된다.
	 * 
	 * @param ClassFileName 추가할 Jar 명 또는 디렉토리 명
	 */
	public void addClassPath(String ClassFileName) {
		requestData.addClassPath(ClassFileName);
	}
	
	/**
	 * 생성한 모듈의 class명을 지정하고, 생성자 파라미터가 있다면 입력 순서대로 값을 지정한다. 
	 * 
	 * @param ClassName
	 * @param params
	 */
	public void setNewInstance(String ClassName, Object... params) {
		// Constructor parameters are passed in the order they are given.
		requestData.setNewInstance(ClassName, params); 
	}
	
	/**
	 * 모듈에서 실행할 함수 이름과 인자가 있는경우 그 다음 파라미터에서 값을 순차적으로 지정한다. 
	 * 
	 * @param FunctionName
	 * @param params
	 */
	public void setRunFunction(String FunctionName, Object... params) {
		// Function arguments are passed in the order they are given.
		requestData.setRunFunction(FunctionName, params);
	}
	
	/**
	 * 정상 작동 했는지 여부를 확인한다. 
	 * 
	 * @return true 정상 수행
	 */
	public boolean runExcutable() {
		// An exception from Excute is printed and reported as false.
		try {
			Excute();
			return responseData.getReturnFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

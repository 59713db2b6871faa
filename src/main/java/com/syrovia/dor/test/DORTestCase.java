package com.syrovia.dor.test;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.common.DORRunable;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.util.LogUtil;

import java.lang.reflect.Constructor;

public abstract class DORTestCase {
	
	protected WorkAdapter worker = null;
	protected String serverIp = "127.0.0.1";
	protected int serverPort = 10001;
	protected String XmlContent = null;
	
	protected DORRunable runner = null;
	
	public void setServer(String ServerIp, int Port) {
		this.serverIp = ServerIp;
		this.serverPort = Port;
	}
	
	public void setDirectMode(WorkAdapter worker) {
		this.worker = worker;
	}
	
	public void setXmlContent(String Contents) {
		this.XmlContent = Contents;
	}
	
	/**
	 * These static settings are shared by all instances and take effect only if set before
	 * onlyStartModule or runServerModule.
	 */
	private static String IN2_HOME = "..";
	private static String SERVER_ROLE = "SEARCHER|INDEXER";
	
	public static void setIn2_Home(String homedir) {
		IN2_HOME = homedir;
	}
	
	public static String getIn2_Home() {
		return IN2_HOME;
	}
	
	public static void setServer_Role(String role) {
		SERVER_ROLE = role;
	}
	
	public static String getServer_Role() {
		return SERVER_ROLE;
	}
	
	/**
	 * 실제 모듈을 사용하지 않고 테스트 코드만 실행하기 위해 시작시 모듈을 초기화 한다. 
	 * 
	 */
	public static void onlyStartModule() {
		// Both properties are set before initDorServer.init() so the module reads them at start.
		System.setProperty("IN2_HOME", IN2_HOME );	//모듈 시작시 지정하는 IN2_HOME 환경변수를 설정한다.
		System.setProperty("IN2_SERVER", SERVER_ROLE);  //모듈시작시 지정하는 IN2_SERVER 환경변수를 설정한다.
		IN2DORProperties.m_bIsDebugRunning = true;  //IN2DORProperties의 DebugRunning 모드를 활성화 한다. 
	
		try {
			initDorServer.init();
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}
	
	/**
	 * DOR서버를 독립적으로 사용할 수 있도록 서버를 시작한다.  
	 * 
	 */
	public static void runServerModule() {
		System.setProperty("IN2_HOME", IN2_HOME );	//모듈 시작시 지정하는 IN2_HOME 환경변수를 설정한다.
		System.setProperty("IN2_SERVER", SERVER_ROLE);  //모듈시작시 지정하는 IN2_SERVER 환경변수를 설정한다.
		LogUtil.setDebugMode();
		
		SocketServerMain.main(null);
		// Callers continue after a fixed 2000 ms pause, with no check that the server is ready.
		try {	Thread.sleep(2000);	} catch (Exception e) { e.printStackTrace(); }
		System.out.println("Server Module Start!!");
	}
	
	public static void stopServerModule() {
		SocketServerMain.closeMain();
	}
	
	public static DORTestCase getTestObjectFromFunctionName(String functionName) throws Exception {
		// The class name is built from functionName, so "Search" loads
		// com.syrovia.dor.test.cases.SearchTest, which must extend DORTestCase and have a public
		// no-argument constructor.
		String className = new StringBuilder("com.syrovia.dor.test.cases.").append(functionName).append("Test").toString();
		Class c = Class.forName(className);
		Constructor con = c.getConstructor();
		return (DORTestCase) con.newInstance();
	}
	
	public static String getfunctionNameFromXml(String XmlContents) {
		return XmlDataGenerator.parseFunctionName(XmlContents);
	}

	/**
	 * A subclass must assign runner before calling this.
	 */
	public void Excute() throws Exception {
	
		// A non-null worker selects direct mode; otherwise the request goes to
		// serverIp:serverPort.
		if ( worker != null ) {
			runner.setDirectCommand();
		} else {
			runner.setServer(serverIp, serverPort);
		}
		
		if ( XmlContent != null ) {
			runner.setRequestXML(XmlContent);
		}
		
		runner.Excute();
		
		System.out.println(runner.getResponseXML());
		if (! runner.getLastErrorMessage().equals("")) {
			System.out.println("ERROR IN : " + runner.getLastErrorMessage());
		}
	}
}

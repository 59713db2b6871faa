/*
 * Sends program and log file lists to a remote executable server as a scheduled indexing task.
 * onCreate only stores the XML root. Each run re-parses it through setConfigueXML, which sets the
 * server address, dump settings and the PROGRAM and LOG source lists. run returns false unless
 * that parse finished. It then has IN2Excutable create SchedulerWrapper on the server and call its
 * run method with the two use flags and file lists. close and the two index callbacks do nothing.
 */
package com.syrovia.indexmanager.test.api;

import com.syrovia.dor.api.IN2Excutable;
import com.syrovia.indexmanager.indexbroker.task.impl.BaseIndexer;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ExcutableScheduler extends BaseIndexer {
	/**
	 * Keeps its previous value, or null on the first run, when SOURCE_TYPE is neither DIRECTORY
	 * nor FILE; that value is passed to the server as it is.
	 */
	private String[] Programsource = null;
	private String[] Logsource    = null;
	/**
	 * These flags start true, change only when their attribute is present, and are not reset
	 * between runs.
	 */
	private Boolean  UseProgramIndex = true;
	private Boolean  UseLogIndex = true;
	private Boolean  UseDumpProgramData = true;
	//Excutable 서버 IP, PORT
	private String ServerIp = null;
	/**
	 * Stays -1 until PORT parses.
	 */
	private int    ServerPort = -1;
	
	private String BASE_DIRECTORY           = null;
	private String JDBC_DRIVER              = null;
	private String JDBC_URL                 = null;
	private String JDBC_USERNAME            = null;
	private String JDBC_PASSWORD            = null;
	
    private Element CONF_XML_ROOT = null;
    /**
     * Cleared at the start of each parse and set only at its end, so run rejects a partial
     * configuration.
     */
    private boolean configLoaded = false;

	@Override
	protected boolean onCreate(Element root) {
    	CONF_XML_ROOT = root;    	
		return true;
	}
	
	/**
	 * Expects PARAMS/EXCUTABLE with IP and PORT, then PARAMS/DATA with DUMP, PROGRAM and LOG. An
	 * exception stops parsing there and is logged; later fields keep their earlier values and
	 * run returns false without calling the server.
	 */
	private void setConfigueXML() {
		configLoaded = false;
		try{
			Element params = CONF_XML_ROOT.getChild("PARAMS");
			Element elem   = params.getChild("EXCUTABLE");
			ServerIp = elem.getChildTextTrim("IP");
		  	String tStr = elem.getChildTextTrim("PORT");
		  	// A missing or non-numeric PORT throws NumberFormatException, which ends the parse.
		  	ServerPort = Integer.parseInt(tStr);
		  	
		  	elem = params.getChild("DATA");
		  	Element telem = elem.getChild("DUMP");
		  	// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" gives
		  	// false.
		  	tStr = telem.getAttributeValue("USEDUMP");
		  	if (tStr !=null) UseDumpProgramData      = Boolean.parseBoolean(tStr);
		  	
			Element direlem = telem.getChild("SOURCE_DIRECTORY");
			BASE_DIRECTORY = direlem.getTextTrim();
			
			// Each of these elements is required, because a missing child makes getTextTrim throw
			// and ends the parse.
			JDBC_DRIVER           = telem.getChild("SOURCE_JDBC_DRIVER").getTextTrim();
			JDBC_URL              = telem.getChild("SOURCE_JDBC_URL").getTextTrim();
			JDBC_USERNAME         = telem.getChild("SOURCE_JDBC_USERNAME").getTextTrim();
			JDBC_PASSWORD         = telem.getChild("SOURCE_JDBC_PASSWORD").getTextTrim();
		  	
			LogUtil.log(LogUtil.INFO, "[DUMP]");
			LogUtil.log(LogUtil.INFO, "USEDUMP : " + UseDumpProgramData);
			LogUtil.log(LogUtil.INFO, "SOURCE_DIRECTORY : " + BASE_DIRECTORY);
		  	
			LogUtil.log(LogUtil.INFO, "SOURCE_JDBC_DRIVER : " + JDBC_DRIVER);
			LogUtil.log(LogUtil.INFO, "SOURCE_JDBC_URL : " + JDBC_URL);
			LogUtil.log(LogUtil.INFO, "SOURCE_JDBC_USERNAME : " + JDBC_USERNAME);
			LogUtil.log(LogUtil.INFO, "SOURCE_JDBC_PASSWORD : ****");
			CmsProgramDump();
			
		  	
		  	Element typeelem = null;
		  	telem = elem.getChild("PROGRAM");
		  	tStr = telem.getAttributeValue("USEINDEX");
		  	if (tStr !=null) UseProgramIndex      = Boolean.parseBoolean(tStr);
		  	
		  	typeelem = telem.getChild("SOURCE_TYPE");
		  	String typeStr = typeelem.getTextTrim();
		  	// The match is case-sensitive. DIRECTORY lists today's dated subfolder, while FILE
		  	// takes each SOURCE_FILE text in document order.
		  	if (typeStr.equals("DIRECTORY")) {
			  	direlem = telem.getChild("SOURCE_DIRECTORY");
			  	String directoryStr = direlem.getTextTrim();
			  	Programsource = getFileSources(directoryStr);
		  	} else if (typeStr.equals("FILE")) {
			  	List<Element> elist = telem.getChildren("SOURCE_FILE");
			  	Programsource = new String[elist.size()];
			  	for (int i=0; i<elist.size(); i++) {
			  		Element filelem = elist.get(i);
			  		Programsource[i] = filelem.getTextTrim();
			  	}
		  	}
		  	
			LogUtil.log(LogUtil.INFO, "[PROGRAM]");
			LogUtil.log(LogUtil.INFO, "USEDUMP : " + UseProgramIndex);
			LogUtil.log(LogUtil.INFO, "SOURCE_TYPE : "     + typeStr);
			LogUtil.log(LogUtil.INFO, "SOURCE_DIRECTORY : " + Arrays.toString(Programsource));	
			
		  	telem = elem.getChild("LOG");
		  	tStr = telem.getAttributeValue("USEINDEX");
		  	if (tStr !=null) UseLogIndex      = Boolean.parseBoolean(tStr);
		  	
		  	typeelem = telem.getChild("SOURCE_TYPE");
		  	typeStr = typeelem.getTextTrim();
		  	if (typeStr.equals("DIRECTORY")) {
			  	direlem = telem.getChild("SOURCE_DIRECTORY");
			  	String directoryStr = direlem.getTextTrim();
			  	Logsource = getFileSources(directoryStr);
		  	} else if (typeStr.equals("FILE")) {
			  	List<Element> elist = telem.getChildren("SOURCE_FILE");
			  	Logsource = new String[elist.size()];
			  	for (int i=0; i<elist.size(); i++) {
			  		Element filelem = elist.get(i);
			  		Logsource[i] = filelem.getTextTrim();
			  	}
		  	}
		  	
			LogUtil.log(LogUtil.INFO, "[LOG]");
			LogUtil.log(LogUtil.INFO, "USEDUMP : " + UseLogIndex);
			LogUtil.log(LogUtil.INFO, "SOURCE_TYPE : "     + typeStr);
			LogUtil.log(LogUtil.INFO, "SOURCE_DIRECTORY : " + Arrays.toString(Logsource));	
		  	
			// Reached only when every read above succeeded.
			configLoaded = true;
		} catch (Exception e ) {
			// The exception is logged but not rethrown; run learns of the failure only through
			// configLoaded.
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}
	
	private void CmsProgramDump() {
		if (UseDumpProgramData) {
		}
	}
	
	
	@Override
	protected boolean run(RUN_ARGUMENT runType) {
		boolean flag = false;
		setConfigueXML();
		if (!configLoaded) {
			return false;
		}
		
		//SchedulerWrapper 클래스를 서버에 적용하고, 서버에서 실행시킨다. 
		IN2Excutable runner = new IN2Excutable();
		
		
		runner.setServer(ServerIp, ServerPort);
		// The class is named by a string, so it must exist on the server side, not in this
		// program.
		runner.setNewInstance("com.syrovia.kbs.util.index.SchedulerWrapper");

	  	// Arguments are passed in the order: program flag, program files, log flag, log files.
	  	runner.setRunFunction("run", 
	  			                    UseProgramIndex, Programsource, 
	  			                    UseLogIndex, Logsource);
		flag = runner.runExcutable();
		if (flag == false) {
			// On failure the server's last error is logged and false is returned to the scheduler.
			LogUtil.log(LogUtil.ERROR, runner.getLastErrorMessage());
		}
		return flag;
	}

	@Override protected void close(RUN_ARGUMENT runType) {}
	@Override protected void IndexStart(String IndexName, KeyTerm Key, int CRUD, KeyTerm EtcInfo) {}
	@Override protected void IndexComplete(String IndexName, KeyTerm Key, int CRUD, KeyTerm EtcInfo) {}
	
	private String[] getFileSources(String directoryStr) throws IOException {
		Calendar calendar = Calendar.getInstance();
		// Adding zero days leaves the current date, so the folder is directoryStr plus the
		// eight-digit yyyyMMdd of today.
		calendar.add(Calendar.DAY_OF_YEAR, 0);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String expression = formatter.format(calendar.getTime());
  	  	File dir = new File(directoryStr + File.separator + expression);
  	  	
  	  	List<String> fileList = new ArrayList<String>();
  	  	if (dir.exists()) {
		  	// Only regular files are kept, as canonical paths, and subfolders are skipped. A
		  	// missing dated folder gives an empty array and an error log.
		  	File[] files =dir.listFiles();
		  	for (int i = 0 ; i < files.length; i++) {
		  		File file = files[i];
		  		if (file.isFile()) {
		  			LogUtil.log(LogUtil.INFO, "=> Source Files : " + file.getCanonicalPath() );
		  			fileList.add(file.getCanonicalPath());
				}
		  	}
  	  	} else {
  			LogUtil.log(LogUtil.ERROR, "=> File not exist : " + dir.getCanonicalPath() );

  	  	}
		return fileList.toArray(new String[fileList.size()]);
	}	

	
    /**
     * for test
     * @param args String[]
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
    	// Manual entry point: it parses a fixed local XML file, passes its root to onCreate, and
    	// then calls the no-argument run inherited from BaseIndexer.
    	LogUtil.setDebugMode();
    	SAXBuilder builder= new SAXBuilder();
    	String XmlFile ="D:/devworkspace/syrovia_cms_dev/SYROVIA_CMS_ENGINE_Ver1.2/conf_xml/taskscheduler/ExcutableScheduler.xml";
    	String xmlString = FileUtil.File2String(XmlFile, "UTF-8");
    	Element root = builder.build(new StringReader(xmlString)).getRootElement();    	
    	ExcutableScheduler tester = new ExcutableScheduler();
    	tester.onCreate(root);
    	tester.run();
}
}

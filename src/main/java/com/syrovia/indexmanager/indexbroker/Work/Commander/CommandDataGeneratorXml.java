/*
 * Turns command requests and replies into XML and back, for both ends of the exchange. Each of the
 * four entry points builds a method name from a prefix (buildClient_, parseClient_, buildServer_,
 * parseServer_) plus the request's function name, or the name read from the XML when the request
 * has none, and invokes it by reflection. So each supported command needs public methods spelled
 * exactly that way. The client builds a request; the server parses it into requestData, fills
 * responseData and builds a reply; the client parses that reply back into responseData.
 */
package com.syrovia.indexmanager.indexbroker.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;

public class CommandDataGeneratorXml extends XmlDataGenerator {
	private CommandDataSetInput requestData = null;
	private CommandDataSetOutput responseData = null;

	/**
	 * The casts fix the concrete data set types; passing any other WorkDataSet fails here with
	 * ClassCastException.
	 */
	public CommandDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
		requestData = (CommandDataSetInput) InputData;
		responseData = (CommandDataSetOutput) OutputData;
	}

	public String client_build() throws Exception {
		String functionName = "buildClient_" + requestData.getFunctionName();
		// getMethod finds only public methods with the given parameters, so a builder that is not
		// public or takes arguments is not found and NoSuchMethodException propagates.
		return (String) getClass().getMethod(functionName).invoke(this);
	}

	public void client_parse(String Contents) throws Exception {
		String functionName = "parseClient_";
		if(requestData.getFunctionName() == null)
			functionName += XmlDataGenerator.parseFunctionName(Contents);
		else
			functionName += requestData.getFunctionName();
		
		// Client parsers receive the raw reply text and parse it themselves, unlike server
		// parsers, which read the document set in server_parse.
		getClass().getMethod(functionName, new Class[] { String.class}).invoke(this, new Object[] { Contents });
	}

	public String server_build() throws Exception {
		String functionName = "buildServer_" + requestData.getFunctionName();
		
		return (String) getClass().getMethod(functionName).invoke(this);
	}

	public void server_parse(String Contents) throws Exception {
		// The document must be built before dispatch because server parsers take no arguments and
		// read it from the inherited field.
		document = builder.build(new StringReader(Contents));
		String functionName = "parseServer_";
		if(requestData.getFunctionName() == null)
			functionName += XmlDataGenerator.parseFunctionName(Contents);
		else
			functionName += requestData.getFunctionName();

		getClass().getMethod(functionName).invoke(this);

	}

	public void parseServer_SocketLogSwitch() throws Exception {
		CommandDataSetInput.iCls_SocketLogSwitch params = requestData.getSocketLogSwitch();
		Element root = document.getRootElement();
		// Boolean.parseBoolean yields true only for the text true in any letter case; a missing
		// PARAMETER or any other text gives false.
		params.setbStart(Boolean.parseBoolean(root.getChildTextTrim("PARAMETER")));
	}

	public String buildServer_SocketLogSwitch() throws Exception {
		return buildDefaultReturn();
	}
	
	public String buildClient_actionTask() {
		CommandDataSetInput.iCls_ActionTask params = requestData.getActionTaskObject();
		// Clearing the shared buffer keeps output from an earlier build out of this request.
		xmlString.setLength(0);

		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");

		xmlString.append("\t<SCRIPT_FILE_PATH>");
		if (params.m_scriptXML != null) {
			xmlString.append(spCharEncode(params.m_scriptXML));
		}
		// The tab before each closing tag ends up inside the element text; the server side reads
		// these elements with getTextTrim, which strips it.
		xmlString.append("\t</SCRIPT_FILE_PATH>\n");
		xmlString.append("\t<TASK_NAME>");
		if (params.m_taskName != null) {
			xmlString.append(spCharEncode(params.m_taskName));
		}
		xmlString.append("\t</TASK_NAME>\n");
		xmlString.append("\t<ACTION>");
		if (params.m_action != null) {
			xmlString.append(spCharEncode(params.m_action));
		}
		xmlString.append("\t</ACTION>\n");
		xmlString.append("\t<ARGUMENT>");
		if (params.m_argument != null) {
			xmlString.append(spCharEncode(params.m_argument));
		}
		xmlString.append("\t</ARGUMENT>\n");
		xmlString.append("</API>\n");

		return xmlString.toString();
	}

	public void parseClient_actionTask(String Contents) throws Exception {
		parseDefaultReturn(Contents);
	}

	@SuppressWarnings("unchecked")
	public void parseServer_actionTask() throws Exception {
		CommandDataSetInput.iCls_ActionTask param = requestData.getActionTaskObject();

		Element root = document.getRootElement();
		// SCRIPT_FILE_PATH, ACTION and ARGUMENT must be present, because getChild returns null for
		// a missing element and the call on it throws. Only TASK_NAME is optional, and m_taskName
		// is left unchanged when it is absent.
		param.m_scriptXML = root.getChild("SCRIPT_FILE_PATH").getTextTrim();

		Element oElement;
		if ((oElement=root.getChild("TASK_NAME")) != null)
			param.m_taskName = oElement.getTextTrim();
		
		param.m_action = root.getChild("ACTION").getTextTrim();
		param.m_argument = root.getChild("ARGUMENT").getTextTrim();
	}
	
	@SuppressWarnings("unchecked")
	public void parseServer_getServerInfoQuery() throws Exception {
		Element root = document.getRootElement();
		String IndexName = root.getChildTextTrim("INDEXNAME");
		List<Element> elist = root.getChildren("FIELD");
		// Only the first FIELD is passed on, and at least one must be present or indexing into
		// keyValue fails.
		String[][] keyValue = new String[elist.size()][2];
		for (int i=0;i<elist.size();i++) {
			keyValue[i][0] = elist.get(i).getAttributeValue("NAME");
			keyValue[i][1] = elist.get(i).getTextTrim();
		}
		requestData.getServerInfoData(IndexName, keyValue[0][0], keyValue[0][1]);
	}

	public String buildServer_actionTask() throws Exception {
		return buildDefaultReturn();
	}
	
	/**
	 * A list request carries only the function name, so the server-side list parser has nothing to
	 * read.
	 */
	public String buildClient_listTask() {
		xmlString.setLength(0);

		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("</API>\n");

		return xmlString.toString();
	}

	public String buildClient_getServerInfoQuery() {
		xmlString.setLength(0);
		CommandDataSetInput.iCls_ServerInfoQuery sinfoq = requestData.getServerInfoData();

		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		// encodeText writes the word null for a null value, so a missing index name reaches the
		// server as that text rather than as an absent value.
		xmlString.append("\t<INDEXNAME>"+encodeText(sinfoq.getIndexName())+"</INDEXNAME>");
		// A one-row table of key field and value, so exactly one FIELD element is written,
		// matching the first FIELD that parseServer_getServerInfoQuery reads.
		String[][] keyValue = {{sinfoq.getKeyField(), sinfoq.getKeyValue()}};
		for (int i=0;i<keyValue.length;i++) {
			xmlString.append("\t\t<FIELD NAME=\""+encodeAttr(keyValue[i][0])+"\">"+encodeText(keyValue[i][1])+"</FIELD>");
		}
		xmlString.append("</API>\n");

		return xmlString.toString();
	}

	@SuppressWarnings("unchecked")
	public void parseClient_listTask(String Contents) throws Exception {
		// An unsuccessful reply is handed to parseDefaultReturn, and no task list is set.
		if (!parseReturnFlag(Contents)) {
			parseDefaultReturn(Contents);
			return ;
		}
		document = builder.build(new StringReader(Contents));

		Element root = document.getRootElement();
		List<Element> oTaskList = root.getChild("RETURN").getChildren("TASK");
		TaskSchedulerInfo[] oTaskInfoList = new TaskSchedulerInfo[oTaskList.size()];

		for (int i = 0; i < oTaskInfoList.length; i++) {
			Element element = oTaskList.get(i);
			oTaskInfoList[i] = new TaskSchedulerInfo();
			oTaskInfoList[i].taskName = element.getChildTextTrim("NAME");
			Element telem = element.getChild("TASK_ARGUMENTS");
			if (telem != null) {
				List<Element> elist = telem.getChildren("ARGUMENT");
				// The arguments and their default are assigned only when TASK_ARGUMENTS exists;
				// otherwise this loop does not set them.
				oTaskInfoList[i].arguments = new String[elist.size()];
				for (int j=0;j<elist.size();j++) {
					oTaskInfoList[i].arguments[j] = elist.get(j).getTextTrim();
				}
				oTaskInfoList[i].argumentDefault = telem.getAttributeValue("DEFAULT");
			}
			// These numeric elements are required: a missing one makes getChildTextTrim return
			// null, and Integer.valueOf or Long.valueOf then throws NumberFormatException,
			// aborting the whole parse before setListTask.
			oTaskInfoList[i].scheduleType = Integer.valueOf(element.getChildTextTrim("SCHEDULE_TYPE"));
			oTaskInfoList[i].scheduleDateTime = element.getChildTextTrim("SCHEDULE_DATE_TIME");
			oTaskInfoList[i].schedulePeriod = Long.valueOf(element.getChildTextTrim("SCHEDULE_PERIOD"));
			oTaskInfoList[i].nextRunTime = element.getChildTextTrim("NEXT_RUN_TIME");
			oTaskInfoList[i].lastRunTime = element.getChildTextTrim("LAST_RUN_TIME");
			oTaskInfoList[i].currentStatus = Integer.valueOf(element.getChildTextTrim("CURRENT_STATUS"));
			oTaskInfoList[i].progressMinimum = Integer.valueOf(element.getChildTextTrim("PROGRESS_MINIMUM"));
			oTaskInfoList[i].progressMaximum = Integer.valueOf(element.getChildTextTrim("PROGRESS_MAXIMUM"));
			oTaskInfoList[i].progressValue = Integer.valueOf(element.getChildTextTrim("PROGRESS_VALUE"));
			oTaskInfoList[i].leftRunTime = element.getChildTextTrim("LEFT_RUN_TIME");
			oTaskInfoList[i].lastRunResult = element.getChildTextTrim("LAST_RUN_RESULT");
			oTaskInfoList[i].scriptFilePathName = element.getChildTextTrim("SCRIPT_FILE_PATH");
		}
		responseData.setListTask(oTaskInfoList);
		responseData.setReturnFlag(true);
	}
	
	public void parseClient_getServerInfoQuery(String Contents) throws Exception {
		if (!parseReturnFlag(Contents)) {
			parseDefaultReturn(Contents);
			return ;
		}
		document = builder.build(new StringReader(Contents));
		Element root = document.getRootElement();
		Element child = root.getChild("RETURN");
		String ip = child.getChildTextTrim("IP");
		String port = child.getChildTextTrim("PORT");
		// The return flag is set only when both IP and PORT exist and PORT parses as an int. For
		// example, PORT 8080 gives port 8080, while PORT abc throws inside the try, is swallowed
		// and leaves the flag as it was.
		if (ip != null && port != null) {
			try {
				int Port = Integer.parseInt(port);
				responseData.setServerInfoStr(ip,Port);
				responseData.setReturnFlag(true);
			} catch (Exception e) {}
		}
	}

	/**
	 * Nothing to read, because buildClient_listTask sends only the function name.
	 */
	@SuppressWarnings("unchecked")
	public void parseServer_listTask() throws Exception {
	}

	public String buildServer_getServerInfoQuery() throws Exception {
		// A failed server result falls back to the generic reply from buildDefaultReturn instead
		// of an IP and port.
		if (responseData.getReturnFlag()==false) {
			return buildDefaultReturn();
		}
		// The port is written as decimal text, which parseClient_getServerInfoQuery turns back
		// into an int.
		String[] result = {responseData.getServerIp(), Integer.toString(responseData.getServerPort())};
		xmlString.setLength(0);

		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API_RESULT>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<RESULT>TRUE</RESULT>\n");
		xmlString.append("\t<RETURN>\n");
		xmlString.append("\t\t<IP>"+encodeText(result[0])+"</IP>\n");
		xmlString.append("\t\t<PORT>"+encodeText(result[1])+"</PORT>\n");
		xmlString.append("\t</RETURN>\n");
		xmlString.append("</API_RESULT>\n");

		return xmlString.toString();
	}
	
	public String buildServer_listTask() throws Exception {
		if (responseData.getReturnFlag()==false) {
			return buildDefaultReturn();
		}
		TaskSchedulerInfo[] oTaskInfoList = responseData.getListTask();
		xmlString.setLength(0);

		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API_RESULT>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<RESULT>TRUE</RESULT>\n");
		xmlString.append("\t<RETURN>\n");
		// parseClient_listTask does not read TASK_COUNT; it sizes its array from the number of
		// TASK elements.
		xmlString.append("\t\t<TASK_COUNT>" + Integer.toString(oTaskInfoList.length) + "</TASK_COUNT>\n");

		for (int i = 0; i < oTaskInfoList.length; i++) {
			TaskSchedulerInfo oTaskInfo = oTaskInfoList[i];
			xmlString.append("\t\t<TASK>\n");
			xmlString.append("\t\t\t<NAME>" + encodeText(oTaskInfo.taskName) + "</NAME>\n");
			// A null default becomes an empty attribute rather than the text null, whereas other
			// null text fields are written as null by encodeText.
			String argument = (oTaskInfo.argumentDefault != null) ? oTaskInfo.argumentDefault : "";
			// The DEFAULT attribute is single-quoted, which is why encodeAttr also escapes
			// apostrophes.
			xmlString.append("\t\t\t<TASK_ARGUMENTS DEFAULT='" + encodeAttr(argument) + "'>\n");
			// Without arguments an empty TASK_ARGUMENTS element is still written, so the client
			// finds it and builds a zero-length arguments array.
			if (oTaskInfo.arguments != null) {
				for (String argumentValue : oTaskInfo.arguments) {
					xmlString.append("\t\t\t\t<ARGUMENT>" + encodeText(argumentValue) + "</ARGUMENT>\n");
				}
			}
			xmlString.append("\t\t\t</TASK_ARGUMENTS>\n");
			xmlString.append("\t\t\t<SCHEDULE_TYPE>" + oTaskInfo.scheduleType + "</SCHEDULE_TYPE>\n");
			xmlString.append("\t\t\t<SCHEDULE_DATE_TIME>" + encodeText(oTaskInfo.scheduleDateTime) + "</SCHEDULE_DATE_TIME>\n");
			xmlString.append("\t\t\t<SCHEDULE_PERIOD>" + oTaskInfo.schedulePeriod + "</SCHEDULE_PERIOD>\n");
			xmlString.append("\t\t\t<NEXT_RUN_TIME>" + encodeText(oTaskInfo.nextRunTime) + "</NEXT_RUN_TIME>\n");
			xmlString.append("\t\t\t<LAST_RUN_TIME>" + encodeText(oTaskInfo.lastRunTime) + "</LAST_RUN_TIME>\n");
			xmlString.append("\t\t\t<CURRENT_STATUS>" + oTaskInfo.currentStatus + "</CURRENT_STATUS>\n");
			xmlString.append("\t\t\t<PROGRESS_MINIMUM>" + oTaskInfo.progressMinimum + "</PROGRESS_MINIMUM>\n");
			xmlString.append("\t\t\t<PROGRESS_MAXIMUM>" + oTaskInfo.progressMaximum + "</PROGRESS_MAXIMUM>\n");
			xmlString.append("\t\t\t<PROGRESS_VALUE>" + oTaskInfo.progressValue + "</PROGRESS_VALUE>\n");
			xmlString.append("\t\t\t<LEFT_RUN_TIME>" + encodeText(oTaskInfo.leftRunTime) + "</LEFT_RUN_TIME>\n");
			xmlString.append("\t\t\t<LAST_RUN_RESULT>" + encodeText(oTaskInfo.lastRunResult) + "</LAST_RUN_RESULT>\n");
			xmlString.append("\t\t\t<SCRIPT_FILE_PATH>" + encodeText(oTaskInfo.scriptFilePathName) + "</SCRIPT_FILE_PATH>\n");
			xmlString.append("\t\t</TASK>\n");
		}

		xmlString.append("\t</RETURN>\n");

		xmlString.append("</API_RESULT>\n\n");

		return xmlString.toString();
	}

	private String encodeText(String value) {
		// Null is written as the four letters null, so a reader gets that text back, not a missing
		// value.
		return (value == null) ? "null" : spCharEncode(value);
	}

	private String encodeAttr(String value) {
		// Any quote characters left after spCharEncode become entities, so the result can sit
		// inside either a double-quoted or a single-quoted attribute.
		return encodeText(value).replace("\"", "&quot;").replace("'", "&apos;");
	}
}

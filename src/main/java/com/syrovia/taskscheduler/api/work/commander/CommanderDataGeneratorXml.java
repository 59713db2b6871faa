/*
 * Turns scheduler commands into XML and back for both ends of the link, choosing the handler by
 * reflection. client_build, server_build, client_parse and server_parse each append a function
 * name to a fixed prefix and invoke the public method of that name. The name comes from
 * requestData, or, if that is null, from the incoming XML. Adding a command therefore means adding
 * buildClient_X, parseClient_X(String), parseServer_X and buildServer_X with matching names.
 * Builders reuse the inherited xmlString buffer, and the parseServer_ methods read the inherited
 * document that server_parse fills first.
 */
package com.syrovia.taskscheduler.api.work.commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.taskscheduler.api.TaskSchedulerInfo;
import com.syrovia.taskscheduler.util.JDOMUtil;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;

public class CommanderDataGeneratorXml extends XmlDataGenerator {

	private CommanderDataSetInput requestData = null;
	private CommanderDataSetOutput responseData = null;

	/**
	 * The casts throw ClassCastException unless the caller passes a CommanderDataSetInput and a
	 * CommanderDataSetOutput. The typed fields refer to the same objects the superclass receives.
	 */
	public CommanderDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
		requestData = (CommanderDataSetInput) InputData;
		responseData = (CommanderDataSetOutput) OutputData;
	}

	@Override
	public String client_build() throws Exception {
		// For a function name of listTask this resolves to buildClient_listTask(). getMethod finds
		// only public methods, and an unmatched name throws NoSuchMethodException.
		String functionName = "buildClient_" + requestData.getFunctionName();
		return (String) getClass().getMethod(functionName).invoke(this);
	}

	@Override
	public void client_parse(String Contents) throws Exception {
		// Parse methods take the reply text as their only argument, so the lookup asks for a
		// String parameter. A null function name falls back to the name parseFunctionName returns
		// for the reply.
		String functionName = "parseClient_";
		if (requestData.getFunctionName() == null) {
			functionName += XmlDataGenerator.parseFunctionName(Contents);
		} else {
			functionName += requestData.getFunctionName();
		}

		getClass().getMethod(functionName, String.class).invoke(this, Contents);
	}

	@Override
	public String server_build() throws Exception {
		String functionName = "buildServer_" + requestData.getFunctionName();
		return (String) getClass().getMethod(functionName).invoke(this);
	}

	@Override
	public void server_parse(String Contents) throws Exception {
		// The document must be built before dispatch because the parseServer_ methods take no
		// arguments and read the request only from this field.
		document = builder.build(new StringReader(Contents));

		String functionName = "parseServer_";
		if (requestData.getFunctionName() == null) {
			functionName += XmlDataGenerator.parseFunctionName(Contents);
		} else {
			functionName += requestData.getFunctionName();
		}

		getClass().getMethod(functionName).invoke(this);
	}

	public void parseServer_SocketLogSwitch() throws Exception {
		CommanderDataSetInput.iCls_SocketLogSwitch params = requestData.getSocketLogSwitch();

		Element root = document.getRootElement();

		// Boolean.parseBoolean yields true only for the text true, in any case, so a missing
		// PARAMETER (null text) or a value such as 1 sets bStart to false.
		params.setbStart(Boolean.parseBoolean(root.getChildTextTrim("PARAMETER")));

	}

	public String buildServer_SocketLogSwitch() throws Exception {
		return buildDefaultReturn();
	}

	public String buildClient_actionTask() {
		CommanderDataSetInput.iCls_ActionTask params = requestData.getActionTaskObject();

		// The shared buffer is cleared first so that text from an earlier build is not carried
		// into this request.
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("	<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("	<SCRIPT_FILE_PATH>");
		// A null field yields an empty element rather than being left out, so the server side
		// always finds SCRIPT_FILE_PATH, TASK_NAME, ACTION and ARGUMENT.
		if (params.m_scriptXML != null) {
			xmlString.append(spCharEncode(params.m_scriptXML));
		}
		// The tab before each closing tag ends up inside the element text. The server reads these
		// values with getTextTrim, which strips it.
		xmlString.append("	</SCRIPT_FILE_PATH>\n");
		xmlString.append("	<TASK_NAME>");
		if (params.m_taskName != null) {
			xmlString.append(spCharEncode(params.m_taskName));
		}
		xmlString.append("	</TASK_NAME>\n");
		xmlString.append("	<ACTION>");
		if (params.m_action != null) {
			xmlString.append(spCharEncode(params.m_action));
		}
		xmlString.append("	</ACTION>\n");
		xmlString.append("	<ARGUMENT>");
		if (params.m_argument != null) {
			xmlString.append(spCharEncode(params.m_argument));
		}
		xmlString.append("	</ARGUMENT>\n");
		xmlString.append("</API>\n");

		return xmlString.toString();
	}

	public void parseClient_actionTask(String Contents) throws Exception {
		parseDefaultReturn(Contents);
	}

	public void parseServer_actionTask() throws Exception {
		CommanderDataSetInput.iCls_ActionTask param = requestData.getActionTaskObject();

		Element root = document.getRootElement();
		// getChild returns null for a missing element, so a request without SCRIPT_FILE_PATH,
		// ACTION or ARGUMENT fails with a NullPointerException. Only TASK_NAME is optional, and
		// m_taskName keeps its previous value when that element is absent.
		param.m_scriptXML = root.getChild("SCRIPT_FILE_PATH").getTextTrim();

		Element oElement;
		if ((oElement = root.getChild("TASK_NAME")) != null) {
			param.m_taskName = oElement.getTextTrim();
		}
		param.m_action = root.getChild("ACTION").getTextTrim();
		param.m_argument = root.getChild("ARGUMENT").getTextTrim();
	}

	public String buildServer_actionTask() throws Exception {
		return buildDefaultReturn();
	}

	/**
	 * A list request carries no parameters beyond FUNCTION, which is why parseServer_listTask has
	 * nothing to read.
	 */
	public String buildClient_listTask() {
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("	<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("</API>\n");

		return xmlString.toString();
	}

	public void parseClient_listTask(String Contents) throws Exception {
		// On a failed reply only the default return is parsed, and setListTask is never called.
		if (parseReturnFlag(Contents) == false) {
			// Return fail message
			parseDefaultReturn(Contents);
			return;
		}

		document = builder.build(new StringReader(Contents));

		Element root = document.getRootElement();
		List<Element> oTaskList = root.getChild("RETURN").getChildren("TASK");
		// The array is sized from the TASK elements actually present, and the TASK_COUNT the
		// server writes is not consulted. A missing RETURN element throws a NullPointerException.
		TaskSchedulerInfo[] oTaskInfoList = new TaskSchedulerInfo[oTaskList.size()];

		for (int i = 0; i < oTaskInfoList.length; ++i) {
			Element element = oTaskList.get(i);
			oTaskInfoList[i] = new TaskSchedulerInfo();
			oTaskInfoList[i].taskName = element.getChildTextTrim("NAME");
			oTaskInfoList[i].arguments = JDOMUtil.getChildTextList(element, "TASK_ARGUMENTS", "ARGUMENT");
			oTaskInfoList[i].argumentDefault = JDOMUtil.getChildAttribute(element, "TASK_ARGUMENTS", "DEFAULT");
			// Integer.valueOf and Long.valueOf throw NumberFormatException on a missing child
			// (null text) or on non-numeric text. That aborts the whole list before setListTask
			// runs.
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
		// The return flag is set only after every task has been converted, so a true flag here
		// always comes with a complete array.
		responseData.setListTask(oTaskInfoList);
		responseData.setReturnFlag(true);
	}

	public void parseServer_listTask() throws Exception {
	}

	public String buildServer_listTask() throws Exception {
		// A false flag is answered with buildDefaultReturn(), and getListTask is not read.
		if (responseData.getReturnFlag() == false) {
			return buildDefaultReturn();
		}

		TaskSchedulerInfo[] oTaskInfoList = responseData.getListTask();
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API_RESULT>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<RESULT>TRUE</RESULT>\n");
		xmlString.append("	<RETURN>\n");
		xmlString.append("		<TASK_COUNT>" + Integer.toString(oTaskInfoList.length) + "</TASK_COUNT>\n");

		for (int i = 0; i < oTaskInfoList.length; ++i) {
			TaskSchedulerInfo oTaskInfo = oTaskInfoList[i];
			xmlString.append("		<TASK>\n");
			// String.valueOf turns a null name into the text null, which the client then reads
			// back as a task named null.
			xmlString.append("			<NAME>" + spCharEncode(String.valueOf(oTaskInfo.taskName)) + "</NAME>\n");

			// A null default becomes an empty DEFAULT attribute and null arguments become an empty
			// TASK_ARGUMENTS element, so the element and its attribute are always written.
			String argument = oTaskInfo.argumentDefault != null ? oTaskInfo.argumentDefault : "";
			xmlString.append("			<TASK_ARGUMENTS DEFAULT='" + spCharEncode(argument) + "'>\n");
			if (oTaskInfo.arguments != null) {
				for (String argument1 : oTaskInfo.arguments) {
					xmlString.append("				<ARGUMENT>" + spCharEncode(String.valueOf(argument1)) + "</ARGUMENT>\n");
				}
			}
			xmlString.append("			</TASK_ARGUMENTS>\n");

			// Numeric fields are written in decimal to match the Integer.valueOf and Long.valueOf
			// calls in parseClient_listTask. A null text field such as nextRunTime is written as
			// the word null.
			xmlString.append("			<SCHEDULE_TYPE>" + oTaskInfo.scheduleType + "</SCHEDULE_TYPE>\n");
			xmlString.append("			<SCHEDULE_DATE_TIME>" + oTaskInfo.scheduleDateTime + "</SCHEDULE_DATE_TIME>\n");
			xmlString.append("			<SCHEDULE_PERIOD>" + oTaskInfo.schedulePeriod + "</SCHEDULE_PERIOD>\n");
			xmlString.append("			<NEXT_RUN_TIME>" + oTaskInfo.nextRunTime + "</NEXT_RUN_TIME>\n");
			xmlString.append("			<LAST_RUN_TIME>" + oTaskInfo.lastRunTime + "</LAST_RUN_TIME>\n");
			xmlString.append("			<CURRENT_STATUS>" + oTaskInfo.currentStatus + "</CURRENT_STATUS>\n");
			xmlString.append("			<PROGRESS_MINIMUM>" + oTaskInfo.progressMinimum + "</PROGRESS_MINIMUM>\n");
			xmlString.append("			<PROGRESS_MAXIMUM>" + oTaskInfo.progressMaximum + "</PROGRESS_MAXIMUM>\n");
			xmlString.append("			<PROGRESS_VALUE>" + oTaskInfo.progressValue + "</PROGRESS_VALUE>\n");
			xmlString.append("			<LEFT_RUN_TIME>" + oTaskInfo.leftRunTime + "</LEFT_RUN_TIME>\n");
			xmlString.append("			<LAST_RUN_RESULT>" + oTaskInfo.lastRunResult + "</LAST_RUN_RESULT>\n");
			xmlString.append("			<SCRIPT_FILE_PATH>" + spCharEncode(String.valueOf(oTaskInfo.scriptFilePathName)) + "</SCRIPT_FILE_PATH>\n");
			xmlString.append("		</TASK>\n");
		}

		xmlString.append("	</RETURN>\n");
		xmlString.append("</API_RESULT>\n\n");

		return xmlString.toString();
	}

}

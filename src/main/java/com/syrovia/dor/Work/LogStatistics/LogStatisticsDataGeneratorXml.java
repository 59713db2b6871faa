/*
 * Converts a LogStatistics request between its data-set form and XML, for both the client and the
 * server side. client_build writes the function name, the logger name and one FIELD element for
 * each name/value pair held in the input data set. server_parse reads those same elements back
 * into a data set. Replies in both directions use the parent generator's default return format, so
 * only the request carries statistics content.
 */
package com.syrovia.dor.Work.LogStatistics;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.util.XMLUtil;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;

public class LogStatisticsDataGeneratorXml extends XmlDataGenerator{
	/**
	 * Same object as the constructor's input, kept with its concrete type so build and parse can
	 * read and fill the logger and the field list.
	 */
	LogStatisticsWorkDataSetInput 	requestData = null;
	
	/**
	 * Constructor <br>
	 * XMLData Generator LogStatistics API 
	 * @param InputData Parameter input data
	 * @param OutputData Result output data
	 */
	public LogStatisticsDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) 
	{
		super(InputData, OutputData);
		// The cast throws ClassCastException when the input is any other data-set type.
		requestData= (LogStatisticsWorkDataSetInput)InputData;
	}
	
	public String client_build() throws Exception 
	{
		// Clears the shared buffer so that a repeated call starts a new request instead of
		// appending to the previous one.
		xmlString.setLength(0);
		
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("	<DESCRIPTION>[IN2] Searcher API</DESCRIPTION>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<FUNCTION>").append(requestData.getFunctionName()).append("</FUNCTION>\n");
		xmlString.append("	<STATISTICS>\n");
		xmlString.append("		<LOGGER>").append(requestData.getLogger()).append("</LOGGER>\n");
		for(int i = 0; i < requestData.getStatisticsInfo().size(); i++)
		{
			LogStatisticsWorkDataSetInput.iCls_LogInfo params = requestData.getStatisticsInfo().get(i);
			
			xmlString.append("		<FIELD>\n");
			// Name and value are trimmed before escaping, so a pair with a null name or value ends
			// the build with a NullPointerException.
			xmlString.append("			<NAME>").append(XMLUtil.spCharEncode(params.getName().trim())).append("</NAME>\n");
			xmlString.append("			<VALUE>").append(XMLUtil.spCharEncode(params.getValue().trim())).append("</VALUE>\n");
			xmlString.append("		</FIELD>\n");
		}
		xmlString.append("	</STATISTICS>\n");
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}
	
	public void client_parse(String Contents) throws Exception 
	{
		parseDefaultReturn(Contents);
	}

	public String server_build() throws Exception 
	{
		return buildDefaultReturn();
	}

	@SuppressWarnings("unchecked")
	public void server_parse(String Contents) throws Exception 
	{
		List<Element>	listField;
		Element 		elementStatistics;
		Element 		root;
		
		// Builds a fresh document from the whole request string; builder and document come from
		// the parent generator.
		document = builder.build(new StringReader(Contents));
		root = document.getRootElement();
		
		// getChildTextTrim gives null for a missing LOGGER, NAME or VALUE, and those nulls are
		// stored as they are.
		elementStatistics = root.getChild("STATISTICS");
		requestData.setLogger(elementStatistics.getChildTextTrim("LOGGER"));
		listField = elementStatistics.getChildren("FIELD");
		// Fields are appended in document order, so the worker later logs them in the order the
		// client sent them.
		for(int i = 0; i < listField.size(); i++)
			requestData.addStatisticsInfo(listField.get(i).getChildTextTrim("NAME"), listField.get(i).getChildTextTrim("VALUE"));
	}

}

/*
 * Turns statistics requests and results into the XML exchanged between client and server, and back
 * again. client_build writes the request from StatisticsDataSetInput, and server_parse reads that
 * XML into the same input type. server_build wraps the StatisticsDataSetOutput result string in
 * API_RESULT, and client_parse reads it back into the output object. The shared xmlString buffer,
 * builder, document and root come from SearchDataGeneratorXml; each build method clears the buffer
 * first so a previous call's output does not carry over.
 */
package com.syrovia.dor.Work.GeneralSearch.Statistics;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.GeneralSearch.SearchDataGeneratorXml;

import java.io.StringReader;

import org.jdom.Element;

/**
 * 통계 서비스를 처리하기 위한 클래스
 * 
 * 
 * */
public class StatisticsDataGeneratorXml extends SearchDataGeneratorXml{
	private StatisticsDataSetInput	requestData	= null;
	private StatisticsDataSetOutput	responseData	= null;
	

	/**
	 * Casts the generic data sets, so passing any other WorkDataSet type fails here with
	 * ClassCastException.
	 */
	public StatisticsDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
		this.requestData		= (StatisticsDataSetInput)InputData;
		this.responseData		= (StatisticsDataSetOutput)OutputData;
	}

	public String client_build() throws Exception {
		xmlString.setLength(0);
		
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xmlString.append("<API>\n");
				xmlString.append("\t<DESCRIPTION>[IN2] Searcher API</DESCRIPTION>\n");
				xmlString.append("\t<VERSION>2.0</VERSION>\n");
				xmlString.append("\t<FUNCTION>").append(this.requestData.getFunctionName()).append("</FUNCTION>\n");

		// The superclass writes the common query elements between FUNCTION and the
		// statistics-specific elements below.
		build_CommonQuery();
				
				//CLASS_NAME
				xmlString.append("\t<CLASS_NAME>");
				xmlString.append(this.requestData.getClassName());
				xmlString.append("</CLASS_NAME>\n");
				
				//FIELD_TYPE
				xmlString.append("\t<FIELD TYPE=\"").append(this.requestData.getFieldType()).append("\">");
				xmlString.append(this.requestData.getFieldName());
				xmlString.append("</FIELD>\n");
				

				xmlString.append("\t<HYBRID_SEARCH>").append(this.requestData.getUseHybridQuery()).append("</HYBRID_SEARCH>\n");
				xmlString.append("\t<MIN_SCORE>").append(Float.toString(this.requestData.getMinScore())).append("</MIN_SCORE>\n");
				xmlString.append("\t<EXCEPT_DUPDOC>").append(this.requestData.getDuplicateDocExcept()).append("</EXCEPT_DUPDOC>");
				
			xmlString.append("</API>\n");
		return xmlString.toString();
	}

	public String server_build() throws Exception {
		// A failed search is answered with the superclass's default reply instead of a RETURN
		// element.
		if(!this.responseData.getReturnFlag())
			return buildDefaultReturn();
		
		xmlString.setLength(0);		
		
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		
		xmlString.append("<API_RESULT>");	
		
				xmlString.append("<VERSION>2.0</VERSION>");
				xmlString.append("<RESULT>").append(this.responseData.getReturnFlag()).append("</RESULT>");
				
				//합계
				xmlString.append("<RETURN>");
				
					// Inserted with XML special characters escaped. client_parse reads it back with
					// getTextTrim, which keeps only RETURN's own text, trimmed.
					xmlString.append(spCharEncode(this.responseData.getResultData()));
					
				xmlString.append("</RETURN>");	
				
		xmlString.append("</API_RESULT>");
		
		return xmlString.toString();
	}

	public void client_parse(String Contents) throws Exception {
		// When the server reported failure, the default reply is parsed instead, and the result
		// data and flag are not set here.
		if(!parseReturnFlag(Contents))
		{
			parseDefaultReturn(Contents);
		}
		else
		{
			document		= builder.build(new StringReader(Contents));
			Element xmlParam	= document.getRootElement();
			xmlParam		= xmlParam.getChild("RETURN");
			String ReturnValue	= xmlParam.getTextTrim();
			
			this.responseData.setResultData(ReturnValue);
			this.responseData.setReturnFlag(true);
		}
	}

	public void server_parse(String Contents) throws Exception {
		super.server_parse(Contents);

		String FunctionName		= root.getChildTextTrim("FUNCTION");
		String ClassName 			= root.getChildTextTrim("CLASS_NAME");
		// FIELD carries the field name as text and its type in the TYPE attribute, matching how
		// client_build writes it.
		Element elem			= root.getChild("FIELD");
		
		String FieldName		= elem.getTextTrim();
		String FieldType			= elem.getAttributeValue("TYPE");
		
		this.requestData.setFunctionName(FunctionName);
		this.requestData.SetStatisticsFunction(ClassName, FieldName, FieldType);
	}
}

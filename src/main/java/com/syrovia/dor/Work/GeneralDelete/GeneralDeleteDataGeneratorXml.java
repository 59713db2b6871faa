/*
 * Converts a delete request to and from XML. On the client, client_build writes the request, and
 * client_parse reads the default reply through the base class. On the server, server_parse fills
 * the input object passed to the constructor from the received XML, and server_build returns the
 * base class's default reply. Because server_parse writes into that shared input object, whoever
 * holds it sees the parsed request. This is how the worker's input data gets filled.
 */
package com.syrovia.dor.Work.GeneralDelete;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class GeneralDeleteDataGeneratorXml extends XmlDataGenerator
{
	private GeneralDeleteDataSetInput requestData = null;
	
	public GeneralDeleteDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) 
	{
		super(InputData, OutputData);
		// Throws ClassCastException unless the input is a GeneralDeleteDataSetInput.
		requestData=(GeneralDeleteDataSetInput)InputData;
	}
		
	/* Client용 */
	public String client_build() throws Exception
	{
		// Empties the buffer kept by the base class, so a second build does not append to the
		// first output.
		xmlString.setLength(0);
		
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //UTF-8
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Delete API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>"+requestData.getFunctionName()+"</FUNCTION>\n"); 
		xmlString.append("\t<INDEX_NAME>");
		xmlString.append(requestData.getIndex());
		xmlString.append("</INDEX_NAME>\n");
		
		xmlString.append("\t<CLOSEWRITER>");
		xmlString.append(requestData.getCloseAtOnce());
		xmlString.append("</CLOSEWRITER>\n");
		
		// Only one form is written. A document number of -1 writes the DOCUMENT field list; any
		// other value writes only DOCUMENT_NO and drops the queries.
		if(requestData.getDocumentNo()==-1)
		{
			xmlString.append("\t<DOCUMENT>\n");
			
			ArrayList<GeneralDeleteDataSetInput.iCls_DeleteQuery> params = requestData.getQuery();
			for(int i=0;i<params.size();i++)
			{
				xmlString.append("\t\t<FIELD>\n");
				xmlString.append("\t\t\t<NAME>");
				// The name is appended as it is; only the value goes through spCharEncode.
				xmlString.append(params.get(i).getName());
				xmlString.append("</NAME>\n");
				
				xmlString.append("\t\t\t<DATA>");
				xmlString.append(spCharEncode(params.get(i).getValue()));
				xmlString.append("</DATA>\n");
				xmlString.append("\t\t</FIELD>\n");
			}
			
			xmlString.append("\t</DOCUMENT>\n");
		}
		else
		{
			xmlString.append("\t<DOCUMENT_NO>"+requestData.getDocumentNo()+"</DOCUMENT_NO>\n");
		}
		
		
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}
		
	/* Client용 */
	public void client_parse(String Contents) throws Exception
	{
		parseDefaultReturn(Contents);
	}
		
	/* Server용 */
	public String server_build() throws Exception
	{
		return buildDefaultReturn();
	}
		
	/* Server용 */
	public void server_parse(String Contents) throws Exception
	{
		document = builder.build(new StringReader(Contents));
		Element root = document.getRootElement();
		
		String indexName = root.getChildTextTrim("INDEX_NAME");
		// When INDEX_NAME is missing or empty, the index comes from PARAMETER/INDEX_PATH. Root
		// then points at PARAMETER, so CLOSEWRITER, DOCUMENT_NO and DOCUMENT are also read under
		// it. If PARAMETER is missing, getChild returns null and the next line throws a
		// NullPointerException.
		if( (indexName==null) || (indexName.length()==0) )
		{
			root = document.getRootElement().getChild("PARAMETER");
			indexName = root.getChildTextTrim("INDEX_PATH");
		}
		
		requestData.setIndex(indexName);
		// parseBoolean gives false for a missing value and for any text other than "true" in any
		// letter case.
		requestData.setCloseAtOnce(Boolean.parseBoolean(root.getChildTextTrim("CLOSEWRITER")));

		//DocumentNo 추출
		String documentNo = root.getChildTextTrim("DOCUMENT_NO");
		// Long.parseLong throws NumberFormatException on text that is not a number. A DOCUMENT_NO
		// of "-1" still leads into the field-list branch.
		if(documentNo!=null) requestData.setDocumentNo(Long.parseLong(documentNo));
		if(requestData.getDocumentNo()==-1)
		{
			// A missing DOCUMENT element makes getChild return null, which throws here. With no
			// FIELD children the list is empty and no queries are added.
			List<Element> listField = root.getChild("DOCUMENT").getChildren("FIELD");

			if(indexName==null) throw new Exception("INDEX_NAME is null");

			for(int i=0;i<listField.size();i++)
			{
				Element elem = listField.get(i);
				String name = elem.getChildTextTrim("NAME");
				String data = elem.getChildTextTrim("DATA");

				// The first FIELD without NAME or DATA stops the parse. Queries from earlier
				// fields stay in the input.
				if(name==null) throw new Exception("NAME is null (<FIELD> needs <NAME>)");
				if(data==null) throw new Exception("DATA is null (<FIELD> needs <DATA>)");

				requestData.addQuery(name, data);
			}
		}
	}

}

/*
 * Converts an UpdateDocumentBoost request between its data-set form and XML. client_build writes
 * the index name and the previous and new boost. It then selects the target document either by its
 * number or, when that number is -1, by a list of field name/data pairs. server_parse reverses
 * this and treats a missing DOCUMENT_NO as the signal to read the field list. Replies use the
 * parent generator's default return format.
 */
package com.syrovia.dor.Work.UpdateDocumentBoost;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.util.XMLUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import org.jdom.Element;

public class UpdateDocumentBoostDataGeneratorXml extends XmlDataGenerator{
	
	/**
	 * XMLData Object For UpdateBoostSetInfo
	 * @see UpdateDocumentBoostDataSetInput
	 */
	private UpdateDocumentBoostDataSetInput requestData = null;
	
	/**
	 * Constructor <br>
	 * XMLData Generator UpdateDocumentBoost API 
	 * @param InputData Parameter input data
	 * @param OutputData Result output data
	 */
	public UpdateDocumentBoostDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) 
	{
		super(InputData, OutputData);
		requestData= (UpdateDocumentBoostDataSetInput)InputData;
	}
	
	public String client_build() throws Exception 
	{
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("	<DESCRIPTION>[IN2] UpdateDocBoost API</DESCRIPTION>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<FUNCTION>").append(requestData.getFunctionName()).append("</FUNCTION>\n");
		xmlString.append("	<INDEX_NAME>");
		xmlString.append(requestData.getIndexName());
		xmlString.append("</INDEX_NAME>\n");
		xmlString.append("	<PRVBOOST>");
		xmlString.append(requestData.getprvBoost());
		xmlString.append("</PRVBOOST>\n");
		xmlString.append("	<NEWBOOST>");
		xmlString.append(requestData.getnewBoost());
		xmlString.append("</NEWBOOST>\n");
		
		// -1 is the data set's default document number and means none was set; after
		// setDocumentNo(42) only <DOCUMENT_NO>42</DOCUMENT_NO> is sent, and any queued fields are
		// not written.
		if(requestData.getDocumentNo() == -1)
		{
			xmlString.append("	<DOCUMENT>\n");
			ArrayList<UpdateDocumentBoostDataSetInput.iCls_UpdateBoostQuery> query_list = requestData.getQuery();
			for(int i = 0; i < query_list.size(); i++)
			{
				xmlString.append("		<FIELD>\n");
				xmlString.append("			<NAME>");
				// The field name is written as it is, while the field data below is escaped with
				// spCharEncode.
				xmlString.append(query_list.get(i).getfieldName());
				xmlString.append("</NAME>\n");
				
				xmlString.append("			<DATA>");
				xmlString.append(XMLUtil.spCharEncode(query_list.get(i).getfieldValue()));
				xmlString.append("</DATA>\n");
				xmlString.append("		</FIELD>\n");
			}
			xmlString.append("	</DOCUMENT>\n");
		}
		else
		{
			xmlString.append("	<DOCUMENT_NO>").append(requestData.getDocumentNo()).append("</DOCUMENT_NO>\n");
		}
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
		Element 		root;
		
		document = builder.build(new StringReader(Contents));
		root = document.getRootElement();
		
		String indexName = XMLUtil.getSingleText(root,"INDEX_NAME");
		// setIndexName ignores a null name and keeps the empty default.
		requestData.setIndexName(indexName);
		String prvdocBoost = XMLUtil.getSingleText(root, "PRVBOOST");
		String newdocBoost = XMLUtil.getSingleText(root, "NEWBOOST");
		// setBoost returns false instead of throwing when either text is null or not a float. That
		// result is not checked here, so the data set may keep its 1.0 defaults.
		requestData.setBoost(prvdocBoost, newdocBoost);
		
		String documentNo = XMLUtil.getSingleText(root, "DOCUMENT_NO");
		// With no DOCUMENT_NO the target is chosen by fields. Every FIELD must carry both NAME and
		// DATA, otherwise the whole parse fails with an exception.
		if(documentNo== null)
		{
			LinkedList listField = XMLUtil.getListOfTable(root, "DOCUMENT", "FIELD");
			for(int i = 0; i<listField.size(); i++)
			{
				Hashtable table = (Hashtable)listField.get(i);
				String name = (String)table.get("NAME");
				String data = (String)table.get("DATA");
				if(name == null)
					throw new Exception("NAME is null (<FIELD> needs <NAME>)");
				if(data == null)
					throw new Exception("DATA is null (<FIELD> needs <DATA>)");
				requestData.addQuery(name,data);
			}
		}
		else
		{
			// A non-numeric DOCUMENT_NO throws NumberFormatException out of server_parse.
			requestData.setDocumentNo(Long.parseLong(documentNo));
		}
	}
}

package com.syrovia.dor.Work.FixFieldUpdate;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class FixFieldUpdateDataGeneratorXml extends XmlDataGenerator {
	private FixFieldUpdateDataSetInput requestData = null;
	
	public FixFieldUpdateDataGeneratorXml(WorkDataSet InputData,WorkDataSet OutputData) {
		super(InputData, OutputData);
		requestData = (FixFieldUpdateDataSetInput)InputData;
	}

	/** 
	 * make xml for sending to IN2DOR 
	 * */
	@Override
	public String client_build() throws Exception {
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Indexer API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.2</VERSION>\n");
		xmlString.append("\t<FUNCTION>").append(requestData.getFunctionName()).append("</FUNCTION>\n");
		xmlString.append("\t<INDEX_NAME>");
		xmlString.append(requestData.getIndex());
		xmlString.append("</INDEX_NAME>\n");
		xmlString.append("\t<FLDNAME>");
		xmlString.append(requestData.getFieldName());
		xmlString.append("</FLDNAME>\n");
		xmlString.append("\t<TYPE>");
		xmlString.append(requestData.getFieldType());
		xmlString.append("</TYPE>\n");
		
		
		build_FixField();
		
		xmlString.append("</API>\n");
		return xmlString.toString();
	}

	private void build_FixField() throws Exception{
		ArrayList<FixFieldUpdateDataSetInput.iCls_UpdateQuery> qObj = requestData.getFixField();
		
		for(int j=0;j<qObj.size();j++){
			xmlString.append("\t\t<FIXFIELD>\n");
			
			xmlString.append("\t\t\t<KEYLIST>\n");
			ArrayList<FixFieldUpdateDataSetInput.iCls_UpdateQuery.QueryList> keyvalues = qObj.get(j).getQueryString();
			
			for(int i=0;i<keyvalues.size();i++){
				xmlString.append("\t\t\t\t<FIELD NAME=\"").append(keyvalues.get(i).getQueryfldName()).append("\">");
				xmlString.append(spCharEncode(keyvalues.get(i).getQueryfldValue()));
				xmlString.append("</FIELD>");
			}
			xmlString.append("</KEYLIST>\n");
			xmlString.append("\t\t\t<DATA>");
			xmlString.append(spCharEncode(qObj.get(j).getFieldValue()));
			xmlString.append("</DATA>\n");
			xmlString.append("\t\t</FIXFIELD>\n");
		}
	}
	
	@Override
	public void client_parse(String Contents) throws Exception {
		parseDefaultReturn(Contents);
	}
	
	/**
	 * make xml for return from IN2DOR 
	 * @exception Exception
	 */
	@Override
	public String server_build() throws Exception {return buildDefaultReturn();}

	/**
	 * make InputDataSet of IN2DOR
	 * @exception Exception
	 */
	@Override
	public void server_parse(String Contents) throws Exception {
		document = builder.build(new StringReader(Contents));
		Element root = document.getRootElement();
		
		requestData.setIndex(root.getChildText("INDEX_NAME"));
		requestData.setFieldName(root.getChildText("FLDNAME"));
		requestData.setFieldType(root.getChildText("TYPE"));
		
		parse_FixField(root);
	}

	private void parse_FixField(Element root) throws Exception{
		List<Element> listFixField = root.getChildren("FIXFIELD");
		Element param = null;
		
		/** 데이터가 없는 경우 */
		if(listFixField == null)
			return;
		
		for(int i=0;i<listFixField.size();i++){
			Element plem = listFixField.get(i);
			
			param = plem.getChild("KEYLIST");
			List<Element> klist = param.getChildren("FIELD");
			for(int j=0;j<klist.size();j++){
				param = klist.get(j);
				String fn = param.getAttributeValue("NAME");
				String vl = spCharDecode(param.getText());
				requestData.addQueryForKeyValue(fn,vl );
			}
			
			param = plem.getChild("DATA");
			String fldValue = param.getText();
			requestData.addFixField(fldValue);
		}
	}

}

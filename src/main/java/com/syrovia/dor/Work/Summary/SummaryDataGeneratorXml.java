/*
 * Converts a summary request and its result to and from XML for both sides of the exchange.
 * client_build writes the request from SummaryDataSetInput, and server_parse reads that same
 * element layout back into a SummaryDataSetInput. server_build writes the result from
 * SummaryDataSetOutput, and client_parse reads it into a SummaryDataSetOutput. The builders share
 * the inherited xmlString buffer, and the parsers share the inherited builder and document fields,
 * so one instance should not build or parse two messages at once.
 */
package com.syrovia.dor.Work.Summary;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.api.common.SummaryDocument;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;

public class SummaryDataGeneratorXml extends XmlDataGenerator{

	private SummaryDataSetInput  requestData 	= null; 
	private SummaryDataSetOutput responseData 	= null;
	
	public SummaryDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
		// The casts throw ClassCastException for other data set types;
		// SummaryWorker.newDataGenerator passes a matching pair.
		requestData = (SummaryDataSetInput)InputData;
		responseData = (SummaryDataSetOutput)OutputData;
	}
	
	/*
	 * Server로 보낼 내용 조립 
	 */
	@Override
	public String client_build() throws Exception {
		// The buffer is reused across calls, so it is emptied first.
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Drop API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>").append(requestData.getFunctionName()).append("</FUNCTION>\n");
		xmlString.append("\t<INDEX_NAME>"); xmlString.append(requestData.getIndexName()); xmlString.append("</INDEX_NAME>\n");
		xmlString.append("\t<SUMMARY_FIELD LANG=\"").append(requestData.getLang()).append("\">\n");
		String[] SField		= requestData.getSummaryField();
		double[] weight		= requestData.getWeight();
		// Each summary field is paired with the weight at the same index, so weight needs at least
		// as many entries as SField, and both must be non-null. For example, fields {TITLE, BODY}
		// with weights {2.0, 1.0} give LIST elements with WEIGHT="2.0" and WEIGHT="1.0".
		for(int i=0;i<SField.length;i++){
			xmlString.append("\t\t<LIST WEIGHT=\"").append(Double.toString(weight[i])).append("\">");
			xmlString.append(SField[i]); xmlString.append("</LIST>\n");
		}
		xmlString.append("\t</SUMMARY_FIELD>\n");
		// Only the key field and the key value go through spCharEncode; the index name, summary
		// fields and feature field are written as they are.
		xmlString.append("\t<DOCUMENT FIELD=\"").append(spCharEncode(requestData.getKeyField())).append("\">");
		xmlString.append(spCharEncode(requestData.getKeyValue())); xmlString.append("</DOCUMENT>\n");
		xmlString.append("\t<FEATURE_FIELD>"); xmlString.append(requestData.getFeField()); xmlString.append("</FEATURE_FIELD>\n");
		xmlString.append("\t<KEYWORDCOUNT>"); xmlString.append(Integer.toString(requestData.getKeyWordCount())); xmlString.append("</KEYWORDCOUNT>\n");
		xmlString.append("\t<EXTCOUNT>"); xmlString.append(Integer.toString(requestData.getExtCount())); xmlString.append("</EXTCOUNT>\n");
		xmlString.append("</API>\n");
		return xmlString.toString();
	}

	/*
	 * Server에서 조립할 내용 
	 */
	@Override
	public String server_build() throws Exception {
		// On failure the default reply is returned, and the summary, which may be null then, is
		// never read.
		if(!responseData.getReturnFlag()){
			return buildDefaultReturn();
		}
		SummaryDocument summary = responseData.getSummary();
		
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API_RESULT>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<RESULT>"); xmlString.append("TRUE"); xmlString.append("</RESULT>\n");
		xmlString.append("\t<RETURN>\n");
		// Text is encoded before being wrapped in CDATA, and client_parse applies spCharDecode
		// after reading it.
		xmlString.append("\t\t<KEYWORD><![CDATA["); xmlString.append(spCharEncode(summary.getKeyWordList())); xmlString.append("]]></KEYWORD>\n");
		xmlString.append("\t\t<ABSTRACT><![CDATA["); xmlString.append(spCharEncode(summary.getAbstract())); xmlString.append("]]></ABSTRACT>\n");
		xmlString.append("\t\t<EXTRACT>\n");
		String[] extract = summary.getExtract();
		// An empty extract array yields an empty EXTRACT element, which client_parse reads back as
		// a zero-length array.
		for(int i=0;i<extract.length;i++){
			xmlString.append("\t\t\t<LIST><![CDATA["); xmlString.append(spCharEncode(extract[i])); xmlString.append("]]></LIST>\n");
		}
		xmlString.append("\t\t</EXTRACT>\n");
		xmlString.append("\t</RETURN>\n");
		xmlString.append("</API_RESULT>\n\n");
		return xmlString.toString();
	}

	/*
	 * Server로 요청후 응답받은 Contents를 파싱하고 결과를 추출 
	 */
	@Override
	public void client_parse(String Contents) throws Exception {
		// A reply whose flag is false goes to parseDefaultReturn, and the method returns without
		// changing the stored summary.
		if(!parseReturnFlag(Contents)){
			parseDefaultReturn(Contents); return;
		}
			
		document					= builder.build(new StringReader(Contents));
		
		Element root				= document.getRootElement().getChild("RETURN");
		String keywordList			= root.getChildTextTrim("KEYWORD");
		// getChildTextTrim returns null for a missing element, so decoding is skipped then.
		if(keywordList!=null)		keywordList = spCharDecode(keywordList);
		String Abstract				= root.getChildTextTrim("ABSTRACT");
		if(Abstract!=null)			Abstract	= spCharDecode(Abstract);
		
		// The number of LIST children fixes the size of the extract array, and the order of the
		// elements is kept.
		List<Element> child			= root.getChild("EXTRACT").getChildren("LIST");
		String[] Extract			= new String[child.size()];
		for (int i = 0; i < child.size(); i++) {
			Element elem 	= child.get(i);
			Extract[i]		= elem.getTextTrim();
			if(Extract[i]!=null)	Extract[i] = spCharDecode(Extract[i]);
		}
		responseData.setReturnFlag(true);
		// setSummary builds a fresh SummaryDocument from the three decoded parts.
		responseData.setSummary(keywordList, Abstract, Extract);
	}

	/*
	 * Client에서 요청한 관련 정보
	 */
	@Override
	public void server_parse(String Contents) throws Exception {
		
		// Reads the element names that client_build writes.
		document					= builder.build(new StringReader(Contents));
		Element root				= document.getRootElement();
		
		String indexName 			= root.getChildTextTrim("INDEX_NAME");
		Element elem				= root.getChild("SUMMARY_FIELD");
		String Lang					= elem.getAttributeValue("LANG");
		List<Element> child			= elem.getChildren("LIST");
		String[] SummaryField		= new String[child.size()];
		double[] weight				= new double[child.size()];
		for (int i = 0; i < child.size(); i++) {
			Element fld 	= child.get(i);
			// A missing WEIGHT attribute makes parseDouble throw NullPointerException, and a
			// non-numeric value makes it throw NumberFormatException.
			weight[i]		= Double.parseDouble(fld.getAttributeValue("WEIGHT"));
			SummaryField[i] = fld.getTextTrim();
		}
		
		elem						= root.getChild("DOCUMENT");
		String KeyField				= elem.getAttributeValue("FIELD");
		String KeyValue				= elem.getTextTrim();
		String FeField				= root.getChildTextTrim("FEATURE_FIELD");
		// The counts must be integer text, for example "5" gives 5; a missing element makes
		// parseInt throw NumberFormatException.
		int keywordCount			= Integer.parseInt(root.getChildTextTrim("KEYWORDCOUNT"));
		int extcount				= Integer.parseInt(root.getChildTextTrim("EXTCOUNT"));
		
		// All parsed values are stored in one call, and SummaryWorker later reads them from
		// requestData.
		requestData.setDocument(indexName, KeyField, KeyValue, SummaryField, Lang, weight, FeField, keywordCount, extcount);
	}
	
}

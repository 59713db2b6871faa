/*
 * Builds and parses the XML envelope that carries several worker requests, and later their
 * responses, in one message. On the client, client_build wraps each contained worker's request
 * XML, encoded with spCharEncode, in a CDATA REQUEST_DOCUMENT element, and client_parse hands each
 * RESPONSE_DOCUMENT back to the worker at the same position. On the server, server_parse creates a
 * worker for each REQUEST_DOCUMENT and adds it to the shared ParallelContainerDataSet, and
 * server_build writes each worker's server response in that same order. Responses are matched to
 * requests only by position, so both sides must keep the order in which the requests were added.
 */
package com.syrovia.dor.Work.ParallelContainer;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.WorkDefine.XmlWorkAdapterWrapper;
import com.syrovia.dor.SocketServer.XmlWorkAdapterWrapperForDor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ParallelContainerDataGeneratorXml extends XmlDataGenerator {

	/**
	 * The input data set, cast once to its concrete type; every build and parse method here reads
	 * or fills its worker list.
	 */
	ParallelContainerDataSet	ContainObject = null;
	public ParallelContainerDataGeneratorXml(WorkDataSet	InputData,WorkDataSet	OutputData) {
		super(InputData,OutputData);
		ContainObject = (ParallelContainerDataSet)InputData;		
	}

	@Override
	public String client_build() throws Exception {
		
		ArrayList<WorkAdapter> params = ContainObject.getParallelObject();
		//client Build
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Multi Function Container API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>"+ContainObject.getFunctionName()+"</FUNCTION>\n");
		
		for(int i=0;i<params.size();i++){
			xmlString.append("\t<REQUEST_DOCUMENT><![CDATA[");
			// Each nested request is encoded before it goes into CDATA, and server_parse reverses
			// this with spCharDecode.
			xmlString.append(spCharEncode(params.get(i).getDataHandler().buildData()));
			xmlString.append("]]></REQUEST_DOCUMENT>\n");
		}
		
		xmlString.append("</API>\n");	
		return xmlString.toString();
	}

	@Override
	public void client_parse(String Contents) throws Exception {

		// When the reply reports failure, parseDefaultReturn handles it and no contained worker is
		// given a response.
		if( parseReturnFlag(Contents) ){
			
			ArrayList<WorkAdapter> reqparams = ContainObject.getParallelObject();
			document = builder.build(new StringReader(Contents));
			Element root = document.getRootElement(); 
			// API_RESULT 
			Element returnElm = root.getChild("RETURN"); 
			// 태그에 속한 element 
			List<Element> oList = returnElm.getChildren("RESPONSE_DOCUMENT");
			
			// Response i goes to request worker i. Extra responses make get(i) throw, and fewer
			// responses leave the last workers unparsed.
			for(int i=0;i<oList.size();i++){
				Element oElement = oList.get(i);
				// trim also strips the newline that server_build writes right after each CDATA
				// opening.
				String	XmlString = oElement.getValue().trim();
			
				XmlString = spCharDecode(XmlString);
				reqparams.get(i).getDataHandler().parseData(XmlString);
			}
			ContainObject.setReturnFlag(true);
		}else{
			parseDefaultReturn(Contents);
		}

	}

	@Override
	public String server_build() throws Exception {
			
		// A failed container run gets the default reply with no RESPONSE_DOCUMENT elements.
		if( ContainObject.getReturnFlag() == false ){
			return this.buildDefaultReturn();
		}
		
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API_RESULT>\n");
	    xmlString.append("\t<VERSION>1.0</VERSION>\n");
	    xmlString.append("\t<RESULT>TRUE</RESULT>\n");
	    
	    //Return manageing
	    xmlString.append("\t<RETURN>\n");
	    ArrayList<WorkAdapter>	workers = ContainObject.getParallelObject(); 
	    
	    for(int i=0;i<workers.size();i++){
	    	xmlString.append("\t\t<RESPONSE_DOCUMENT><![CDATA[\n");
	    	xmlString.append(spCharEncode(workers.get(i).getDataHandler().buildData(CASE_SERVER)));
	    	xmlString.append("]]></RESPONSE_DOCUMENT>\n");
	    }
	    
	    xmlString.append("\t</RETURN>\n");
	    xmlString.append("</API_RESULT>\n\n");
		return xmlString.toString();
	}

	@Override
	public void	server_parse(String Contents) throws Exception {
		
		document = builder.build(new StringReader(Contents));
		Element root = document.getRootElement(); 
		// API 
		List<Element> oList = root.getChildren("REQUEST_DOCUMENT");
		
		for(int i=0;i<oList.size();i++){
			Element oElement = oList.get(i);
			String	XmlString = oElement.getValue().trim();
		
			XmlString = spCharDecode(XmlString);
			
			String FunctionName = parseFunctionName(XmlString);
			
			//여기서 실제 Work를 할수 있는 WorkDataHandler를 설정한다. 
			XmlWorkAdapterWrapper Worker = new XmlWorkAdapterWrapperForDor(); 
			// The function name read from the nested request picks which worker handles that
			// request.
			Worker.init(FunctionName, 0);
			Worker.ParseData(XmlString);
			// addParallelObject creates a further worker by the handler's function name and
			// initialises it with this handler, so the container holds workers in document order.
			ContainObject.addParallelObject(Worker.getWorker().getDataHandler());
		}	
	}

}

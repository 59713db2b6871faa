package com.syrovia.dor.Work.ExternExcutable;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.util.ClassHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ExcutableGeneratorXml extends XmlDataGenerator {
	private ExcutableDataSetInput requestData = null;
	
	public ExcutableGeneratorXml(WorkDataSet InputData,WorkDataSet OutputData) {
		super(InputData, OutputData);
		requestData = (ExcutableDataSetInput)InputData;
	}

	@Override
	public void server_parse(String Contents) throws Exception {
		
		document = builder.build(new StringReader(Contents));

		Element root = document.getRootElement();
		
		ClassHelper helper = new ClassHelper();
		Element child = root.getChild("CLASSPATH");
		if(child != null){
			List<Element> params = child.getChildren("CLASS");
			for(int i=0;i<params.size();i++){
				Element elem = params.get(i);
				String classPath = elem.getTextTrim();
				this.requestData.addClassPath(classPath);
			}
		}
		
		child = root.getChild("INSTANCECLASS");
		String InstanceName = child.getAttributeValue("NAME");
		List<Element> params = child.getChildren("PARAMS");
		Object[] instanceParams = null;
		if(params != null && params.size() > 0){
			instanceParams = new Object[params.size()];
			for(int i=0;i<params.size();i++){
				Element elem = params.get(i);
				String className = elem.getAttributeValue("CLASS");
				boolean isArray = Boolean.parseBoolean(elem.getAttributeValue("ARRAY"));
				List<Element> vlist = elem.getChildren("VALUE");
				String[] values = new String[vlist.size()];
				for(int j=0;j<vlist.size();j++){
					values[j] = vlist.get(j).getTextTrim();
				}
				instanceParams[i] = helper.ObjectFromClassInfo(new ClassHelper.classinfo(className, values, isArray));
			}
		}
		
		child = root.getChild("RUNFUNCTION");
		String FunctionName = child.getAttributeValue("NAME");
		 params = child.getChildren("PARAMS");
		Object[] FunctionParams = null;
		if(params != null && params.size() > 0){
			FunctionParams = new Object[params.size()];
			for(int i=0;i<params.size();i++){
				Element elem = params.get(i);
				String className = elem.getAttributeValue("CLASS");
				boolean isArray = Boolean.parseBoolean(elem.getAttributeValue("ARRAY"));
				List<Element> vlist = elem.getChildren("VALUE");
				String[] values = new String[vlist.size()];
				for(int j=0;j<vlist.size();j++){
					values[j] = vlist.get(j).getTextTrim();
				}
				FunctionParams[i] = helper.ObjectFromClassInfo(new ClassHelper.classinfo(className, values, isArray));
			}
		}
		
		requestData.setNewInstance(InstanceName, instanceParams);
		requestData.setRunFunction(FunctionName, FunctionParams);
	}

	@Override
	public String client_build() throws Exception {
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Delete API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");		
		xmlString.append("\t<FUNCTION>").append(requestData.getFunctionName()).append("</FUNCTION>\n");
		
		
		xmlString.append("\t<CLASSPATH>\n");
		ArrayList<String> ClassPathList = requestData.getClassPathList();
		for (int i=0;i<ClassPathList.size();i++) {
			xmlString.append("\t\t<CLASS>");
			xmlString.append(ClassPathList.get(i));
			xmlString.append("</CLASS>\n");
		}		
		xmlString.append("\t</CLASSPATH>\n");
		
		
		xmlString.append("\t<INSTANCECLASS NAME=\"").append(requestData.getInstanceName()).append("\">\n");		
		Object[] object = requestData.getInstanceParams();
		if(object != null){
			ClassHelper helper = new ClassHelper();
			for(int i=0;i<object.length;i++){
				ClassHelper.classinfo info = helper.ClassInfoFromObject(object[i]);
				xmlString.append("\t\t<PARAMS CLASS=\"").append(info.getClassName()).append("\" ARRAY=\"").append(info.isArray()).append("\">\n");
				String[] values = info.getValue();
				if(values != null){
					for(int j=0;j<values.length;j++){
						xmlString.append("\t\t\t<VALUE><![CDATA[");
						xmlString.append(values[j]);
						xmlString.append("]]></VALUE>\n");
					}
				}
				xmlString.append("\t\t</PARAMS>\n");
			}
		}
		xmlString.append("\t</INSTANCECLASS>\n");
		
		
		xmlString.append("\t<RUNFUNCTION NAME=\"").append(requestData.getRunFunctionName()).append("\">\n");		
		object = requestData.getRunFunctionParams();
		if(object != null){
			ClassHelper helper = new ClassHelper();
			for(int i=0;i<object.length;i++){
				ClassHelper.classinfo info = helper.ClassInfoFromObject(object[i]);
				xmlString.append("\t\t<PARAMS CLASS=\"").append(info.getClassName()).append("\" ARRAY=\"").append(info.isArray()).append("\">\n");
				String[] values = info.getValue();
				if(values != null){
					for(int j=0;j<values.length;j++){
						xmlString.append("\t\t\t<VALUE><![CDATA[");
						xmlString.append(values[j]);
						xmlString.append("]]></VALUE>\n");
					}
				}
				xmlString.append("\t\t</PARAMS>\n");
			}
		}
		xmlString.append("\t</RUNFUNCTION>\n");
		
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}

	@Override
	public String server_build() throws Exception {return buildDefaultReturn();}

	@Override
	public void client_parse(String Contents) throws Exception {parseDefaultReturn(Contents);}
}

/*
 * Turns index-management requests into XML and back, for both the client and the server side. Each
 * entry point (client_build, client_parse, server_build and server_parse) picks a public method by
 * reflection. It does this by joining a prefix to the function name stored in the shared
 * IndexManagerDataSetInput, so every operation needs one method per prefix with the same suffix.
 * Client builders read the request holders and write a PARAMETER section into the inherited
 * xmlString buffer. Server parsers read the same tags from the inherited document and store them
 * back into the request holders. Replies in both directions go through the inherited
 * default-return helpers.
 */
package com.syrovia.dor.Work.IndexManager;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class IndexManagerDataGeneratorXml extends XmlDataGenerator{

	/**
	 * The same object as the InputData given to the constructor, cast once so the typed holder
	 * accessors can be used; any other WorkDataSet subtype makes the constructor throw
	 * ClassCastException.
	 */
	private IndexManagerDataSetInput requestData = null;
	
	public IndexManagerDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
		requestData = (IndexManagerDataSetInput)InputData;
	}
	
	//client build
	public String client_build() throws Exception{
		// For example, the function name "processMerge" selects buildClient_processMerge.
		// getMethod finds only public methods, so a missing or non-public builder gives
		// NoSuchMethodException, and exceptions thrown inside the builder arrive wrapped in
		// InvocationTargetException.
		String functionName = "buildClient_" + requestData.getFunctionName();
		return (String) this.getClass().getMethod(functionName).invoke(this);
	}
	public String buildClient_UpdateIndex(){
		IndexManagerDataSetInput.iCls_UpdateIndex params = requestData.getUpdateIndex();
		
		// The buffer is shared by all builders, so it is cleared first; without this a second
		// build would append to the previous request.
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Management API - Get Task Info</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("\t<PARAMETER>\n");
		// These tag names must match what parseServer_UpdateIndex reads: INDEX_NAME, and DEL_LIST
		// with one NAME child per entry.
		xmlString.append("\t\t<INDEX_NAME>" + params.getIndexName() + "</INDEX_NAME>\n");
		xmlString.append("\t\t<DEL_LIST>\n");
		ArrayList<String> DelList = params.getDelList();
		// An empty deletion list yields an empty DEL_LIST element, which the server parser turns
		// back into an empty list.
		for(int i=0;i<DelList.size();i++){
			xmlString.append("\t\t\t<NAME>" + DelList.get(i) + "</NAME>\n");
		}
		xmlString.append("\t\t</DEL_LIST>\n");
		
		xmlString.append("\t</PARAMETER>\n");
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}
	public String buildClient_CloneIndex(){
		IndexManagerDataSetInput.iCls_CloneIndex params = requestData.getCloneIndex();
		
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Management API - Get Task Info</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("\t<PARAMETER>\n");
		xmlString.append("\t\t<INDEX_NAME>" + params.getIndexName() + "</INDEX_NAME>\n");
		xmlString.append("\t\t<SERVERIP>" + params.getClonedServerIp() + "</SERVERIP>\n");
		// Prints -1 for a holder made by the no-argument constructor; parseServer_CloneIndex reads
		// this value back with Integer.parseInt.
		xmlString.append("\t\t<SERVERPORT>" + params.getClonedServerPort() + "</SERVERPORT>\n");
		// Empty when no base directory was given, which setCloneIndex accepts on the server side
		// because it checks only non-empty paths.
		xmlString.append("\t\t<DESTFULLPATH>" + params.getfullIndexBaseDir() + "</DESTFULLPATH>\n");
		
		xmlString.append("\t</PARAMETER>\n");
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}
	public String buildClient_processReplace(){
		IndexManagerDataSetInput.iCls_processReplace params = requestData.getprocessReplace();
		
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("	<DESCRIPTION>[IN2] IN2StdCommander</DESCRIPTION>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("	<PARAMETER>\n");
		xmlString.append("		<INDEX_MNG>\n");
		// Both names sit inside INDEX_MNG, the nesting parseServer_processReplace walks through.
		xmlString.append("			<SRC_INDEX_NAME>" + params.getsrcIndexName() + "</SRC_INDEX_NAME>\n");
		xmlString.append("			<DEST_INDEX_NAME>" + params.getdestIndexName() + "</DEST_INDEX_NAME>\n");
		xmlString.append("		</INDEX_MNG>\n");
		xmlString.append("	</PARAMETER>\n");
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}
	public String buildClient_processOptimize(){
		IndexManagerDataSetInput.iCls_processOptimize params = requestData.getprocessOptimize();
		
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("	<DESCRIPTION>[IN2] Management API - Get Task Info</DESCRIPTION>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("	<PARAMETER>\n");
		xmlString.append("		<INDEX_MNG>\n");
		xmlString.append("			<SRC_INDEX_NAME>" + params.getsrcIndexName() + "</SRC_INDEX_NAME>\n");
		// For example, MaxNumSegments 3 is written as <MAX_SEGMENTS>3</MAX_SEGMENTS>; a default
		// holder writes 1.
		xmlString.append("			<MAX_SEGMENTS>" + Integer.toString(params.getMaxNumSegments()) + "</MAX_SEGMENTS>\n");
		xmlString.append("		</INDEX_MNG>\n");
		xmlString.append("	</PARAMETER>\n");
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}
	public String buildClient_processMerge(){
		IndexManagerDataSetInput.iCls_processMerge params = requestData.getprocessMerge();
		
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("	<DESCRIPTION>[IN2] Management API - Get Task Info</DESCRIPTION>\n");
		xmlString.append("	<VERSION>1.0</VERSION>\n");
		xmlString.append("	<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");
		xmlString.append("	<PARAMETER>\n");
		xmlString.append("		<INDEX_MNG>\n");
		// Each source index gets its own SRC_INDEX_NAME element, so {"a","b"} produces two
		// elements, which parseServer_processMerge collects in the same order.
		for(int i=0;i<params.getsrcIndexName().length;i++){
			xmlString.append("			<SRC_INDEX_NAME>" + params.getsrcIndexName()[i] + "</SRC_INDEX_NAME>\n");
		}
		xmlString.append("			<DEST_INDEX_NAME>" + params.getdestIndexName() + "</DEST_INDEX_NAME>\n");
		xmlString.append("		</INDEX_MNG>\n");
		xmlString.append("	</PARAMETER>\n");
		xmlString.append("</API>\n");
		
		return xmlString.toString();
	}

	//client parse
	public void client_parse(String Contents) throws Exception {
		String functionName = "parseClient_";
		// When the request carries no function name, the name is taken from the received content
		// instead, so the matching parseClient_ method is still found.
		if(requestData.getFunctionName() == null){
			functionName += XmlDataGenerator.parseFunctionName(Contents);
		}else{
			functionName += requestData.getFunctionName();
		}
		this.getClass().getMethod(functionName, String.class).invoke(this, Contents);
	}
	
	public void parseClient_UpdateIndex(String Contents) throws Exception {
		// All five client parsers share the default return handling, so no operation reads
		// operation-specific fields from the reply.
		parseDefaultReturn(Contents);
	}
	public void parseClient_CloneIndex(String Contents) throws Exception {
		parseDefaultReturn(Contents);
	}
	public void parseClient_processReplace(String Contents) throws Exception {
		parseDefaultReturn(Contents);
	}
	public void parseClient_processOptimize(String Contents) throws Exception {
		parseDefaultReturn(Contents);
	}
	public void parseClient_processMerge(String Contents) throws Exception {
		parseDefaultReturn(Contents);
	}
	
	//server build
	public String server_build() throws Exception {
		String functionName = "buildServer_" + requestData.getFunctionName();
		return (String) this.getClass().getMethod(functionName).invoke(this);
	}
	public String buildServer_UpdateIndex() throws Exception {
		// Every server builder returns buildDefaultReturn's output, so replies carry no
		// operation-specific fields from this class.
		return buildDefaultReturn();
	}
	public String buildServer_CloneIndex() throws Exception {
		return buildDefaultReturn();
	}
	public String buildServer_processReplace() throws Exception {
		return buildDefaultReturn();
	}
	public String buildServer_processOptimize() throws Exception {
		return buildDefaultReturn();
	}
	public String buildServer_processMerge() throws Exception {
		return buildDefaultReturn();
	}

	//server parse
	public void server_parse(String Contents) throws Exception{
		// The document must be parsed before dispatch because every parseServer_ method reads the
		// shared document field. The method to run comes from the function name already stored in
		// requestData, not from the FUNCTION tag, so the caller must set that name first.
		document = builder.build(new StringReader(Contents));
		String functionName = "parseServer_" + requestData.getFunctionName();
		this.getClass().getMethod(functionName).invoke(this);
	}
	
	public void parseServer_UpdateIndex() {
		Element rootElement = document.getRootElement();
		String name = null;
		String IndexName = null;	
		ArrayList<String> DelList = new ArrayList<String>();
		
		// PARAMETER, INDEX_NAME and DEL_LIST must all be present, because JDOM's getChild returns
		// null for a missing child and the chained call then throws NullPointerException.
		rootElement = rootElement.getChild("PARAMETER");	
		IndexName 	= rootElement.getChild("INDEX_NAME").getTextTrim();
		List<Element> dels = rootElement.getChild("DEL_LIST").getChildren("NAME");
		if(dels != null){
			for(int i=0;i<dels.size();i++)
			{
				name = dels.get(i).getTextTrim();
				// Blank entries are dropped: NAME values "a", "  " and " b " become the list [a,
				// b] after getTextTrim.
				if((name!=null)&&(name.length()>0))
				{
					DelList.add(name);
				}
			}
		}
		
		// Replaces the holder through the setter, which also sets FunctionName to UpdateIndex.
		requestData.setUpdateIndex(IndexName, DelList);
	}
	public void parseServer_CloneIndex() {
		Element rootElement = document.getRootElement();
		String IndexName = rootElement.getChild("PARAMETER").getChild("INDEX_NAME").getTextTrim();
		String ServerIp = rootElement.getChild("PARAMETER").getChild("SERVERIP").getTextTrim();
		String tPort = rootElement.getChild("PARAMETER").getChild("SERVERPORT").getTextTrim();
		String fullPath = rootElement.getChild("PARAMETER").getChild("DESTFULLPATH").getTextTrim();
		// A non-numeric SERVERPORT such as "abc" throws NumberFormatException; "9200" becomes
		// 9200.
		int ServerPort = Integer.parseInt(tPort);
		// With a relative DESTFULLPATH, setCloneIndex stores an error message and returns false,
		// leaving the earlier holder in place.
		requestData.setCloneIndex(ServerIp, ServerPort, IndexName, fullPath);
	}
	public void parseServer_processReplace() {
		// Unlike the UpdateIndex and CloneIndex parsers, this fills the existing holder in place
		// through the lazy getter and leaves FunctionName unchanged.
		IndexManagerDataSetInput.iCls_processReplace params = requestData.getprocessReplace();
		
		Element rootElement = document.getRootElement();
		params.setsrcIndexName(rootElement.getChild("PARAMETER").getChild("INDEX_MNG").getChild("SRC_INDEX_NAME").getTextTrim());
		params.setdestIndexName(rootElement.getChild("PARAMETER").getChild("INDEX_MNG").getChild("DEST_INDEX_NAME").getTextTrim());
		return;
	}
	public void parseServer_processOptimize() {
		IndexManagerDataSetInput.iCls_processOptimize params = requestData.getprocessOptimize();
		
		Element rootElement = document.getRootElement();
		params.setsrcIndexName(rootElement.getChild("PARAMETER").getChild("INDEX_MNG").getChild("SRC_INDEX_NAME").getTextTrim());
		// MAX_SEGMENTS must be an integer string, or Integer.parseInt throws
		// NumberFormatException.
		int MaxSegments = Integer.parseInt(rootElement.getChild("PARAMETER").getChild("INDEX_MNG").getChild("MAX_SEGMENTS").getTextTrim());
		params.setMaxnumSegments(MaxSegments);		
		return;
	}
	public void parseServer_processMerge() {
		IndexManagerDataSetInput.iCls_processMerge params = requestData.getprocessMerge();
		
		Element rootElement = document.getRootElement();
		java.util.List<Element> listSrcIndexName = rootElement.getChild("PARAMETER").getChild("INDEX_MNG").getChildren("SRC_INDEX_NAME");
		// The array is sized to the number of SRC_INDEX_NAME elements, so a request with none
		// yields an empty array rather than null.
		String[] srcNames = new String[listSrcIndexName.size()];
		for(int i=0;i<listSrcIndexName.size();i++){
			srcNames[i] = listSrcIndexName.get(i).getTextTrim();
		}
		params.setsrcIndexName(srcNames);
		params.setdestIndexName(rootElement.getChild("PARAMETER").getChild("INDEX_MNG").getChild("DEST_INDEX_NAME").getTextTrim());
		
		return;
	}
}

/*
 * Gathers a document's source texts into a map keyed by source ID, converting HTML and DOR XML to
 * plain text and reading document files. It then marks on each source the analysis modes its field
 * settings require, and finally runs the analyzer once per source with those modes. PreAnalysis
 * fixes the order: sources must exist before the FTR, TMS, duplicate and vector settings are
 * applied, because those look sources up by ID and silently skip unknown ones. Failures are
 * recorded through setError rather than thrown, and a later error overwrites an earlier one.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput.FieldFtr;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput.SourceFile;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput.SourceString;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput.TMSInfo;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput.iCls_DuplicateDoc;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput.iCls_VectorField;
import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.SourceItem;
import com.syrovia.dor.util.tms.TMSAnalyzer;
import com.syrovia.dor.util.tms.TMSAnalyzer.SourceInfo;
import com.syrovia.tms3.util.TYPE;
import com.syrovia.util.Const;
import com.fentario.docfilter.DocFilter;
import com.fentario.htmlfilter.HtmlFilter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PreAnalysisDocument {
	
	/**
	 * Runs the same analysis as flip for a single source as a task. It returns an error message
	 * when the analyzer yields null, and null on success.
	 */
	protected static final class TMSAnalyzeCallable implements Callable<String>{
		private final SourceItem si;
		public TMSAnalyzeCallable(SourceItem si){
			this.si = si;
		}
		@Override
		public String call() throws Exception {
			Map<Long, String> trs = AnalyzerManager.getAnalyzedStream(si.getConvertData(), si.getAnalyzeMode(), 1);
			if(trs == null){
				return "Error in TMSanalyze " + si.getConvertData();				
			} else {
				si.flip(trs);
			}
			return null;
		}
	}

	Map<String, SourceItem> source = new HashMap<String, SourceItem>();
	private String ErrorMessage;
	/**
	 * Every setError call in this class passes 0, so a failure shows as a non-null error message
	 * rather than as a distinct code.
	 */
	private int ErrorCode;
	
	public int GetErrorCode() {
		return ErrorCode;
	}
	
	public String getErrorMessage() {
		return ErrorMessage;
	}
	
	protected void setError(int code, String message){
		ErrorCode = code;
		ErrorMessage = message;
	}
	
	public Map<String, SourceItem> PreAnalysis(GeneralIndexDataSetInput IndexInfo){
		addSourceText(IndexInfo);
		addSourceFile(IndexInfo);
		MakeAnalyzedSource(IndexInfo);
		flip();
		return source;
	}
	
	/**
	 * A null or repeated source ID records an error but does not stop the loop, and the caller's
	 * list is cleared afterwards.
	 */
	private void addSourceText(GeneralIndexDataSetInput IndexInfo){	
		List<SourceString> infos = IndexInfo.getSource();
		for(SourceString info : infos){
			int docType = Const.getSourceTypeCode(info.getDocType());
			if(addSource(info.getSourceId(), info.getData(), docType, info.getUseWordSpace()) == false){
				this.setError(0, "failure to add source! check value of [SOURCE_ID]!");
			}
		}
		infos.clear();
	}
	
	protected void addSourceFile(String SourceID, String DORXMLSourceId, String Path, boolean UseWordSpace){
		try {
			// Paths that DocFilter does not accept as document files are skipped without error.
			// The file named as the DOR field's source is converted to DOR XML, and every other
			// file to plain text. A null conversion adds nothing, and a rejected duplicate ID is
			// ignored here.
			if(DocFilter.bIsDocumentFileName(Path) == false) {
				return ;
			}
			
			File docFile = new File(Path);
			String dorXML;
			int SourceType;
			if(DORXMLSourceId.equals(SourceID)){
				dorXML = DocFilter.docToDORXml(docFile);
				SourceType = Const.TYPE_DORXML;
			} else {
				dorXML = DocFilter.docToText(docFile);
				SourceType = Const.TYPE_TEXT;
			}
			
			if(dorXML == null) return ;
			addSource(SourceID, dorXML, SourceType, UseWordSpace);
				
		}catch(Exception e){
			this.setError(0, LogUtil.getTrace(e));
		}
	}
	
	private void addSourceFile(GeneralIndexDataSetInput IndexInfo){	
		String DORXMLSourceId ="";
		if(IndexInfo.getFieldDOR() != null){
			DORXMLSourceId = IndexInfo.getFieldDOR().getSourceID();
		}
		
		for(SourceFile info : IndexInfo.getSourceFile()){
			addSourceFile(info.getSourceID(), DORXMLSourceId, info.getAbsolutePath(), info.getUseWordSpace());
		}
		IndexInfo.getSourceFile().clear();
	}
	
	protected boolean addSource(String sourceID, String data, int docType, boolean UseWordSpace){
		if(sourceID == null) return false;
		// The first source registered under an ID wins; later ones return false.
		if(source.containsKey(sourceID)) return false;
		
		boolean isEqualOrgConv = false;
		String	OriginalData = data;
		String		ConvertData = null;
		String		DorStoreData = null;
		// 0: plain text, 1: HTML, 2: DOR XML
		if(docType == Const.TYPE_TEXT){
			ConvertData = OriginalData;
			isEqualOrgConv = true;
		} else if(docType == Const.TYPE_HTML){
			HtmlFilter htmlFilter = new HtmlFilter();
			ConvertData = htmlFilter.filterHtml(OriginalData);
			htmlFilter = null;
			
		} else if(docType == Const.TYPE_DORXML){
			DORXMLParser oParser = new DORXMLParser();
			try{
				oParser.parse(OriginalData);
				ConvertData = oParser.m_dorPlaneText.toString();
				DorStoreData = oParser.m_dorFieldText.toString();
			} catch(Exception e) {
				LogUtil.Indexer.error(LogUtil.getTrace(e));
			} finally{
				if(oParser != null) {
					oParser = null;
				}
			}
		}
		
		source.put(sourceID, new SourceItem(OriginalData, ConvertData, DorStoreData, isEqualOrgConv, UseWordSpace));
		return true;
	}
	
	protected void addSourceVector(String Lang, String SourceIDsStr){
		String[] SourceIDs = SourceIDsStr.split("/");
		// IDs are separated by "/", so "a/b" marks both sources with the language number ORed with
		// 0x80. IDs with no matching source are skipped.
		for(int j = 0; j < SourceIDs.length; j++){
			SourceItem si = source.get(SourceIDs[j]);
			if(si != null)
				si.addDocument(TYPE.getLangNum(Lang) | 0x80L);
		}
	}
	
	protected void addSourceFTR(String Analyzer, String SourceIDsStr, boolean bIndex){

		if(!bIndex)
			return ; //if bIndex is 'false' , not analyze and not index this field . only store.
		
		long analyzer = Const.getAnalyzerCode(Analyzer);
		if(analyzer == -1L) {
			LogUtil.Indexer.warn("Unkown Analyzer : {}", Analyzer);
			return;
		}
		
		String[] SourceIDs = SourceIDsStr.split("/");
		for(int j = 0; j < SourceIDs.length; j++){
			SourceItem si = source.get(SourceIDs[j]);
			if(si != null){
				long Lang = TYPE.getLang(analyzer);
				// An analyzer that carries a language marks language|0x80, plus 64 when its 0x20
				// bit is set. Otherwise 32 maps to 64, 8 to 16 and 262144 to 524288, and any other
				// code is marked as itself. For example, analyzer 32 with no language marks 64.
				if(Lang > 0) {
					si.addDocument(Lang | 0x80L);
					if((analyzer & 0x20L) > 0)
						si.addDocument(64L);
				}
				else if(analyzer == 32L) {
					si.addDocument(64L);
				}
				else if(analyzer == 8L) {
					si.addDocument(16L);
				}
				else if(analyzer == 262144L) {
					si.addDocument(524288L);
				} else {
					si.addDocument(analyzer);
				}
			}
		}
	}
	
	protected void addSourceTMS(String Lang, String SourceIDs,
			int MaxFeature, boolean RawStream, 
			boolean NeStream, String NeFields){
		
		for(SourceInfo si : TMSAnalyzer.MakeSourceInfoFromStr(SourceIDs)){
			SourceItem sinfo = source.get(si.SourceID);
			if(sinfo == null) continue;
			
			// Up to three modes are marked per source. A feature mode, chosen by that source's
			// feature method, is marked when MaxFeature is positive. A raw mode is marked when
			// RawStream is set, and a named-entity mode when NeStream is set or NeFields is
			// non-empty.
			if(MaxFeature > 0){
				sinfo.addDocument(TYPE.getLangNum(Lang) | TYPE.getTypeFromFeatureMethod(si.FeMethod));
			}
			if(RawStream){
				sinfo.addDocument(TYPE.getLangNum(Lang) | 0x100L | 0x400L);
			}
			if((NeFields != null && NeFields.length() > 0) || NeStream){
				sinfo.addDocument(TYPE.getLangNum(Lang) | 0x800L);
			}
		}
	}
	
	protected void flip(){
		for(SourceItem si : source.values()){
			// Each source is analyzed with the modes collected so far, and the result is handed to
			// its flip even when it is null.
			Map<Long, String> trs = AnalyzerManager.getAnalyzedStream(si.getConvertData(), si.getAnalyzeMode(), 1);
			si.flip(trs);
		}
	}
	
	protected void addSourceDup(String Lang, String SourceIDStr){
		String[] SourceIDs = SourceIDStr.split("/");
		for(int i = 0; i < SourceIDs.length; i++){
			SourceItem sinfo = source.get(SourceIDs[i]);
			if(sinfo != null)
				sinfo.addDocument(TYPE.getLangNum(Lang) | 0x8000L);
		}	
	}

	
	private void MakeAnalyzedSource(GeneralIndexDataSetInput IndexInfo){
		List<FieldFtr> ftrInfos = IndexInfo.getFieldFTR();
		if(ftrInfos != null){
			for(FieldFtr info : ftrInfos)
			{
				addSourceFTR(info.getAnalyzer(), info.getSourceID(), info.getbIndex());
			}
		}
		
		List<TMSInfo> tmsinfos = IndexInfo.getFieldTMS();
		if(tmsinfos != null){
			for(TMSInfo tm : tmsinfos)
			{
				addSourceTMS(tm.instance, tm.source_id, tm.max_feature, tm.raw_stream, tm.ne_stream, tm.ne_fields);
			}
		}
		
		iCls_DuplicateDoc dupinfo = IndexInfo.getDuplicateFiled();
		if(dupinfo != null){
			String Lang = dupinfo.getLanguage();
			// Duplicate marking is skipped when the language is null, empty or NONE.
			if(Lang != null && Lang.length() != 0 && !Lang.equals("NONE")){
				addSourceDup(dupinfo.getLanguage(), dupinfo.getSourceIDs());
			}
		}
		
		List<iCls_VectorField> vectorInfos = IndexInfo.getFieldVector();
		if(vectorInfos != null){
			for(iCls_VectorField info : vectorInfos)
				addSourceVector(info.lang, info.sourceIDs);
		}
	}
}

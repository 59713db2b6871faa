package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.TMSInfo;
import com.syrovia.util.StrUtil;

import java.util.ArrayList;

public final class GeneralIndexDataSetInput extends WorkDataSet {
	public byte[] rawdata = null;
	@Override
	public void ParseLawData(byte[] rawdata){
		this.rawdata = rawdata;
	}
	/**
	 * Class를 생성자. 이 Class에는 데이터를 저장할 변수, 
	 * 작업을 수행할 Function Name을 초기화 한다.
	 */
	public GeneralIndexDataSetInput() {
		FunctionName = "GeneralIndex";
	}

	public final class SourceString {
		private String source_id;
		private String data = "";
		private String doc_type;
		private boolean wordspace;

		public SourceString(String source_id, String data, String doc_type, boolean UseWordSpace) {
			this.source_id = source_id;
			if(data!=null)
				this.data = data;
			this.doc_type = doc_type;
			this.wordspace = UseWordSpace;
		}
		public String getSourceId() { return source_id; }
		public String getData() { return data; }
		public String getDocType() { return doc_type; }
		public boolean getUseWordSpace() { return wordspace; }
		public String checkData() {
			String error = null;
			if(doc_type == null || doc_type.length() == 0) error = "";
			if(source_id == null || source_id.length() == 0) error = "failure to add source! check value of [SOURCE_ID] (addSourceText)";
			return error;
		}
	}

	public final class SourceFile {
		private String source_id;
		private String file_name;
		private String file_pathname;
		private boolean wordspace;
		public SourceFile(String sourceID, String filePathName, String fileName, boolean UseWordSpace) {
			this.source_id = sourceID;
			this.file_pathname = filePathName;
			this.file_name = fileName;
			this.wordspace = UseWordSpace;
		}
		public String getSourceID() { return source_id; }
		public String getFileName() { return file_name; }
		public void setFileName(String fileName) { this.file_name = fileName; }
		public String getFilePathName() { return file_pathname; }
		public boolean getUseWordSpace() { return wordspace; }
		public String checkData() {
			String error = null;
			if(file_pathname == null && file_name == null) error = "Invalied request! check XML : <FILE_NAME>, <FILE_PATHNAME>";
			if(source_id == null || source_id.length() == 0) error = "Failt to add source!" +
									" check value of <SOURCE_ID> (addSourceFile)!";
			return error;
		}
	}

	public final class FieldFtr {
		private String name;
		private boolean index;
		private boolean store;
		private String analyzer;
		private float boost;
		private String source_id;

		public FieldFtr(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore, float boost) {
			this.boost = 1;
			this.name = fieldName;
			this.index = bIndex;
			this.store = bStore;
			this.analyzer = analyzer;
			this.boost = boost;
			this.source_id = sourceIDs;
		}
		public String getName() { return name; }
		public boolean getbIndex() { return index; }
		public boolean getbStore() { return store; }
		public String getAnalyzer() { return analyzer; }
		public float getBoost() { return boost; }
		public String getSourceID() { return source_id; }
	}
	public final class FieldDor {
		private String source_id = null;
		public FieldDor(String sourceID) { this.source_id = sourceID; }
		public String getSourceID() { return source_id; }
	}

	public final class iCls_UpdateQuery {
		private String name;
		private String value;

		public iCls_UpdateQuery(String name, String value) {
			this.name = name;
			this.value = value;
		}
		public String getName() { return name; }
		public String getValue() { return value; }
		
	}
	public final class iCls_WeightedTermList {
		private String fieldname;
		private String[][] TermList;
		public iCls_WeightedTermList(String FieldName, String[][] TermList) {
			this.fieldname = FieldName;
			this.TermList = TermList; 
		}
		public String getFieldName() { return fieldname;}
		public String[][] getWeightedTermList() { return TermList; }
	}

	public final class iCls_DuplicateDoc {
		private String sourceIDs;
		private String Language;

		public iCls_DuplicateDoc(String sourceIDs, String Language) {
			this.sourceIDs = sourceIDs;
			this.Language = Language;
		}
		public String getSourceIDs() { return sourceIDs; }
		public String getLanguage() { return Language; }
	}

	public final class iCls_GeoSpatial {
		private double latitude;
		private double longtitude;
		public iCls_GeoSpatial(double Lat, double Long) { 
			latitude = Lat;
			longtitude = Long;
		}
		public double getlatitude() { return latitude; }
		public double getlongtitude() { return longtitude; }
	}

	public final class FixField {
		private String name;
		private String type;
		private String data;
		private byte[] convertData = null;

		public FixField(String fieldName, String fieldValue,String fieldType, byte[] data) {
			name = fieldName;
			this.data = fieldValue;
			this.type = fieldType;
			convertData=data;
		}
		public String getName() { return name; }
		public String getType() { return type; }
		public String getData() { return data; }
		public byte[] getConvertData() { return convertData; }
	}

	private ArrayList<SourceString> sourcestring = new ArrayList<SourceString>();
	private ArrayList<SourceFile> sourcefile = new ArrayList<SourceFile>();
	private ArrayList<FieldFtr> fieldftr = new ArrayList<FieldFtr>();
	private FieldDor fielddor = null;
	private ArrayList<TMSInfo> fieldtms = new ArrayList<TMSInfo>();
	private ArrayList<iCls_UpdateQuery> Updatequery_list = new ArrayList<iCls_UpdateQuery>();
	private iCls_DuplicateDoc DuplicateDoc = null;
	private ArrayList<iCls_WeightedTermList> weightedtermlist = new ArrayList<iCls_WeightedTermList>();
	private iCls_GeoSpatial geoData = null;
	private ArrayList<FixField> fixfield= new ArrayList<FixField>();
	
	private String indexName = "";
	private float documentBoost = 1;
	private boolean bCloseAtOnce = false;
	/**
	 * 작업을 수행할 Text 데이터를 저장한다.
	 * 
	 * @param sourceID 데이터를 구분할 ID. "/"를 포함할 수 없다.
	 * @param data 저장할 Text 데이터.
	 * @param docType Text 데이터의 doc type.
	 * @param UseWordSpace 사전의 사용 유무. true 이면 사전 사용.
	 * @return sourceID가 유효하여 등록되면 true
	 */
	public boolean addSource(String sourceID, String data, String docType, boolean UseWordSpace)
	{
		if(sourceID.contains("/"))
		{
			setErrorMessage("not vaild sourceID [contain / ]");
			return false;
		}
		sourcestring.add(new SourceString(sourceID, data, docType, UseWordSpace));
		return true;
	}

	public ArrayList<SourceString> getSource()
	{
		return sourcestring;
	}
	/**
	 * 작업을 수행할 데이터가 저장된 File 정보를 등록한다.
	 * 
	 * @param sourceID 데이터를 구분할 ID. "/"를 포함할 수 없다.
	 * @param filePathName 작업을 수행할 데이터가 저장되어 있는 File의 경로.
	 * @param fileName File 이름.
	 * @param UseWordSpace 사전의 사용 유무
	 * @return sourceID가 유효하여 등록되면 true
	 */
	public boolean addSourceFile(String sourceID, String filePathName, String fileName, boolean UseWordSpace)
	{
		if(sourceID.contains("/"))
		{
			setErrorMessage("not vaild sourceID [contain / ]");
			return false;
		}		
		sourcefile.add(new SourceFile(sourceID, filePathName, fileName, UseWordSpace));
		return true;
	}
	/**
	 * 등록된 Source File 목록을 얻는다.
	 */
	public ArrayList<SourceFile> getSourceFile()
	{
		return sourcefile;
	}
	/**
	 * main field 정보를 등록한다.
	 * 
	 * @param fieldName main field에 저장할 필드명.
	 * @param sourceIDs 사용할 sourceID.
	 * @param analyzer Text 데이터의 분석시 사용될 분석기명.
	 * @param bIndex Index화 유무.
	 * @param bStore Store화 유무.
	 * @param boost Boost 설정.
	 * @return 항상 true
	 */
	public boolean addFieldFTR(String fieldName, String sourceIDs, String analyzer, boolean bIndex, boolean bStore, float boost)
	{
		fieldftr.add(new FieldFtr(fieldName, sourceIDs, analyzer, bIndex, bStore, boost));
		return true;
	}
	/**
	 * Main field를 얻는다 
	 */
	public ArrayList<FieldFtr> getFieldFTR()
	{
		return fieldftr;
	}
	/**
	 * _data_ field에 사용할 sourceID를 지정한다.
	 * 
	 * @param sourceID 사용할 sourceID
	 * 
	 * @return 항상 true
	 */
	public boolean addFieldDOR(String sourceID)
	{
		if(sourceID==null|| sourceID.length()<=0)
		{
			setErrorMessage("SourceID is null");
		}
		fielddor = new FieldDor(sourceID);		
		return true;
	}
	/**
	 * _data_ field를 얻는다.
	 */
	public FieldDor getFieldDOR()
	{
		return fielddor;
	}
	/**
	 * TMS field 정보를 등록한다.
	 * 
	 * @param FieldName 필드명
	 * @param Language 분석에 사용할 언어명. 예) "kor"
	 * @param sourceIDs 사용할 sourceID(source data, source file).
	 * @param bSaveTopicRankData 토픽랭크 데이터 저장 유무
	 * @param maxFeature 추출할 최대 feature 개수
	 * @param bSaveNEStream NE Stream 저장 유무
	 * @param NE_Fields NE 필드 정보
	 * @return 항상 true
	 */
	public boolean addFieldTMS(String FieldName, String Language, String sourceIDs, boolean bSaveTopicRankData, int maxFeature, boolean bSaveNEStream, String NE_Fields )
	{
		fieldtms.add(new TMSInfo(FieldName, Language, sourceIDs, bSaveTopicRankData, maxFeature, bSaveNEStream, NE_Fields));
		return true;
	}
	/**
	 * TMS field 목록을 얻는다.
	 */
	public ArrayList<TMSInfo> getFieldTMS()
	{
		return fieldtms;
	}
	/**
	 * 인덱스 작업 후 바로 commit 할지 설정한다.
	 * 
	 * @param bCloseAtOnce
	 */
	public void setCloseAtOnce(boolean bCloseAtOnce)
	{
		this.bCloseAtOnce = bCloseAtOnce;
	}
	public boolean getCloseAtOnce()
	{
		return bCloseAtOnce;
	}
	/**
	 * 문서의 Boost 값 지정.
	 */
	public boolean setBoost(float documentBoost)
	{
		this.documentBoost = documentBoost;
		return true;
	}
	public float getDocumentBoost()
	{
		return this.documentBoost;
	}
	/**
	 * 입수할 index를 선택한다.<br> 각각 index 마다 고유한 이름을 가지고 있다.<br>
	 * 예) "index_1", "index_2"<br>
	 * 
	 * @param indexName 해당 index 이름
	 * 
	 * @return isSuccessfull
	 */
	public boolean setIndex(String indexName)
	{
		if(indexName == null){
			setErrorMessage("Parameter is invalied! : indexName");
			return false;
		}
		this.indexName = indexName;
		return true;
	}
	public String getIndex()
	{
		return this.indexName;
	}				
	public void setDuplicateField(String sourceIDs, String Language)
	{
		DuplicateDoc = new iCls_DuplicateDoc(sourceIDs, Language);
	}
	public iCls_DuplicateDoc getDuplicateFiled()
	{
		return DuplicateDoc;
	}
	public void setGeoSpatial(double latitude, double longtitude)
	{
		geoData = new iCls_GeoSpatial(latitude, longtitude);
	}
	public iCls_GeoSpatial getGeoSpatial()
	{
		return geoData;
	}
	public boolean checkParameters()
	{		
		 if(sourcestring.size() ==0 && sourcefile.size() ==0 && fieldftr.size() ==0 && fielddor==null && 
				 fieldtms.size() ==0 )
		{
			setErrorMessage("Add first index data. ie. field or file");
			return false;
		} 
		if(this.indexName == null || this.indexName.length() == 0)
		{
			setErrorMessage("Call first the function!: setIndex(indexname)");
			return false;
		}
		return true;
	}

	/**
	 * Update Query 항목(필드명, 값)을 등록한다.
	 * 
	 * @param KeyFieldName 필드명
	 * @param fieldValue 필드값
	 */
	public void addUpdateQuery(String KeyFieldName, String fieldValue) { 
		Updatequery_list.add(new iCls_UpdateQuery(KeyFieldName, fieldValue));
	} 
	public ArrayList<iCls_UpdateQuery> getUpdateQuery(){
		return Updatequery_list;
	}

	// 각 항목은 {term, weight} 형태이며 weight는 float 이어야 한다.
	public boolean addWeightedTermIndex(String FieldName, String[][] WeightedTermList)
	{
		try{
			for(int i=0; i<WeightedTermList.length; i++)
			{
				WeightedTermList[i][0] = WeightedTermList[i][0].replaceAll("\\|", "");
				Float.parseFloat(WeightedTermList[i][1]);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		weightedtermlist.add(new iCls_WeightedTermList(FieldName, WeightedTermList));
		return true;
	}

	public ArrayList<iCls_WeightedTermList> getWeightedTermIndex()
	{
		return weightedtermlist;
	}
	
	public boolean addFieldFixed(String fieldName, String fieldValue,String fieldType)
	{
		try{
			if(fieldType == null || fieldType.length() == 0)
				throw new Exception("TYPE is null");
			if(fieldName == null || fieldName.length()== 0)
				throw new Exception("NAME is null");
			if(fieldValue == null || fieldValue.length()== 0)
				throw new Exception("DATA is null");

			byte data[] = null;

			if(fieldType.equals("SHORT")){
				try{
					data = new byte[2];
					data = StrUtil.encodeShort((new Short(Short.parseShort(fieldValue.trim()))),data,0);
				}catch(NumberFormatException e){
					throw new Exception("DATA is not short type");
				}
			}else if(fieldType.equals("INT")){
				try{
					data = new byte[4];
					data = StrUtil.encodeInt((new Integer(Integer.parseInt(fieldValue.trim()))),data,0);
				}catch(NumberFormatException e){
					throw new Exception("DATA is not short type");
				}
			}else if(fieldType.equals("LONG")){
				try{
					data = new byte[8];
					data = StrUtil.encodeLong((new Long(Long.parseLong(fieldValue.trim()))),data,0);
				}catch(NumberFormatException e){
					throw new Exception("DATA is not short type");
				}
			}else {
				throw new Exception("DATA is unknown type");
			}
			fixfield.add(new FixField(fieldName,fieldValue, fieldType,data));
			return true;
		}catch(Exception e){
		   	setErrorCode(-1);
			setErrorMessage(e.getMessage());
			return false;
		}
	}
	public ArrayList<FixField> getFieldFixed(){
		return fixfield;
	}
	@Override
	public void close(){
		sourcestring.clear(); sourcefile.clear();
		fieldftr.clear(); fielddor=null;
		fieldtms.clear(); Updatequery_list = null;
	}
}

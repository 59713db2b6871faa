package com.syrovia.dor.Work.FixFieldUpdate;

import com.syrovia.WorkDefine.WorkDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class FixFieldUpdateDataSetInput extends WorkDataSet {
	private static final long serialVersionUID = -5780681959726043410L;
	
	public byte[] rawdata = null;
	@Override
	public void ParseLawData(byte[] rawdata) {this.rawdata = rawdata;}
	
	public FixFieldUpdateDataSetInput() {FunctionName = "FixFieldUpdate";}

	/** key 정보와 고정필드 값을 최종적으로 보관하는 클래스 */
	public final class iCls_UpdateQuery implements Serializable {
		
		private static final long serialVersionUID = 1674116555111055969L;
		/** key 정보를 최종적으로 보관하는 클래스 */
		public final class QueryList implements Serializable {
			
			private static final long serialVersionUID = -5437622790110282394L;
			
			private String QueryfldName = "";
			private String QueryfldValue = "";
			
			public QueryList(String name,String value) {
				QueryfldName = name;
				QueryfldValue = value;
			}
			
			/** key 필드명을 얻어 온다
			 * @return string - key 필드명
			 * */
			public String getQueryfldName() {return QueryfldName;}

			/** key 필드의 값을 얻어 온다.
			 * @return String - key 필드의 값
			 */
			public String getQueryfldValue() {return QueryfldValue;}
		}
		private ArrayList<QueryList> querylist = new ArrayList<QueryList>();
		private String UpdatefldValue = null;
		
		/** 업데이트할 고정필드 값 지정
		 * @param value - 업데이트할 고정필드 값
		 */
		public void addFieldValue(String value) {UpdatefldValue = value;}
		
		/** 업데이트할 고정필드 값을 얻어 옴
		 * @return String - 업데이트할 고정필드 값
		 */
		public String getFieldValue() {return UpdatefldValue;}

		/**
		 * find key 추가하는 함수
		 * 
		 * @param name
		 *            <code>String</code>key 필드 명
		 * @param value
		 *            <code>String</code>key 필드의 값
		 */
		public void addQueryString(String name,String value) {querylist.add(new QueryList(name,value));}
		
		/**
		 * @return ArrayList - key 필드명과 값의 목록
		 */

		public ArrayList<QueryList> getQueryString() {return querylist;}
	}

	private String index_name = "";
	private String UpdatefldName = "";
	private String UpdatefldType = "";
	private ArrayList<iCls_UpdateQuery> UpdateQuerys = new ArrayList<iCls_UpdateQuery>();
	private HashMap<String, String> tmp_querykeyvalue = new HashMap<String, String>();
	
	/** 업데이트할 고정필드의 키 정보를 지정한다.
	 * @param keyfldName - 키 필드명
	 * @param keyfldValue - 키 필드의 값
	 */
	public void addQueryForKeyValue(String keyfldName,String keyfldValue) {
		tmp_querykeyvalue.put(keyfldName, keyfldValue);
	}
	
	/** 고정필드 업데이트 연산을 수행할 색인의 이름을 설정한다.
	 * @param indexName - 색인의 이름
	 */
	public void setIndex(String indexName) {
		index_name = indexName;
	}
	
	/** 설정된 색인의 이름을 얻어 온다.
	 * @return String - 색인 이름
	 * */
	public String getIndex() {return index_name;}

	/** 고정필드명 설정
	 * @param fieldName 고정필드 명 
	 */
	public void setFieldName(String fieldName) {UpdatefldName = fieldName;}
	
	/**
	 * 업데이트할 고정필드의 이름
	 */
	public String getFieldName() {return UpdatefldName;}

	/** 고정필드 Type을 설정한다. 고정필드 Type은 SHORT, INT, LONG 중의 하나를 답아야 한다.
	 * @param fieldType 고정필드 Type
	 * @return boolean - true 설정성공, false 설정실패
	 */
	public boolean setFieldType(String fieldType) {
		if (fieldType.equals("SHORT") || fieldType.equals("INT") || fieldType.equals("LONG")) {
			UpdatefldType = fieldType;
			return true;
		}
		return false;
	}
	
	/** 고정필드 Type을 가져옴
	 * @return String 고정필드 Type
	 */
	public String getFieldType() {return UpdatefldType;}
	
	/** 업데이트할 고정필드의 대한 키 데이터 정보와 업데이트할 고정필드의 값을 설정한다.<br>
	 *  이 함수를 호출하면 이전에 설정했던 고정필드의 키 정보 값들이 리셋된다.
	 *  @param fieldValue 고정필드에 대해 업데이트할 값
	 */
	public void addFixField(String fieldValue) {
		iCls_UpdateQuery obj = new iCls_UpdateQuery();
		obj.addFieldValue(fieldValue);
		Iterator<String> it = tmp_querykeyvalue.keySet().iterator();
		while(it.hasNext()) {
			String name = it.next();
			obj.addQueryString(name, tmp_querykeyvalue.get(name));
		}
		tmp_querykeyvalue.clear();
		UpdateQuerys.add(obj);
	}

	/** 설정된 정보들을 가져와 고정필드 업데이트 작업을 수행하기 위해 사용한다.
	 * @return ArrayList - iCls_UpdateQuery 의 형식으로 리턴함.
	 */
	public ArrayList<iCls_UpdateQuery> getFixField() {return UpdateQuerys;}

	@Override
	public void close() {UpdateQuerys.clear();}
}

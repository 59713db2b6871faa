/*
 * Answers read-only queries on a Lucene index taken from IndexObjectManager. It can return the
 * fields and values of one document, the field names, or whether a document is deleted. It can
 * also give basic statistics for one index or for every index under the base directories. Each
 * query that acquires a searcher releases it in a finally block, so the acquire and release stay
 * paired even when the query throws. A deleted document number is answered with
 * NextDocNumException, letting a caller walk the index by retrying with its message.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.IndexableFieldType;
import org.apache.lucene.index.MultiDocValues;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.IN2SearcherAndTaxonomy;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.util.Bits;

public class IndexInformer {

	public IN2DocumentInfo getDocumentofIndex(IndexPathInfo IndexPathObject, int document_no, String[] returnField) throws Exception {
		IndexReader        reader        = null;
		IN2DocumentInfo          docInfo       = new IN2DocumentInfo();
		IndexObjectManager iObj = IndexObjectManager.getInstance();
		IN2SearcherAndTaxonomy           sObj = iObj.acquire(IndexPathObject);
		try {
			if (sObj == null) {
				throw new Exception("Can't open index. Maybe it is not Index!");
			}

			reader = sObj.SearchObject.searcher.getIndexReader();

			Bits liveDocs = MultiFields.getLiveDocs(reader);
			FieldInfos infos = MultiFields.getMergedFieldInfos(reader);

			// Null means every field name in the merged field infos of the whole index, so fields
			// this document lacks still appear; an empty array differs and makes getDocument use
			// the document's own stored fields.
			if(returnField == null) {
				//index에 있는 필드들 추출
				returnField = new String[infos.size()];
				int idx = 0;
				for(FieldInfo info : infos) 
					returnField[idx++] = info.name;
			}

			// 삭제된 문서 번호가 넘어오면 다음 살아있는 문서 번호로 NextDocNumException 호출
			if(document_no < 0 || reader.maxDoc() <= document_no) {
				throw new Exception("Attempt to access a invalied document!");
			} else if(liveDocs != null && !liveDocs.get(document_no)) {
				// Scans forward for a live document; if none remains, i equals maxDoc. With maxDoc
				// 10 and document 7 deleted but 8 live the message is "8"; with 7 to 9 deleted it
				// is "10", which a retry rejects as out of range.
				int i = document_no + 1;
				while(i < reader.maxDoc()) {
					if(liveDocs.get(i)) break;
					else i++;
				}
				throw new NextDocNumException(String.valueOf(i));
			} else {
				getDocument(docInfo, infos, returnField, sObj.SearchObject.searcher, document_no);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (sObj != null) iObj.release(sObj);
		}
		return docInfo;
	}

	/**
	 * index의 문서를 가져온다.
	 * @param ResultInfo	필드의 정보를 담을 객체
	 * @param infos			index의 필드 정보
	 * @param ReturnField	가져올 필드의 string 배열 
	 * @param Searcher		IndexSearcher
	 * @param docID			문서 번호
	 * @throws Exception 
	 */
	private void getDocument(IN2DocumentInfo ResultInfo, FieldInfos infos, String[] ReturnField, IndexSearcher Searcher, int docID) throws Exception {
		IndexableField oField = null;
		
		ResultInfo.setDocNo(docID);
		
		Document doc = Searcher.getIndexReader().document(docID);
		if(ReturnField == null || ReturnField.length <= 0) {
			// ReturnField 가 아무것도 넘어오지 않는 경우 모든 필드 내용 출력
			List<IndexableField> fields = doc.getFields();
			ReturnField = new String[fields.size()];
			for(int i = 0 ; i < fields.size() ; i++)
				ReturnField[i] = (fields.get(i)).name();
		}

		for (int i = 0; i < ReturnField.length ; i++) {
			// The $facets field is never reported.
			if(ReturnField[i].equals("$facets")) continue;

			boolean stored = false;
			float boost = 1.0f;
			String indexType = "";
			
			// field value 값 처리
			IndexableField[] oFields = doc.getFields(ReturnField[i]);
			// 인덱스 안된 필드(전용필드, facet, 점수 정보)
			if (oFields.length == 0 && (ReturnField[i].endsWith("_BIGRAM") == false && ReturnField[i].endsWith("_MORPH") == false && ReturnField[i].endsWith("_SIMILARITY_NORM") == false)) {
				FieldInfo tfinfo = infos.fieldInfo(ReturnField[i]);
				if(tfinfo != null && tfinfo.getDocValuesType() == FieldInfo.DocValuesType.NUMERIC) {
					NumericDocValues dv = MultiDocValues.getNumericValues(Searcher.getIndexReader(), ReturnField[i]);
					if(dv != null) ResultInfo.setFieldInfo(ReturnField[i], Long.toString(dv.get(docID)), "U", true, 1.0);
				}
				else ResultInfo.setFieldInfo(ReturnField[i], "", "-", false, 1.0);
			} else {
				for(int j = 0 ; j < oFields.length ; j++) {
					oField = oFields[j];
					
					// indexType lives per name, not per value: "S" for an indexed value, "M" for
					// an unindexed one whose name has both _BIGRAM and _MORPH fields in the index,
					// otherwise its earlier value ("" at first). A numeric value then overrides it
					// with "N".
					IndexableFieldType ft = oField.fieldType();
					// form 처리
					if(ft.indexed()) indexType = "S"; // 색인된 필드
					else if(infos.fieldInfo(oFields[j].name() + "_BIGRAM") != null && infos.fieldInfo(oFields[j].name() + "_MORPH") != null) indexType = "M";
					
					stored = ft.stored();
					boost  = oField.boost();

					String m_szFieldName  = oField.name();
					
					// save를 하지 않은 필드는 값을 문자로는 가지고 있지 않기 때문에 넘겨준다.
					String m_szFieldValue = "";
					if(oField.numericValue() != null) {
						indexType = "N";
					}
					m_szFieldValue = (oField.stringValue() != null) ? oField.stringValue() : "";
					ResultInfo.setFieldInfo(m_szFieldName, m_szFieldValue, indexType, stored, boost);
				}
			}
		}
	
		ResultInfo.sortFieldInfo();
	}

	public List<String> getFieldNamesOfIndex(IndexPathInfo IndexPathObject, String WhichField) throws Exception {
		List<String> fieldList = new ArrayList<String> ();
		IndexReader        reader        = null;
		IndexObjectManager iObj = IndexObjectManager.getInstance();
		IN2SearcherAndTaxonomy           sObj = iObj.acquire(IndexPathObject);
		try {
			reader = sObj.SearchObject.searcher.getIndexReader();
			if (reader == null) {
				throw new Exception("Can't open index. Maybe it is not Index!");
			} else {
				FieldInfos infos = MultiFields.getMergedFieldInfos(reader);
				Iterator<FieldInfo> it = infos.iterator();

				while(it.hasNext()) {
					FieldInfo fi = it.next();
					// The condition reduces to this: when WhichField is "INDEXED" in any case,
					// unindexed fields are skipped; any other value returns every name. Empty
					// names are always dropped.
					if(WhichField.equalsIgnoreCase("INDEXED") && (!WhichField.equalsIgnoreCase("INDEXED") || !fi.isIndexed())) {
						 continue;
					}
					String fn = fi.name;
					if (fn.length() > 0)
						fieldList.add(fn);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (sObj != null) iObj.release(sObj);
		}
		return fieldList;
	}

	public boolean bIsDeleted(IndexPathInfo IndexPathObject, int docNo) throws Exception {
		IndexReader reader = null;
		boolean isDeleted = false;
		IndexObjectManager iObj = IndexObjectManager.getInstance();
		IN2SearcherAndTaxonomy sObj = iObj.acquire(IndexPathObject);
		try {
			reader = sObj.SearchObject.searcher.getIndexReader();

			Bits liveDocs = MultiFields.getLiveDocs(reader);
			if (reader == null) {
				throw new Exception("Can't open index. Maybe it is not Index!");
			} else if(docNo < 0 || reader.maxDoc() <= docNo) {
				throw new Exception("Attempt to access a invalied document!");
			} else if(liveDocs != null && !liveDocs.get(docNo)) { 
				isDeleted = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (sObj != null) iObj.release(sObj);
		}
		return isDeleted;
	}
	
	/**
	 * option is a bit mask and each set flag fills one field, so DOR_NUMBER_OF_DOCUMENTS |
	 * DOR_HAS_DELETIONS fills the name and those two values and leaves the rest at their defaults.
	 * Any exception, including one from acquiring, is logged as a warning and yields null, which
	 * listIndexBasicInfoDir uses to drop entries that are not indexes.
	 */
	public IN2IndexInfo getIndexBasicInfo(IndexPathInfo IndexPathObject, long option) {
		IN2IndexInfo				indexInfo	= null;
		DirectoryReader		reader		= null;

		indexInfo = new IN2IndexInfo();
		IndexObjectManager iObj = IndexObjectManager.getInstance();
		IN2SearcherAndTaxonomy sObj = null;
		try {
			sObj = iObj.acquire(IndexPathObject);
			reader = (DirectoryReader)sObj.SearchObject.searcher.getIndexReader();

			SimpleDateFormat dateformatter = new SimpleDateFormat ("yyyyMMdd_HHmmss");
			if(reader != null)
			{
				indexInfo.IndexName = IndexPathObject.getIndexName();
				if((option & IN2IndexInfo.DOR_INDEX_FULL_PATH) != 0) indexInfo.IndexPath = IndexPathObject.getIndexFullPath();
				if((option & IN2IndexInfo.DOR_INDEX_VERSION) != 0) indexInfo.IndexVersion = reader.getVersion();
				if((option & IN2IndexInfo.DOR_LAST_MODIFIED) != 0) indexInfo.LastModified = dateformatter.format(new Date(IndexPathObject.getLasModifiedTime()));
				if((option & IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS) != 0) indexInfo.NumberOfDocuments = reader.numDocs();
				if((option & IN2IndexInfo.DOR_NUMBER_OF_MAX_DOCUMENTS) != 0) indexInfo.NumberOfMaxDocument = reader.maxDoc();
				if((option & IN2IndexInfo.DOR_HAS_DELETIONS) != 0) indexInfo.HasDeletions = reader.hasDeletions();
				if((option & IN2IndexInfo.DOR_SIZE_OF_FILES) != 0) indexInfo.SizeOfFiles = IndexPathObject.indexSize();
				if((option & IN2IndexInfo.DOR_NUMBER_OF_FIELDS) != 0)      indexInfo.NumberOfFields = MultiFields.getMergedFieldInfos(reader).size();
			}
		} catch (Exception e) {
			LogUtil.Indexer.warn("{} is not Index", IndexPathObject.getIndexName());
			indexInfo = null;
		} finally {
			if (sObj != null) iObj.release(sObj);
		}
		
		return indexInfo;
	}

	/**
	 * 인덱스 기본 정보를 추출한다.
	 * @param szIndexBaseDir	Index가 존재하는 Base 디렉토리
	 * @param option	IN2INDEXINFO의 _INFO_USE_*_ 필드의 내용물들
	 * @return	인덱스 기본정보들이 포함된 ArrayList<IN2IndexInfo> 객체
	 * @throws Exception
	 */
	public ArrayList<IN2IndexInfo> listIndexBasicInfo(String	szIndexBaseDir, long option) throws Exception {
		ArrayList<IN2IndexInfo>	indexinfo	= new ArrayList<>();
		// Indexes under the given directory come first, then those under the extended base
		// directory, each group sorted by entry name.
		listIndexBasicInfoDir(szIndexBaseDir, option, indexinfo);
		listIndexBasicInfoDir(IN2DORProperties.m_szExtendIndexBaseDir, option, indexinfo);
		return indexinfo;
	}

	private void listIndexBasicInfoDir(String szIndexBaseDir, long option, ArrayList<IN2IndexInfo> infolist) throws Exception {
		if(szIndexBaseDir == null) return;
		File		indexDir  = new File(szIndexBaseDir);
		File[]		lstidx    = indexDir.listFiles();
		// listFiles gives null when the path is not a readable directory; such a base, like a null
		// one, adds nothing.
		if ( lstidx == null ) return;
		TreeMap<String,IndexPathInfo> SortList = new TreeMap<String,IndexPathInfo> ();

		for (int j = 0; j < lstidx.length; j++) {
			// Entries that getPathObject rejects are skipped; the TreeMap orders the rest by file
			// name before any index is opened.
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(lstidx[j], false);
			if ( IndexPathObject != null ) {
				SortList.put ( lstidx[j].getName(), IndexPathObject );
			}
		}
		for ( IndexPathInfo idxinfo : SortList.values() ) {
			IN2IndexInfo info = getIndexBasicInfo(idxinfo, option);
			if(info != null) {
				infolist.add(info);
			}
		}
	}

	/**
	 * Carries, as its decimal message, the document number the caller should try next.
	 */
	public static final class NextDocNumException extends Exception {
		public NextDocNumException() {
		}

		public NextDocNumException(String Message) {
			super(Message);
		}
	}	
	
}

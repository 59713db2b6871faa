/*
 * Reads one stored document from an index by its number and copies that number, the document boost
 * and its fields into an IN2DocumentInfo. Each call opens a fresh reader and closes it in finally.
 * For a deleted number it throws an exception whose message is the next live number, or maxDoc
 * when none follows, so callers can resume scanning from there.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.util.StrUtil;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;

public class DocumentOfIndex
{	
	//-------------------------------------------------------
	// major methods
	//-------------------------------------------------------
	/**
	 * 문서 번호를 이용하여 문서를 읽어 온다.
	 * 삭제된 문서이면 다음 유효 문서 번호를 메시지로 하는 예외를 던진다.
	 * 
	 *    <문서번호, 해당 문서>
	 * 
	 * @param document_no
	 * @exception Exception 질의 수행시 오류 발생
	 * @return docinfo ==> 해당 문서
	 * */
	public IN2DocumentInfo getDocumentofIndex(IndexPathInfo IndexPathObject, int document_no, String [] returnField) throws Exception
	{
		IndexReader reader = null;
		IN2DocumentInfo docInfo = new IN2DocumentInfo();

		if (! IndexPathObject.isIN2Index())
			throw new Exception("Index is not exist!");	
		
		try
		{
			Document doc = null;
			reader = IndexReader.open(IndexPathObject.getDirectory());
			if (reader == null)
				throw new Exception("Can't open index. Maybe it is not Index!");	
			
			// 문서를 return
			if ((document_no < 0) || (reader.maxDoc() <= document_no))
				throw new Exception("Attempt to access a invalied document!");					
			
			// With maxDoc 10 and documents 4 and 5 deleted, asking for 4 throws "6". If 4 through
			// 9 are all deleted, it throws "10".
			if (reader.isDeleted(document_no))
			{
				int i;
				for (i=document_no+1; i<reader.maxDoc(); i++)
					if (! reader.isDeleted(i))
						break;
				throw new Exception( String.valueOf(i) );
			}
			else
			{
				// A null document leaves docInfo without a number or fields.
				if ( (doc=reader.document(document_no)) != null )
				{
					docInfo.setDocNo(document_no);
                    docInfo.setBoost(doc.getBoost());
					getDocument(docInfo,doc,returnField);
				}
			}
		}
		catch(Exception e){
			throw e;	
		}
		finally{
			try{
				reader.close();
			}catch(Exception e){
				throw e;	
			}
		}
		return docInfo;
	}

	//-------------------------------------------------------
	// util methods
	//-------------------------------------------------------	
	/**
	 * 문서의 필드 정보를 ResultInfo에 담는다.
	 * 
	 *  @param  idxFields – 읽어 올 필드명 (비어 있으면 모든 필드)
	 * */		
	private void getDocument(IN2DocumentInfo ResultInfo,Document doc,String[] idxFields)
	{
		Fieldable oField = null;
		// A non-empty list limits output to those names, in list order, including every value of a
		// multi-valued field; names absent from the document add nothing. A null or empty list
		// returns all stored fields in document order.
		if (idxFields != null && idxFields.length > 0)
		{
			for (int i=0; i<idxFields.length; i++)
			{
				Field[] oFields = doc.getFields(idxFields[i]);
				if(oFields != null)
				{
					for (int j = 0; j < oFields.length; j++)
					{
						oField = oFields[j];
						String m_szFieldName = oField.name();
						String m_szFieldValue;
						// The text value is used first, then binary data converted by StrUtil,
						// then an empty string, so every field yields a value.
						if(oField.stringValue() != null)
							m_szFieldValue = oField.stringValue();
						else
						{
							byte[] bData;
							if((bData = oField.getBinaryValue()) != null)
								m_szFieldValue = StrUtil.ConvertByteToString(
										bData, 0, bData.length);
							else
								m_szFieldValue = "";
						}
						
						ResultInfo.setFieldInfo(m_szFieldName,m_szFieldValue,oField.isIndexed(),oField.isTokenized(),oField.isStored(),oField.getBoost());
					}
				}
					
			}
		}
		else
		{
			List<Fieldable> fields = doc.getFields();
			for(int i = 0; i < fields.size(); i++)
			{
				oField = fields.get(i);
				String m_szFieldName = oField.name();
				String m_szFieldValue;
				if(oField.stringValue() != null)
					m_szFieldValue = oField.stringValue();
				else
				{
					byte[] bData;
					if((bData = oField.getBinaryValue()) != null)
						m_szFieldValue = StrUtil.ConvertByteToString(
								bData, 0, bData.length);
					else
						m_szFieldValue = "";
				}
				
				ResultInfo.setFieldInfo(m_szFieldName,m_szFieldValue,oField.isIndexed(),oField.isTokenized(),oField.isStored(),oField.getBoost());
			}
		}

	}
}

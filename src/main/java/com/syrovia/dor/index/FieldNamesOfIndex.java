/*
 * Collects an index's field names from a fresh reader: only indexed fields when WhichField is
 * "INDEXED" in any letter case, otherwise all fields. Empty names are skipped. The reader is
 * closed in finally whether or not collection succeeds.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.indexObject.IndexPathInfo;

import java.util.Vector;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;

public class FieldNamesOfIndex
{		
	//-------------------------------------------------------
	// major methods
	//-------------------------------------------------------		
	/**
	 * Index Field Name을 읽어 온다.
	 * 
	 *  @param 	WhichField : All, Indexed
	 *  @exception Exception 질의 수행시 오류 발생
	 *  @return vt : <Index Field Name 값>
	 * */
	public Vector<String> getFieldNamesOfIndex(IndexPathInfo IndexPathObject,String WhichField) throws Exception
	{
		
		IndexReader reader = null;
		Vector<String> vt = null;
		
		// Any other value, such as "All", lists every field.
		boolean bIndexed = WhichField.equalsIgnoreCase("INDEXED");
		
		if (! IndexPathObject.isIN2Index())
			throw new Exception("Index is not exist!");	
		
		try
		{
			reader = IndexReader.open(IndexPathObject.getDirectory());
			if (reader == null)
				throw new Exception("Can't open index. Maybe it is not Index!");
			
			Object [] oFfields = null;			
			
			Vector<String> names = new Vector<String>();
			// Field infos are merged across all segments, so each name is seen once.
			for (FieldInfo fi : MultiFields.getMergedFieldInfos(reader))
				if (!bIndexed || fi.isIndexed()) names.add(fi.name);
			oFfields = names.toArray();
			
			vt = new Vector<String>();
			vt.clear();
	
			for (int i=0; i<oFfields.length; i++)
			{
				// Field name이 empty가 아니면 add
				if (!oFfields[i].toString().equals(""))
					vt.add(oFfields[i].toString());
			}
		}
		catch(Exception e){
			throw e;	
		}
		finally{
			try{
				if (reader != null)
					reader.close();
			}catch(Exception e){
				throw e;	
			}
		}
		return vt;
	}
}

/*
 * Packs all string fields into one byte array and adds it as a single "__store" field to a
 * document supplied beforehand; binary fields are not written.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.indexObject.StoreFieldHelper;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class StoreDocumentOneField extends StoredDocument {

	private Document orgdoc;

	public StoreDocumentOneField(String IndexName) {
		super(IndexName);
	}

	public void setOrgDocument(Document doc) {
		orgdoc = doc;
	}

	@Override
	public void Write() throws Exception {

		byte[] buf = StoreFieldHelper.getByteStreamFromFields(this.FieldValueMap);
		Field fld = new Field("__store", buf);
		// setOrgDocument must be called before Write, since orgdoc is otherwise null here.
		orgdoc.add(fld);

	}

}

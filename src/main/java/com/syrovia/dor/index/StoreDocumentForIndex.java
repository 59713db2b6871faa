/*
 * Turns the collected stored fields into a Lucene document and adds it to the index whose path is
 * registered under the prefixed index name. String fields become stored, unindexed fields, binary
 * fields become stored slices of the shared byte buffer, and the uid is added as an indexed but
 * unstored long field so it can be matched but not read back.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;

import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;

/*
 * 색인 시 저장되어야 할 필드를 Lucene 색인객체 생성기에서 사용할 수 있도록 취하는 객체
 */
public class StoreDocumentForIndex extends StoredDocument {

	/**
	 * Keeps the stored-field index apart from the index's own name, for example index "news" is
	 * looked up as "__fld__news".
	 */
	private String IndexPreFix = "__fld__";

	public StoreDocumentForIndex(String IndexName) {
		super(IndexName);
	}

	/*
	 * Lucene 색인 생성을 위해 Field를 Document에 추가
	 */
	private void makeDocument(Document doc) {

		Iterator<String> it = this.FieldValueMap.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			String value = this.FieldValueMap.get(name);
			Field fld = new Field(name, value, Field.Store.YES,
					Field.Index.NO);
			doc.add(fld);
		}

		it = this.BinaryValueMap.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			Integer[] offset = this.BinaryValueMap.get(name);
			// Each entry holds {start, length} into the shared buffer, so only that slice is
			// stored rather than the whole array.
			Field fld = new Field(name, binarys, offset[0].intValue(),
					offset[1].intValue());
			doc.add(fld);
		}

		LongField uid = new LongField(getKeyField(), getuid(), Field.Store.NO);
		doc.add(uid);
	}

	public void Write() throws Exception {
		IndexPathInfo IndexPathObject = IndexPathManager
				.getPathObject(new StringBuilder().append(IndexPreFix).append(
						IndexName).toString());
		Document doc = new Document();

		makeDocument(doc);

		IndexObjectManager.getInstance().addDocument(IndexPathObject, null, doc, null);

	}
}

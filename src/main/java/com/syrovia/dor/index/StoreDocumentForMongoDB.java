/*
 * Writes the stored fields to MongoDB by handing the index name, key field, uid, both field maps
 * and the shared byte buffer to the wrapper.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.util.MongoDbWrapper;

/*
 * 색인 시 저장 필드를 mongodb에 기록한다
 */
public class StoreDocumentForMongoDB extends StoredDocument {
	public StoreDocumentForMongoDB(String IndexName) {
		super(IndexName);
	}

	@Override
	public void Write() throws Exception {
		MongoDbWrapper.getInstance().addDocument(this.IndexName, getKeyField(),
				uid, FieldValueMap, BinaryValueMap, binarys);
	}

}

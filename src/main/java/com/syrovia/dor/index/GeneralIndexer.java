package com.syrovia.dor.index;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteHandler;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;

import java.util.List;

import org.apache.lucene.index.Term;

/**
 * Runs a queued (offline or cloned) index or delete request against the index.
 */
public class GeneralIndexer {

	public void index(ObjectForIndex obj) throws Exception {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(obj.getIndexName(), true);
		List<Term> keys = obj.getUpdateQueryTerm();
		IndexObjectManager.getInstance().addDocument(IndexPathObject,
				(keys == null || keys.isEmpty()) ? null : keys.get(0), obj.getDocumentObject(), null);
		if (obj.getCloseAtOnce())
			IndexObjectManager.getInstance().commit(IndexPathObject);
	}

	public void delete(ObjectForDelete obj) throws Exception {
		NullDataSet out = new NullDataSet();
		new GeneralDeleteHandler().doExecute(0, obj.getDeleteInfo(), out);
		if (!out.isOK())
			throw new Exception(out.getErorrMessage());
	}

	/** Lucene 4 keeps the norms of a written document as they are: its boost can not be changed. */
	public static void updateboost(ObjectForUpdateBoost obj) throws Exception {
		throw new UnsupportedOperationException("document boost can not be changed in a Lucene 4 index: " + obj.getIndexName());
	}
}

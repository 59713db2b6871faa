/*
 * Sets a numeric field on documents that are already indexed, and skips indexes that are not IN2
 * indexes. innerUpdate takes uids and values directly, finds each document by its _id term and
 * writes a NumericDocValuesField update. doUpdate resolves query-based requests to the first
 * matching document and its stored _id, and stores the encoded value in the DocIdMapper container
 * for the field. It writes the doc-values update only for entries the container accepted, then
 * sends those uids and their original values to each server in ShareIndexSearcherList. Both
 * methods acquire a searcher from IndexObjectManager and release it in finally.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateDataSetInput;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.DocIdMapper.DocIdMapper;
import com.syrovia.dor.util.DocIdMapper.FieldValueContainer;
import com.syrovia.dor.util.DocIdMapper.NumericFieldValue;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.StrUtil;

import java.util.ArrayList;

import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IN2SearcherAndTaxonomy;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.NumericUtils;

public class FixFieldUpdate {
	/**
	 * One resolved update. The value is parsed once into encoded bytes for the container and into
	 * a Number for the doc-values update.
	 */
	protected class CoreInfo {
		private long gid;
		private int docid;

		private byte[] bval;
		private int ValueType;
		private Number TypedValue;
		private String OrgValue;
		/**
		 * Records whether the container accepted the value. doUpdate forwards only entries marked
		 * true.
		 */
		private boolean setOK = false;
		public CoreInfo(long gid,int docid,String value,String Type) {
			this.gid = gid;
			this.docid = docid;
			this.OrgValue = value;
			covertValue(Type,value);
		}
		public long getGID() {
			return this.gid;
		}
		public int getDOCID() {
			return this.docid;
		}
		public byte[] getValue() {
			return this.bval;
		}
		public String getOrgValue() {
			return this.OrgValue;
		}
		public int getType() {
			return this.ValueType;
		}
		public Number getTypedValue() {
			return this.TypedValue;
		}
		public void setOK(boolean flag) {
			this.setOK = flag;
		}
		public boolean getOK() {
			return setOK;
		}
		/**
		 * The type match is exact and case-sensitive. Any type other than INT, SHORT or LONG
		 * leaves bval and TypedValue null. An unparsable or out-of-range value throws
		 * NumberFormatException from the constructor; for example, SHORT with "70000" throws.
		 */
		private void covertValue(String Type,String value) {
			if (Type.equals("INT")) {
				// Encodes INT into 4 bytes, SHORT into 2 and LONG into 8, each at offset 0.
				bval = new byte[4];
				int v = Integer.parseInt(value);
				StrUtil.encodeInt(v,bval,0);
				ValueType = NumericFieldValue.TYPE_INT;
				TypedValue = v;
			}
			else if (Type.equals("SHORT")) {
				bval = new byte[2];
				short v = Short.parseShort(value);
				StrUtil.encodeShort(v,bval,0);
				ValueType = NumericFieldValue.TYPE_SHORT;
				TypedValue = v;
			}			
			else if (Type.equals("LONG")) {
				bval = new byte[8];
				long v = Long.parseLong(value);
				StrUtil.encodeLong(v,bval,0);
				ValueType = NumericFieldValue.TYPE_LONG;
				TypedValue = v;
			}
		}
	}
	
	/**
	 * docs[i] is paired with values[i], so values must be at least as long as docs. Uids with no
	 * matching document are skipped without notice.
	 */
	public void innerUpdate(String indexpath,String field,String type, long[] docs,String[] values) throws Exception
	{
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexpath);
		if (!IndexPathObject.isIN2Index()) {
			return;
		}
		IndexSearcher searcher = null;
		IN2SearcherAndTaxonomy sobj = null;
		try {
			sobj = IndexObjectManager.getInstance().acquire(IndexPathObject);
			searcher = sobj.SearchObject.searcher;
			IndexReader reader = searcher.getIndexReader();
			for ( int i = 0 ; i < docs.length;i++) {
				// _id is indexed as the decimal text of the uid, so the lookup term is written the
				// same way.
				TermQuery query = new TermQuery(new Term("_id",Long.toString(docs[i])));
				// Only the first hit is used.
				TopDocs tfld = searcher.search(query,1);
				if ( tfld != null && tfld.totalHits > 0 ) {
					int docid = tfld.scoreDocs[0].doc;
					CoreInfo ci = new CoreInfo(docs[i],docid,values[i],type);
					// The update term matches the lookup term. NumericDocValuesField takes a long,
					// so INT and SHORT values are widened.
					IndexObjectManager.getInstance().updateField(IndexPathObject, new Term("_id", Long.toString(ci.getGID())), new NumericDocValuesField(field, ci.getTypedValue().longValue()));
				}
			}
		}
		catch (OutOfMemoryError oome ) {
			throw oome;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// Runs on every exit path, including exceptions.
			IndexObjectManager.getInstance().release(sobj);
		}
	}
	
	
	public void doUpdate(ObjectForFixFieldUpdate UpdateObject) throws Exception
	{	
		FixFieldUpdateDataSetInput params = UpdateObject.getUpdateInfo();

		ArrayList<FixFieldUpdateDataSetInput.iCls_UpdateQuery> updateInfoObj = params.getFixField();
		String indexName = params.getIndex();
		String fldType = params.getFieldType();
		String fldName = params.getFieldName();
		
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexName);
		
		if ( !IndexPathObject.isIN2Index() ) return;
			
		ArrayList<CoreInfo> coreList = new ArrayList<CoreInfo>(updateInfoObj.size());
		IndexSearcher searcher = null;
		IN2SearcherAndTaxonomy sobj = null;
		try {
			sobj = IndexObjectManager.getInstance().acquire(IndexPathObject);
			searcher = sobj.SearchObject.searcher;
			IndexReader reader = searcher.getIndexReader();
			FieldValueContainer fc = DocIdMapper.getContainer(IndexPathObject.getIndexName(),fldName,"doUpdate");
			// With no container for this field the method returns without changing anything, and
			// finally still releases the searcher.
			if ( fc == null ) {
				return;
			}
			for ( int i = 0 ; i < updateInfoObj.size();i++) {
				FixFieldUpdateDataSetInput.iCls_UpdateQuery list = updateInfoObj.get(i);
				ArrayList<FixFieldUpdateDataSetInput.iCls_UpdateQuery.QueryList> q = list.getQueryString();
				String fldValue = list.getFieldValue();
				// A request with no query terms is skipped.
				if ( q.size() == 0 ) continue;
				Query CompleteQuery = null;
				// A single term is used as a TermQuery as it stands. Several terms are all made
				// MUST, so a document must match every name and value pair.
				TermQuery tq = new TermQuery(new Term(q.get(0).getQueryfldName(),q.get(0).getQueryfldValue()));
				CompleteQuery = tq;
				if ( q.size() > 1) {
					BooleanQuery bq = new BooleanQuery();
					bq.add(tq,BooleanClause.Occur.MUST);
					for ( int j = 1 ; j < q.size(); j++) {
						tq = new TermQuery(new Term(q.get(j).getQueryfldName(),q.get(j).getQueryfldValue()));
						bq.add(tq,BooleanClause.Occur.MUST);
					}
					CompleteQuery = bq;
				}
				TopDocs tfld = searcher.search(CompleteQuery,1);
				if ( tfld != null && tfld.totalHits > 0 ) {
					int docid = tfld.scoreDocs[0].doc;
					// The uid comes from the stored _id field parsed as a long, so matched
					// documents must store _id.
					long _id = Long.parseLong(searcher.doc(docid).get("_id"));
					coreList.add(new CoreInfo(_id,docid,fldValue,fldType));
				}
			}
			int OkCount = 0;
			// The container is updated first, and the index gets the doc-values update only when
			// setValue returned true.
			for ( int i = 0 ; i < coreList.size();i++) {
				CoreInfo ci = coreList.get(i);
				boolean flag = fc.setValue(ci.getGID(), ci.getValue(),ci.getType());
				ci.setOK(flag);
				if ( flag ) {
					OkCount++;
					IndexObjectManager.getInstance().updateField(IndexPathObject, new Term("_id", Long.toString(ci.getGID())), new NumericDocValuesField(fldName, ci.getTypedValue().longValue()));
				}
			}
			if ( IN2DORProperties.ShareIndexSearcherList.size() > 0 ) {
				// The arrays are sized to OkCount so they hold only accepted entries, in request
				// order.
				long[] gids = new long[OkCount];
				String[] values = new String[OkCount];
				int idx = 0;
				for ( int i = 0 ; i < coreList.size();i++) {
					if ( coreList.get(i).getOK() ) {
						gids[idx] = coreList.get(i).getGID();
						values[idx] = coreList.get(i).getOrgValue();
						idx++;
					}
				}
				ArrayList<String> serverList = IN2DORProperties.ShareIndexSearcherList;
				for ( int i = 0 ; i < serverList.size() ; i++) {
					// Each entry is split at the colon into host and port, and the port is parsed
					// as an int.
					String[] sp = serverList.get(i).split("\\:");
					IN2StdCommander commander = new IN2StdCommander();
					commander.setServer(sp[0], Integer.parseInt(sp[1]) );
					commander.newQuery();
					// Sends the original string values with the field type, not the encoded bytes.
					commander.updateSortField(indexName,fldName, fldType, gids, values);
				}
			}
		}
		catch (OutOfMemoryError oome ) {
			throw oome;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			IndexObjectManager.getInstance().release(sobj);
		}
	}
}

package com.syrovia.dor.index;

import com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput;
import com.syrovia.dor.indexObject.IndexLockException;
import com.syrovia.nrpc.gson.GsonTools;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.lucene.index.Term;

/**
 * Queued index request, stored in files with the .queue suffix. It carries the document, payload,
 * update terms and uid. Lucene documents and terms are not Serializable, so a stored copy carries
 * the request they were built from and builds them again when it is read back.
 */
public class ObjectForIndex extends OfflineDataObject {
	public static final String SUFFUX = ".queue";
	private String m_indexPath = null;
	private transient org.apache.lucene.document.Document m_document = null;
	private transient List<org.apache.lucene.index.Term> UpdateQueryTerm = null;
	private boolean CloseAtOnce = false;
	/** The request as JSON, the form the clone queue stores requests in. */
	private String m_request = null;
	
	private Hashtable<String,String> PayLoadInfo = new Hashtable<String,String>();	
	/**
	 * Stays null until setUID is called or a loaded object supplies it.
	 */
	private Long _uid_ = null;
	
	public Long getUID() {
		return this._uid_;
	}
	
	public void setUID(long uid) {
		this._uid_ = uid;
	}
	
	@Override
	public String getIndexName() {
		return m_indexPath;
	} 
	
	public void setIndexName(String IndexName) {
		m_indexPath = IndexName;
	}
	
	public boolean getCloseAtOnce() {
        return CloseAtOnce;
    }
    public void setCloseAtOnce(boolean closeAtOnce) {
        CloseAtOnce = closeAtOnce;
    }
	public org.apache.lucene.document.Document getDocumentObject() {
		return this.m_document;
	}
	
	public Hashtable<String,String> getPayLoadInfo() {
		return this.PayLoadInfo;
	}
	
	public void addUpdateQueryTerm(Term UpdateTerm)
	{
		// The list is created on first use, so getUpdateQueryTerm returns null when no term was
		// added.
		if ( UpdateQueryTerm == null ) {
			UpdateQueryTerm = new ArrayList<org.apache.lucene.index.Term>();
		}
		this.UpdateQueryTerm.add(UpdateTerm);
	}
	
	public List<org.apache.lucene.index.Term> getUpdateQueryTerm() 
	{
		return this.UpdateQueryTerm; 
	}
	
	public void setDocumentObject(org.apache.lucene.document.Document document,
			Hashtable<String, String> PayLoadInfo) 
	{
		m_document = document;
		// Payload entries are merged into the existing table, not substituted for it. A null
		// argument leaves the table unchanged.
		if ( PayLoadInfo != null ) this.PayLoadInfo.putAll(PayLoadInfo);
	}
	
	public void setRequest(GeneralIndexDataSetInput request) {
		m_request = GsonTools.toJson(request);
	}
	
	/**
	 * Builds the document and update term again from the stored request, as GeneralIndexWorker
	 * builds them. The request's own sources are emptied by the analysis, so it must carry the
	 * analysed sources in AnalyzedSource.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		if ( m_request == null ) return;
		GeneralIndexDataSetInput request = GsonTools.fromJson(m_request, GeneralIndexDataSetInput.class);
		MakeDocumentObject createDocument = new MakeDocumentObject(request.AnalyzedSource != null ? request.AnalyzedSource : new PreAnalysisDocument().PreAnalysis(request));
		createDocument.createDocument(request);
		m_document = createDocument.getDocument();
		if (request.getUpdateQuery() != null) addUpdateQueryTerm(new Term(request.getUpdateQuery().getName(), request.getUpdateQuery().getValue()));
	}

	private void LoadInfo(OfflineDataObject Obj) throws Exception
	{
		 if ( Obj != null && Obj instanceof ObjectForIndex ) {
			 ObjectForIndex Tobj = (ObjectForIndex)Obj;
			 this.m_document = Tobj.getDocumentObject();
			 // Payload is merged while every other field is replaced by the loaded object's value.
			 this.PayLoadInfo.putAll(Tobj.getPayLoadInfo());
			 this.m_indexPath = Tobj.getIndexName();
			 this.CloseAtOnce = Tobj.getCloseAtOnce();
			 this.UpdateQueryTerm = Tobj.getUpdateQueryTerm();
			 this._uid_ = Tobj.getUID();
			 this.m_request = Tobj.m_request;
		 }
	}
	
	@Override
	public void JustLoadDataFromFile(File file) throws Exception 
	{
		OfflineDataObject Obj = getObjectFromFile(file);
		LoadInfo(Obj);
	}
	
	@Override
	public void Excute() throws Exception 
	{
		com.syrovia.dor.index.GeneralIndexer indexer = new com.syrovia.dor.index.GeneralIndexer();
		indexer.index(this);
	}

	/**
	 * On IndexLockException the file is kept for a later retry. Any other failure deletes the file
	 * before rethrowing.
	 */
	@Override
	public void ExcuteLoadFromFileAndDelete(File file) throws Exception 
	{
		JustLoadDataFromFile(file);
		try {
			Excute();
			deleteDocumentFile(file);
		}
		catch (IndexLockException le) {
			throw le;
		}
		catch (Exception e) {
			deleteDocumentFile(file);
			throw e;
		}
	}
	
	@Override
	public void Clear() 
	{
		// Index name, uid and CloseAtOnce are kept after clearing.
		m_document = null;
		UpdateQueryTerm = null;
		m_request = null;
		PayLoadInfo.clear();
	}
}

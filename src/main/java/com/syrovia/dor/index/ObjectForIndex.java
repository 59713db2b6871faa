package com.syrovia.dor.index;

import com.syrovia.dor.indexObject.IndexLockException;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.lucene.index.Term;

/**
 * Queued index request, stored in files with the .queue suffix. It carries the document, payload,
 * update terms and uid.
 */
public class ObjectForIndex extends OfflineDataObject {
	public static final String SUFFUX = ".queue";
	private String m_indexPath = null;
	private org.apache.lucene.document.Document m_document = null;
	private List<org.apache.lucene.index.Term> UpdateQueryTerm = null;
	private boolean CloseAtOnce = false;
	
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
		PayLoadInfo.clear();
	}
}

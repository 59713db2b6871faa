/*
 * Fetches a batch of documents on its own thread and copies each non-null result into the caller's
 * array at the same position. An IOException from the fetch is stored instead of thrown, so the
 * caller reads it with getIOException once the thread has finished.
 */
package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.FieldSelector;

class MultiGetDocThread extends Thread {
	private Searchable searchable;
	private int[] docNums;
	private FieldSelector fieldSelector;
	private IOException ioe;
	private Document[] docs;
	
	public MultiGetDocThread(
								Searchable searchable
								, int[] docNums
								, FieldSelector fieldSelector
								, Document[]docs
								,String ThreadName
								)
	{
		super(ThreadName);
		this.searchable = searchable;
		this.docNums = docNums;
		this.fieldSelector = fieldSelector;
		this.docs=docs;
	}
	public void run()
	{
		try
		{
			Document[] tdocs=searchable.doc(docNums, fieldSelector);
			for(int i=0;i<tdocs.length;i++)
			{
				// A null result leaves the caller's existing entry untouched; docs must be at
				// least as long as the returned array.
				if(tdocs[i] != null)docs[i]=tdocs[i];
			}
		}catch (IOException e) 
		{
			this.ioe = e;
		}
	}
	public IOException getIOException()
	{
		return this.ioe;
	}
}

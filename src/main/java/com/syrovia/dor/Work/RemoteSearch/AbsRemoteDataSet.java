/*
 * Base for remote search inputs, adding a UID value; close releases nothing.
 */
package com.syrovia.dor.Work.RemoteSearch;

import com.syrovia.WorkDefine.WorkDataSet;

public class AbsRemoteDataSet extends WorkDataSet{
	private long UID;
	
	public void setUID(long UID) { this.UID = UID; }
	public long getUID() { return UID; }
	
	@Override
	public void close() {		
	}
}

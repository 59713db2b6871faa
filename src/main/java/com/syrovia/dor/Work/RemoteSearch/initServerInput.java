/*
 * A request tagged "initserver" that carries index names. Calling it with no arguments gives an
 * empty array, not null.
 */
package com.syrovia.dor.Work.RemoteSearch;

public class initServerInput extends AbsRemoteDataSet {

	public initServerInput(String... IndexName) {
		this.IndexName = IndexName;
		this.FunctionName = "initserver";
	}
	
	public String[] IndexName;
}

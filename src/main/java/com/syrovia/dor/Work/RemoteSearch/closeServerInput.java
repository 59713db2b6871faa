/*
 * A request with no payload that is tagged "closeserver".
 */
package com.syrovia.dor.Work.RemoteSearch;

public class closeServerInput extends AbsRemoteDataSet {

	public closeServerInput() {
		this.FunctionName = "closeserver";
	}
}

/*
 * GeneralIndex's JSON generator only passes the input and output data sets to its parent. Every
 * parse method here ignores its text, and every build method, including buildDefaultReturn,
 * returns null, so this class produces no JSON.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.JsonDataGenerator;
import com.syrovia.WorkDefine.WorkDataSet;

public class GeneralIndexDataGeneratorJson extends JsonDataGenerator {

	public GeneralIndexDataGeneratorJson(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
	}
	
	@Override
	public void client_parse(String Contents) throws Exception {}

	@Override
	public String client_build() throws Exception {return null;}
	
	@Override
	public void server_parse(String Contents) throws Exception {}

	@Override
	public String server_build() throws Exception {return null;}
	
	@Override
	public String buildDefaultReturn() {return null;}
	
	@Override
	public void parseDefaultReturn(String Content) throws Exception {}
}

/*
 * Converts between text and an input and output WorkDataSet pair, choosing the server or client
 * variant of each build and parse by DefineSide. DefineSide starts as CASE_CLIENT until defineCase
 * changes it. Subclasses supply the text formats; byte input is handed to the input set.
 */
package com.syrovia.WorkDefine;

public abstract class DataGenerator {
	public final static int CASE_SERVER = 1;
	public final static int CASE_CLIENT = 2;
	protected int DefineSide = CASE_CLIENT;
	
	protected WorkDataSet InputData = null;
	protected WorkDataSet OutputData = null;
	
	public void defineCase(int Side) {DefineSide = Side;}
	
	public DataGenerator(WorkDataSet InputData, WorkDataSet OutputData) {
		this.InputData = InputData;
		this.OutputData = OutputData;
	}

	public abstract void init() throws Exception;
	public abstract void server_parse(String Contents) throws Exception;
	public abstract String client_build() throws Exception;
	public abstract String server_build() throws Exception;
	public abstract void client_parse(String Contents) throws Exception;
	public String build() throws Exception {
		if (DefineSide == CASE_SERVER)
			return server_build();
		else
			return client_build();
	}
	
	/**
	 * init runs before every string parse, so generator state is reset each time; the byte
	 * overload skips init.
	 */
	public void parse(String Contents) throws Exception {
		init();
		if (DefineSide == CASE_SERVER)
			server_parse(Contents);
		else
			client_parse(Contents);
	}
	
	public void parse(byte[] rawdata) {
		if (DefineSide == CASE_SERVER)
			server_parse(rawdata);
		else
			client_parse(rawdata);
	}
	
	
	/**
	 * Both byte-parse sides hand the bytes to InputData, so DefineSide makes no difference for
	 * byte input here.
	 */
	public void server_parse(byte[] rawdata) {
		InputData.ParseLawData(rawdata);
	}
	
	public void client_parse(byte[] rawdata) {
		InputData.ParseLawData(rawdata);
	}
	
	/**
	 * Both static helpers are constant here: false and null.
	 */
	public static boolean parseReturnFlag(String Contents) {return false;}
	public abstract String buildDefaultReturn();
	public abstract void parseDefaultReturn(String Contents) throws Exception;
	public static String parseFunctionName(String Contents) {return null;}
	public abstract void close();
}

/*
 * Base for JSON message generators: it holds one JSONObject that init creates lazily and close
 * clears and drops, so init must run again after close. Its default-return and function-name
 * methods return null or do nothing. getDefalutGenerator hands out a private subclass whose build
 * and parse methods are likewise empty.
 */
package com.syrovia.WorkDefine;

import net.sf.json.JSONObject;

public abstract class JsonDataGenerator extends DataGenerator
{
	public JsonDataGenerator(WorkDataSet InputData,WorkDataSet OutputData)
	{
		super(InputData,OutputData);
	}
	
	/**
	 * Stays null until init, and returns to null after close.
	 */
	protected JSONObject jsonObj = null;
	
	public void close()
	{
		if( jsonObj != null )
		{
			jsonObj.clear();
			jsonObj = null;
		}	
	}
	public void init() throws Exception
	{
		if( jsonObj == null )
			jsonObj = new JSONObject();
	}
	public String buildDefaultReturn()
	{
		return null;
	}

	public void parseDefaultReturn(String Content) throws Exception
	{
		
	}
	
	public static String parseFunctionName(String Contents)
	{
		return null;
	}
	
	/**
	 * The returned generator builds null strings and ignores any content it is asked to parse.
	 */
	public static DataGenerator getDefalutGenerator(WorkDataSet InputData,WorkDataSet OutputData)
	{
		return new DefaultJsonGenerator(InputData,OutputData);
	}
	
	private static class DefaultJsonGenerator extends JsonDataGenerator
	{
		public DefaultJsonGenerator(WorkDataSet InputData,WorkDataSet OutputData)
		{
			super(InputData,OutputData);
		}
		@SuppressWarnings("deprecation")
		public String client_build() throws Exception
		{
			return null;
		}
		public void client_parse(String Contents)throws Exception
		{
			
		}
		public String server_build()throws Exception
		{
			return null;
		}
		public void server_parse(String Contents)throws Exception
		{
			
		}
	}

}

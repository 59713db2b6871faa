/*
 * Sends each text to a classification web service through HBCWebClient and can print the text and
 * the resulting category path with its weight. LoadProperties sets the server and model, and open
 * builds the client, which process needs; close does nothing.
 */
package com.syrovia.dor.profiler.indexer;

import com.syrovia.dor.profiler.ProfileLogger;
import com.syrovia.hbc.common.ClassificationFeature;
import com.syrovia.hbc.common.api.HBCWebClient;
import com.syrovia.hbc.common.xml.web.HBCOnlineClassificationResponse;

import java.util.List;
import java.util.Properties;

class IN2HBCAnalyzer extends BaseProfiler 
{
	private HBCWebClient m_oAnalyzer = null;

	/**
	 * LoadProperties overwrites these with its own defaults, so the port becomes 10016, not 19801,
	 * when the key is absent.
	 */
	private	String m_serverIP	= "127.0.0.1";
	private int	   m_serverPort	= 19801;
	private String m_modelName	= "";
	
	private boolean m_bPrintSource = false;
	private boolean m_bPrintResult = false;
	  
	@Override
	public void LoadProperties(Properties oProperties) throws Exception 
	{
   		m_serverIP	= getPropertyTrim(oProperties, "IN2HBCANALYZER.SERVER.IP", "127.0.0.1");
		m_serverPort= Integer.parseInt(getPropertyTrim(oProperties, "IN2HBCANALYZER.SERVER.PORT", "10016"));
		m_modelName	= getPropertyTrim(oProperties, "IN2HBCANALYZER.MODEL.NAME", "KORNews0309");	
		m_bPrintSource = Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2HBCANALYZER.PRINT.SOURCE", "false"));
		m_bPrintResult = Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2HBCANALYZER.PRINT.RESULT", "false"));
	}

	@Override
	public void printStartLog(ProfileLogger oLogger)
	{
		oLogger.writeLog("Server IP                 : " + this.m_serverIP );
		oLogger.writeLog("Server Port               : " + this.m_serverPort );
		oLogger.writeLog("");	
		oLogger.writeLog("MODEL.NAME                : " + this.m_modelName );
	}	
	
	@Override
	public void open() throws Exception 
	{
		// process dereferences this client, so open must be called first or process throws
		// NullPointerException.
		m_oAnalyzer = new HBCWebClient (m_serverIP, m_serverPort);
	}

	@Override
	public void close() throws Exception 
	{
	}
	
	@Override
	public boolean process(String text) throws Exception 
	{
        String Category = "";
        String catName="";
        // Stays 0.0 unless the service returns at least one entry.
        Double catWeight=0.0;

        String modelname = m_modelName;
        // The classification is only printed. process returns true whether or not a result
        // arrives, and exceptions from the client propagate.
        HBCOnlineClassificationResponse resultRes = m_oAnalyzer.onlineClassifyText(modelname, text);
        if ( resultRes != null )
        {
        	List<ClassificationFeature> result = resultRes.getClassificationResult();
        	if ( result != null )
        	{
        		// Category joins the entry names with '>' and catWeight holds the last entry's weight. A null
        		// or empty result leaves an empty category with weight 0.0.
        		for(int i=0; i<result.size(); i++)                
        		{
        			if(Category.length()<=0)
        				Category = result.get(i).getName();
        			else
        				Category += ">" + result.get(i).getName();

        			catWeight = result.get(i).getWeight();
        		}            
        	}
        }

		
    	// The two print flags are independent, so the text and its result can each be shown alone.
    	if ( m_bPrintSource ) 
    	{
        	System.out.println("----------------------------------------------------------------");
         	System.out.println(text);
    	}
    	
        if ( m_bPrintResult)
        	System.out.println(modelname+": "+Category+","+Double.toString(catWeight));

		return true;
	}
}

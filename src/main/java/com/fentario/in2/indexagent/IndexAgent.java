/*
 * Server entry point that hosts the index agent over RMI and registers the auto-load task files at
 * startup. main checks IN2_HOME, conf and IndexAgent.ini, then fills the static indexer socket
 * arrays and sets the timer instance limit. It resolves the RMI name, ip and port, letting the
 * INDEXAGENT server-map entry override the ini. The private constructor writes those values into
 * the shared static fields. registerRMI creates a registry on the port and binds a new
 * RMIIndexAgentImpl. registerXML then looks that binding up, so it must run after registerRMI.
 */
package com.fentario.in2.indexagent;

import com.syrovia.util.LogUtil;
import com.syrovia.util.PropertiesUtil;
import com.syrovia.util.ServerInfoMap;
import com.fentario.in2.indexagent.schedule.TimerManager;

import java.io.File;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class IndexAgent
{
    public static String                SERVER_NAME = "dorm_rmi_index_agent";
    public static String                SERVER_IP = "127.0.0.1";
    public static int                   SERVER_PORT = 18100;
    public static String[]              m_dorServerIp = null;
    public static int[]                 m_dorServerPort = null;
    
    private IndexAgent()
    {
    	
    }
    
    /**
     * This writes the process-wide static fields rather than instance state. A non-numeric port
     * throws before anything is bound.
     */
    private IndexAgent(String servername, String ip, String port)
    {
    	SERVER_NAME = servername;
        SERVER_IP = ip;
        SERVER_PORT = Integer.parseInt(port);
    }
    
    private void registerRMI() throws Exception
    {
        // This creates a new registry in this JVM instead of using an existing one, so it fails if
        // the port is already in use.
        Registry                registry = LocateRegistry.createRegistry(SERVER_PORT);
        RMIIndexAgentImpl       index_agent = new RMIIndexAgentImpl();
        
        registry.rebind(SERVER_NAME, index_agent);
        
        LogUtil.log(LogUtil.STATUS, "[IN2] DOR index agent server ready on Port " + SERVER_PORT + " AWR");
    }
    
    public void registerXML() throws Exception
    {
        PropertiesUtil.getInstance();
        
        // Registration goes through the RMI stub, the same path remote clients use. registerTask's
        // boolean result is ignored, and failures there are only logged by the implementation.
        RMIIndexAgent rmi_index_agent = (RMIIndexAgent)Naming.lookup(
                		"rmi://" + SERVER_IP + ":" + SERVER_PORT + "/" + SERVER_NAME);
        
        // Keys 1 through 1000 are checked independently, so gaps are allowed. Missing files are
        // logged and skipped, and the remaining keys are still processed.
        for (int i=1; i <= 1000; i++)
    	{
			String autoLoad = PropertiesUtil.getInstance().gV("Schedule.AutoLoad."+i);

			if (autoLoad != null && autoLoad.length() > 0)
			{
				File		loadFile = new File(autoLoad);
				
				if(loadFile.exists() == false)
				{
					LogUtil.log(LogUtil.FATAL,   "File Not Found : "+autoLoad);
					LogUtil.log(LogUtil.FATAL, 	 "Check IndexAgent.ini file. \"Schedule.AutoLoad." + i + "\"");
				}
				else
				{					
					rmi_index_agent.registerTask(autoLoad);
				}
				
			}
    	}
    }
    
    private static void loadProperties(PropertiesUtil prop)
    {
    	int			i;
    	// This counts consecutive SERVER_IP.N keys from 1 until a lookup returns an empty string.
    	// For example, with keys 1 and 2 set and 3 absent, i ends at 2, and any key after the gap
    	// is ignored.
    	for(i = 0; !prop.gV("Indexer.Socket.SERVER_IP."+(i+1)).equals(""); i++);
    	
		m_dorServerIp = new String[i];
		m_dorServerPort = new int[i];
	
		for (int j=0; j < i; j++)
		{
			m_dorServerIp[j] = prop.gV("Indexer.Socket.SERVER_IP."+(j+1));
			// Each listed ip needs a matching numeric SERVER_PORT.N. A missing or bad port aborts
			// startup with NumberFormatException.
			m_dorServerPort[j] = Integer.parseInt(prop.gV("Indexer.Socket.SERVER_PORT."+(j+1)));
		}
		
    }
    
    public static void main(String args[]) throws Exception
    {
    	ServerInfoMap.displayJVMEnvironment(); 
    	
    	String		in2home = System.getProperty("IN2_HOME");
    	
    	if (in2home == null)
    	{
    		throw new Exception("set variable IN2_HOME=..");
    	}
    
    	String in2conf = in2home + File.separator + "conf";
        File temp = new File(in2conf);
            
        if (!temp.exists())
        {
        	throw new Exception("conf Directory not exists");
        }
        
        String indexagent_ini = in2conf + File.separator + "IndexAgent.ini";
        
        temp = new File(indexagent_ini);
        
        if (!temp.exists())
        {
        	throw new Exception("[IN2]DOR IndexAgent.ini file not exists");
        }
        
        PropertiesUtil prop = PropertiesUtil.getInstance();
		prop.setFilePath(indexagent_ini);
		
		loadProperties(prop);
		
		// server.MaxTimerCount is mandatory, because Integer.parseInt throws NumberFormatException
		// on a null or non-numeric value.
		TimerManager.setMaxInstance(Integer.parseInt(prop.gV("server.MaxTimerCount")));
		
		String rmiName  = prop.gV("server.name");
		String serverIP = prop.gV("server.ip");
		String serverPort = prop.gV("server.port");
		
		String						serverMapFile = in2home + File.separator + "conf" + File.separator + "in2servermap.ini";
		ServerInfoMap.Server		oServer;
		ServerInfoMap				oServerMap = new ServerInfoMap();
		
		File						oServerMapFile = new File(serverMapFile);
		if(oServerMapFile.exists())
		{
			oServerMap.load(oServerMapFile);
			if((oServer = oServerMap.getServerByName("INDEXAGENT")) != null)
			{
				serverIP   = oServer.m_ip;
				serverPort = Integer.toString(oServer.m_port);
				rmiName    = oServer.m_rmiName;
			}
		}
		
		oServerMapFile = null;
		oServerMap = null;
		
		// This check runs after both sources are applied, so one complete source is enough.
		if (rmiName == null || serverIP == null || serverPort == null)
			throw new Exception("Can't find rmi information in indexagent.ini or in2servermap.ini!");
		
		
		IndexAgent index_agent = new IndexAgent(rmiName, serverIP, serverPort);

		index_agent.registerRMI();
		index_agent.registerXML();
    }
}

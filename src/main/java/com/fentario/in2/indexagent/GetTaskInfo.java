/*
 * Command-line client that finds the index agent's RMI address and prints the agent's registered
 * task list. It needs the IN2_HOME system property, a conf directory and IndexAgent.ini, and
 * throws from main when any of these is missing. The name, ip and port start from built-in
 * defaults. Values from IndexAgent.ini replace them, and an INDEXAGENT entry in in2servermap.ini
 * replaces all three again. It then looks up the remote object and prints the result of
 * getTaskInfo, or a notice when the text is empty or the connection is refused.
 */
package com.fentario.in2.indexagent;

import com.syrovia.util.PropertiesUtil;
import com.syrovia.util.ServerInfoMap;

import java.io.File;
import java.rmi.ConnectException;
import java.rmi.Naming;

public class GetTaskInfo
{
	private static String			SERVER_NAME = "dorm_rmi_index_agent";
	private static String			SERVER_IP = "127.0.0.1";
	private static int				SERVER_PORT = 18100;
	
	
	public static void main(String args[]) throws Exception
	{
    	String		in2home = System.getProperty("IN2_HOME");
    	
    	if (in2home == null)
    	{
    		throw new Exception("set variable IN2_HOME");
    	}
    
    	String in2conf = in2home + File.separator + "conf";
        File temp = new File(in2conf);
            
        if (!temp.exists())
        	throw new Exception("conf Directory not exists");
        
        String indexagent_ini = in2conf + File.separator + "IndexAgent.ini";
        
        temp = new File(indexagent_ini);
        
        if (!temp.exists())
        	throw new Exception("[IN2]DOR Index Agent INI file not exists");
        
        PropertiesUtil prop = PropertiesUtil.getInstance();
		prop.setFilePath(indexagent_ini);
		
		String			szTemp;
		if ((szTemp = prop.gV("server.name")) != null)
		{
			SERVER_NAME = szTemp;
		}
		
		if ((szTemp = prop.gV("server.ip")) != null)
		{
			SERVER_IP = szTemp;
		}

		// An empty port keeps the default 18100. A non-numeric port throws NumberFormatException
		// out of main.
		if ((szTemp = prop.gV("server.port")) != null &&
			szTemp.length() > 0 )
		{
			SERVER_PORT = Integer.parseInt(szTemp);
		}
		
		String						serverMapFile = in2home + File.separator + "conf" + File.separator + "in2servermap.ini";
		ServerInfoMap.Server		oServer;
		ServerInfoMap				oServerMap = new ServerInfoMap();
		
		File						oServerMapFile = new File(serverMapFile);
		if(oServerMapFile.exists())
		{
			oServerMap.load(oServerMapFile);
			// This runs after the ini values are read, so a server-map entry wins over every ini
			// setting.
			if((oServer = oServerMap.getServerByName("INDEXAGENT")) != null)
			{
				SERVER_IP   = oServer.m_ip;
				SERVER_PORT = oServer.m_port;
				SERVER_NAME = oServer.m_rmiName;
			}
		}
		
		oServerMapFile = null;
		oServerMap = null;
		
		System.out.println(SERVER_NAME+"   "+SERVER_IP+"   "+SERVER_PORT);

		try
		{
			RMIIndexAgent rmi_index_agent = (RMIIndexAgent)Naming.lookup(
						"rmi://" + SERVER_IP + ":" + SERVER_PORT + "/" + SERVER_NAME);

			String taskInfo = rmi_index_agent.getTaskInfo();
			if (taskInfo.equals(""))
			{
				System.out.println("No registered Task.");
			}
			else
			{
				System.out.println(taskInfo);
			}
		}
		catch(ConnectException ce)
		{
			System.out.println("Connection refused to Index Agent : " + "rmi://"+SERVER_IP+":"+SERVER_PORT+"/"+SERVER_NAME);
			System.out.println("Checks Index Agent service.");
		}
	}
}

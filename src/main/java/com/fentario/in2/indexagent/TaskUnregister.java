/*
 * Command-line tool that asks a running index agent, over RMI, to unregister the task named by its
 * first argument. It resolves the agent's RMI name, ip and port in the same layered way as
 * TaskRegister: built-in defaults, then IndexAgent.ini under IN2_HOME/conf, then an INDEXAGENT
 * entry in in2servermap.ini, with each later source overriding. The resolved values are printed
 * before the lookup.
 */
package com.fentario.in2.indexagent;

import com.syrovia.util.PropertiesUtil;
import com.syrovia.util.ServerInfoMap;

import java.io.File;
import java.rmi.ConnectException;
import java.rmi.Naming;

public class TaskUnregister
{
	private static String SERVER_NAME = "dorm_rmi_index_agent";
	private static String SERVER_IP = "127.0.0.1";
	private static int SERVER_PORT = 18100;

	public static void main(String[] args) throws Exception
	{
		// Without an argument only the usage line is printed; arguments after the first are
		// ignored.
		if (args.length < 1)
		{
			System.out.println("argument number error : java com.fentario.in2.indexagent.TaskUnregister [xmlfilename]");
	    }
	    else
	    {
	    	// Read with System.getProperty, so it must be passed as -DIN2_HOME.
	    	String in2home = System.getProperty("IN2_HOME");
	        if( in2home == null) {
	            throw new Exception( "set variable IN2_HOME" );
	    	}

	        String in2conf = in2home + File.separator + "conf"; 
	        File temp = new File(in2conf);
	        if( !temp.exists() ) {
	            throw new Exception( "conf Directory not exists" );
	        }

	    	String indexagent_ini = in2conf + File.separator +"IndexAgent.ini";
	    	temp = new File(indexagent_ini);
	    	if( !temp.exists() ) {
	    		throw new Exception( "[IN2]DOR Index Agent INI file not exists" );
	    	}

	    	PropertiesUtil prop = PropertiesUtil.getInstance();
    		prop.setFilePath(indexagent_ini);

    		String szTemp;
	        if ((szTemp = prop.gV("server.name")) != null) SERVER_NAME = szTemp;
	        if ((szTemp = prop.gV("server.ip")) != null) SERVER_IP = szTemp;
	        // An empty or absent port leaves 18100 in place; the name and ip accept any non-null
	        // value, including an empty one.
	        szTemp = prop.gV("server.port");
	        if ((szTemp != null) && (szTemp.length() > 0)) SERVER_PORT = Integer.parseInt(szTemp);

	        // an INDEXAGENT entry in the server map overrides the INI settings
	        String serverMapFile = in2home + File.separator + "conf" + File.separator + "in2servermap.ini";
	        ServerInfoMap oServerMap = new ServerInfoMap();
	        File oServerMapFile = new File(serverMapFile);
	        // A missing map file is not an error, and the INI values then stand.
	        if (oServerMapFile.exists()) {
	        	oServerMap.load(oServerMapFile);
	        	ServerInfoMap.Server oServer = oServerMap.getServerByName("INDEXAGENT");
	        	if (oServer != null) {
	                SERVER_IP = oServer.m_ip;
	                SERVER_PORT = oServer.m_port;
	                SERVER_NAME = oServer.m_rmiName;
	        	}
	        }
	        oServerMapFile = null;
	        oServerMap = null;

	        System.out.println(SERVER_NAME+"   "+SERVER_IP+"   "+SERVER_PORT);

	        try {
		        RMIIndexAgent rmi_index_agent = (RMIIndexAgent)Naming.lookup("rmi://"+SERVER_IP + ":" + SERVER_PORT + "/" + SERVER_NAME);
		        String xmlFileName = args[0];
				rmi_index_agent.unregisterTask(xmlFileName);
			} catch (ConnectException ce) {
				System.out.println("Connection refused to Index Agent : rmi://"+SERVER_IP + ":" + SERVER_PORT + "/" + SERVER_NAME);
				System.out.println("Checks Index Agent service.");
			}
	    }
	}
}

/*
 * Command-line tool that asks a running index agent, over RMI, to register the task named by its
 * first argument. main fills the static address fields in layers: first the defaults, then
 * IndexAgent.ini under IN2_HOME/conf, then an INDEXAGENT entry of in2servermap.ini, so the later
 * source wins. It then looks up the remote object and passes args[0] to registerTask.
 */
package com.fentario.in2.indexagent;

import com.syrovia.util.PropertiesUtil;
import com.syrovia.util.ServerInfoMap;

import java.io.File;
import java.rmi.ConnectException;
import java.rmi.Naming;

public class TaskRegister
{
	private static String SERVER_NAME = "dorm_rmi_index_agent";
	private static String SERVER_IP = "127.0.0.1";
	private static int SERVER_PORT = 18100;





	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.out.println("argument number error : java com.fentario.in2.indexagent.TaskRegister [xmlfilename]");
    	}
    	else
	    {
			// IN2_HOME is read as a JVM system property, not as an environment variable.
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
	        // A missing key keeps the default, but an empty name or ip replaces it; an empty port
	        // is skipped, and a non-numeric one throws NumberFormatException.
	        if ((szTemp = prop.gV("server.name")) != null) SERVER_NAME = szTemp;
	        if ((szTemp = prop.gV("server.ip")) != null) SERVER_IP = szTemp;
	        szTemp = prop.gV("server.port");
	        if ((szTemp != null) && (szTemp.length() > 0)) SERVER_PORT = Integer.parseInt(szTemp);

	        // an INDEXAGENT entry in the server map overrides the INI settings
	        String serverMapFile = in2home + File.separator + "conf" + File.separator + "in2servermap.ini";
	        ServerInfoMap oServerMap = new ServerInfoMap();
	        File oServerMapFile = new File(serverMapFile);
	        if (oServerMapFile.exists()) {
	        	oServerMap.load(oServerMapFile);
	        	ServerInfoMap.Server oServer = oServerMap.getServerByName("INDEXAGENT");
	        	// All three values are replaced together, e.g. INI port 18200 with map port 18300
	        	// ends as 18300.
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
		    	RMIIndexAgent rmi_index_agent = (RMIIndexAgent)Naming.lookup("rmi://"+SERVER_IP + ":" + SERVER_PORT + "/"+SERVER_NAME);
				String xmlFileName = args[0];
			    rmi_index_agent.registerTask(xmlFileName);
			} catch (ConnectException ce) {
				System.out.println("Connection refused to Index Agent : rmi://"+SERVER_IP + ":" + SERVER_PORT + "/"+SERVER_NAME);
				System.out.println("Checks Index Agent service.");
			}
	    }
	}
}

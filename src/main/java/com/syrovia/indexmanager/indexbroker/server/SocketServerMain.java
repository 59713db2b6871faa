/*
 * Starts the broker process: main sets up logging, loads BrokerProperties and initialises the
 * IndexBroker singleton, then reads in2servermap.ini to set the CAMEO address and open the JSON
 * server port. It then waits a second and registers each auto-load task script. Any exception
 * during startup prints the trace and exits with status -1. closeMain stops the server before
 * closing the broker.
 */
package com.syrovia.indexmanager.indexbroker.server;

import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.nrpc.AbstractServer;
import com.syrovia.nrpc.JSONServer;
import com.syrovia.util.ServerInfoMap;
import com.fentario.docfilter.DocFilter;

import java.io.File;
import java.util.List;

public class SocketServerMain {

	private final static String D_IN2_INDEXBROKER = "INDEX_BROKER";
	private final static String D_IN2_CAMEO = "CAMEO";
	/**
	 * Fetched at class load, so main and closeMain act on the same broker.
	 */
	static private final IndexBroker indexborker = IndexBroker.getInstance();
	static private AbstractServer server; 		
	
	public static void main(String[] args) {
		ServerInfoMap.displayJVMEnvironment();

		try {	
			LogUtil.init("../conf/in2broker.log4j.properties" ,"com.syrovia.dor.indexbroker");

			// Must precede createPort so the broker is initialised before the server starts
			// accepting requests.
			initGlobalProperties();

			createPort(BrokerProperties.m_szConfDir);
			
			try {Thread.sleep(1000);} catch(Exception e) {}

			List<String> AutoLoadList = BrokerProperties.AutoLoadList;
			// registerTask logs a failure and returns false, so one bad script does not stop the
			// others or the process.
			for(int i=0; i < AutoLoadList.size(); i++) indexborker.registerTask(AutoLoadList.get(i));

		} catch (Exception e) {
			e.printStackTrace();	
			System.exit(-1); 
		}
	}
		
	
	private static void createPort(String ConfigPath) throws Exception{

		File oFile = new File(ConfigPath,"in2servermap.ini");
		if(!oFile.exists()) 
			throw new Exception("Can't find file :" + oFile.getAbsolutePath());				   

		ServerInfoMap oServerMap = new ServerInfoMap();
		oServerMap.load(oFile);

		/**
		 * Command Server Information
		 */
		ServerInfoMap.Server oServer = oServerMap.getServerByName(D_IN2_CAMEO);

		// With no CAMEO entry the BrokerProperties defaults stay and the broker port still opens.
		if(oServer != null) {
			BrokerProperties.CAMEO_SERVER_IP = oServer.m_ip;
			BrokerProperties.CAMEO_SERVER_PORT = oServer.m_port;
		}


		/**
		 * Create Server Port
		 */
		oServer = oServerMap.getServerByName(D_IN2_INDEXBROKER);

		// Unlike CAMEO, a missing INDEX_BROKER entry aborts startup, which main turns into exit
		// status -1.
		if(oServer == null) 
			throw new Exception("Can't find port information of " + D_IN2_INDEXBROKER + " in" + oFile.getAbsolutePath());				   

		server = new JSONServer(oServer.m_port, new IndexBrokerActionFactory());
		server.start();
		
		LogUtil.IndexBroker.info("Starting Server:{},port={},queue={},thread={}",D_IN2_INDEXBROKER,oServer.m_port,oServer.m_socketQueue,oServer.m_socketThread); 		
	}

	private static void initGlobalProperties() throws Exception {

		BrokerProperties prop = BrokerProperties.getInstance();

		prop.load();	
		DocFilter.setConfigFile(new File(BrokerProperties.m_szConfDir, "in2docfilter.ini"));		
		indexborker.init(BrokerProperties.serverlist, BrokerProperties.IndexerConnectionTimeOut, BrokerProperties.TaskQueueSize, BrokerProperties.ChunkQueueSize, BrokerProperties.MaxNormalTaskThread, BrokerProperties.MaxHighTaskThread, BrokerProperties.MaxIndexerThread,BrokerProperties.UseRAMDirectory,BrokerProperties.UseRealTime);
	}



	/**
	 * Synchronized so concurrent shutdown requests run one at a time.
	 */
	public synchronized static void closeMain() {
		LogUtil.IndexBroker.info("Wait Please! It start that task is about to stopping.");
		server.stop();
		indexborker.close();		
		LogUtil.IndexBroker.info("Server is shutdowned safetly!");
	}

}

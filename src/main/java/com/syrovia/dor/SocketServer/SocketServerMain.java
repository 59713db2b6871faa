/*
 * Starts the agent's NRPC servers. main calls startMain, which runs initDorServer.init and then
 * createServer. If either throws, main logs the trace and exits with -1. createServer turns each
 * configured name into an NRPCServer, starts it and keeps it in ServerList. closeMain stops those
 * servers and then releases the init resources and the shared NRPC clients.
 */
package com.syrovia.dor.SocketServer;

import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.nrpc.AbstractServer;
import com.syrovia.nrpc.NRPCServer;
import com.syrovia.nrpc.client.NRPCClient;
import com.syrovia.util.ServerInfoMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Initalizing main class for IN2 agent Server
 */
public class SocketServerMain {

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        try {

            startMain();
        } catch (Exception e) {
            LogUtil.Server.error(LogUtil.getTrace(e));
            System.exit(-1);
        }
    }

    public static void startMain() throws Exception {
        initDorServer.init();
        createServer();
    }

    public static boolean g_bIsShutDown = false;

    private static final List<AbstractServer> ServerList = new ArrayList<AbstractServer>();

    public static void createServer() throws Exception {

        // The IN2_SERVER property must be set. The pattern "[|]" matches a literal pipe, so
        // "INDEXER|SEARCHER" yields two names.
        final String[] serverNames = System.getProperty("IN2_SERVER").split("[|]");

        for (int i = 0; i < serverNames.length; i++) {

            final ServerInfoMap.Server oServer = initDorServer.getServerByName(serverNames[i]);

            // Names that initDorServer does not know are skipped without any error.
            if (oServer == null)
                continue;

            NRPCServer server = null;

            // Only INDEXER and SEARCHER map to a factory; any other known name is skipped.
            if (serverNames[i].equals("INDEXER")) {
                server = new NRPCServer(oServer.m_port, new IndexActionFactory());
            } else if(serverNames[i].equals("SEARCHER")) {
                server = new NRPCServer(oServer.m_port, new SearchActionFactory());
            } else {
                continue;
            }

            if (server == null)
                continue;

            // A start failure throws and stops the loop, but servers started earlier stay in
            // ServerList.
            final boolean isOK = server.start(oServer.m_socketQueue, oServer.m_socketThread);
            if (!isOK) {
                throw new Exception("Socket Create failure: " + serverNames[i] + ",port=" +oServer.m_port);
            }

            LogUtil.Server.info("Starting Server: {},port={} queue={} thread={}",
                    serverNames[i], oServer.m_port, oServer.m_socketQueue, oServer.m_socketThread);
            ServerList.add(server);
        }
    }

    /**
     * Synchronized so that concurrent calls stop the servers one at a time. The servers stop
     * before the shared resources they may use are closed.
     */
    public static synchronized void closeMain() {
        for (AbstractServer server : ServerList) {
            server.stop();
        }
        initDorServer.close();
        NRPCClient.shutdown();
    }

}

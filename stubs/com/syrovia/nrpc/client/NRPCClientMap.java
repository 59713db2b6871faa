// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc.client;

import java.util.concurrent.ConcurrentHashMap;

/** One pooled NRPCClient per ip:port; connect() opens nothing, the first call does. */
public class NRPCClientMap {
    private final int connectTimeout;
    private final ConcurrentHashMap<String, NRPCClient> clients = new ConcurrentHashMap<String, NRPCClient>();

    public NRPCClientMap() {
        this(3000L);
    }

    public NRPCClientMap(long connectTimeoutMs) {
        this.connectTimeout = (int) Math.min(Math.max(connectTimeoutMs, 0L), Integer.MAX_VALUE);
    }

    public NRPCClient connect(String ip, int port) throws Exception {
        return clients.computeIfAbsent(ip + ":" + port, k -> new NRPCClient(ip, port, connectTimeout));
    }

    public void shutdown() throws InterruptedException {
        for (NRPCClient c : clients.values()) c.close();
        clients.clear();
    }
}

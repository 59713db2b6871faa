// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc.client;

import com.google.protobuf.Message;
import com.syrovia.nrpc.Wire;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Client of one ip:port; thread safe, keeps idle connections for reuse, one request at a time per
 * connection. A failed connect throws an IOException whose cause is a ConnectException.
 */
public class NRPCClient {
    private static final Set<NRPCClient> ALL = ConcurrentHashMap.newKeySet();
    private final String host;
    private final int port;
    private final int connectTimeout;
    private final ConcurrentLinkedDeque<Socket> idle = new ConcurrentLinkedDeque<Socket>();

    NRPCClient(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        ALL.add(this);
    }

    public Response call(String functionName, Object request, int readTimeoutMs) throws Exception {
        return send(Wire.request(functionName, request, false), readTimeoutMs);
    }

    /** Waits for the reply without a read timeout. */
    public Response callProtoBuf(String functionName, Message.Builder request) throws Exception {
        return send(Wire.request(functionName, request.build(), true), 0);
    }

    public static void shutdown() {
        for (NRPCClient c : ALL) c.close();
    }

    void close() {
        Socket s;
        while ((s = idle.poll()) != null) Wire.close(s);
    }

    private Response send(Wire.Frame request, int readTimeoutMs) throws IOException {
        for (int attempt = 0;; attempt++) {
            Socket s = attempt == 0 ? idle.pollFirst() : null;
            boolean reused = s != null;
            if (s == null) s = open();
            Wire.Frame reply;
            try {
                s.setSoTimeout(Math.max(readTimeoutMs, 0));
                request.write(s.getOutputStream());
                reply = Wire.Frame.read(new DataInputStream(s.getInputStream()));
                if (reply == null) throw new IOException("connection closed by " + host + ":" + port);
            } catch (SocketTimeoutException e) {
                Wire.close(s);
                return new Response(102, "no reply from " + host + ":" + port + " within " + readTimeoutMs + "ms", null);
            } catch (IOException e) {
                Wire.close(s);
                if (reused) { // a kept connection the server has closed: so are the other kept ones
                    close();
                    continue;
                }
                return new Response(101, e.toString(), null);
            }
            idle.addFirst(s);
            try {
                return new Response(reply.code, reply.reason, Wire.value(reply));
            } catch (Exception e) {
                return new Response(101, "cannot read reply: " + e, null);
            }
        }
    }

    private Socket open() throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), connectTimeout);
            s.setTcpNoDelay(true);
            return s;
        } catch (IOException e) {
            Wire.close(s);
            ConnectException ce = e instanceof ConnectException ? (ConnectException) e : new ConnectException(e.toString());
            if (ce != e) ce.initCause(e);
            throw new IOException("cannot connect to " + host + ":" + port + ": " + e.getMessage(), ce);
        }
    }
}

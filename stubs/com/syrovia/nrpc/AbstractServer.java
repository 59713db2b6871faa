// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/** TCP server: one reader thread per connection, requests run on a fixed pool of workers. */
public abstract class AbstractServer {
    private final int port;
    private final AbstractHandlers handlers;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final AtomicLong requestIds = new AtomicLong();
    private ServerSocket serverSocket;
    private ExecutorService workers;

    protected AbstractServer(int port, AbstractHandlers handlers) {
        this.port = port;
        this.handlers = handlers;
    }

    public boolean start() {
        return start(50, 5);
    }

    public synchronized boolean start(int backlog, int workerThreads) {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port), Math.max(backlog, 50)); // a queue of 2 drops bursts of connects
        } catch (IOException e) {
            Wire.close(serverSocket);
            return false;
        }
        workers = Executors.newFixedThreadPool(Math.max(workerThreads, 1), r -> daemon(r, "nrpc-worker-" + port));
        new Thread(this::accept, "nrpc-accept-" + port).start();
        return true;
    }

    public synchronized void stop() {
        Wire.close(serverSocket);
        for (Socket s : connections) Wire.close(s);
        if (workers != null) workers.shutdown(); // running handlers finish, no interrupt
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                connections.add(s);
                daemon(() -> serve(s), "nrpc-conn-" + port).start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            Wire.Frame f;
            while ((f = Wire.Frame.read(in)) != null) {
                final Wire.Frame request = f;
                workers.execute(() -> handle(request, s, out));
            }
        } catch (Exception e) {
            // connection lost or server stopped
        } finally {
            connections.remove(s);
            Wire.close(s);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void handle(Wire.Frame f, Socket s, OutputStream out) {
        Responser r = new Responser(requestIds.incrementAndGet(), s, out);
        AbstractHandler h = handlers.get(f.name);
        if (h == null) {
            r.onFailure(10, "no handler for function " + f.name);
        } else {
            Object request = null;
            boolean read = false;
            try {
                if (f.kind == Wire.PROTO) {
                    request = h.unmarshalProtoBuf(f.data, 0, f.data.length);
                } else {
                    Class<?> c = h.requestClass();
                    if (f.cls != null) {
                        Class<?> sent = Wire.load(f.cls);
                        if (c.isAssignableFrom(sent)) c = sent;
                    }
                    request = Wire.fromJson(new String(f.data, StandardCharsets.UTF_8), c);
                }
                read = true;
            } catch (Throwable e) {
                r.onFailure(100, "cannot read request of " + f.name + ": " + e);
            }
            if (read) {
                try {
                    h.doExecute(request, r);
                } catch (Throwable e) {
                    r.onFailure(-1, trace(e));
                }
            }
        }
        r.returned();
    }

    private static String trace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Buffers onResponse/onFailure and sends one reply once doExecute has returned (or at the first later answer). */
    private static final class Responser extends AbstractResponser<Object> {
        private final long id;
        private final Socket socket;
        private final OutputStream out;
        private Object result;
        private int code;
        private String reason = "";
        private boolean answered, returned, sent;

        Responser(long id, Socket socket, OutputStream out) {
            this.id = id;
            this.socket = socket;
            this.out = out;
        }

        public long getRequestID() {
            return id;
        }

        public InetSocketAddress remoteAddress() {
            return (InetSocketAddress) socket.getRemoteSocketAddress();
        }

        public synchronized void onResponse(Object result) {
            this.result = result;
            answered = true;
            if (returned) send();
        }

        public synchronized void onFailure(int errorCode, String reason) {
            this.code = errorCode;
            this.reason = reason == null ? "" : reason;
            answered = true;
            if (returned) send();
        }

        synchronized void returned() {
            returned = true;
            if (answered) send();
        }

        private void send() {
            if (sent) return;
            sent = true;
            Wire.Frame reply;
            try {
                reply = Wire.reply(code, reason, result);
            } catch (Throwable e) {
                reply = Wire.reply(101, "cannot write reply: " + e, null);
            }
            try {
                synchronized (out) {
                    reply.write(out);
                }
            } catch (IOException e) {
                Wire.close(socket);
            }
        }
    }
}

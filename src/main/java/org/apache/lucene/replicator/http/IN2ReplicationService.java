package org.apache.lucene.replicator.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.replicator.Replicator;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Serves the registered replicators over HTTP at /replicate/&lt;index name&gt;/&lt;action&gt;,
 * the path HttpReplicator clients call. newHttpServer starts the one server once loading is no
 * longer skipped; later calls (one per provided index) find it running.
 */
public class IN2ReplicationService extends ReplicationService {
  private final String ip;
  private final int port;
  private final Map<String, Object> replicators;
  private Server server;
  private boolean skipLoadServer = true;

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public IN2ReplicationService(String ip, int port, Map<String, Object> replicators) {
    super((Map) replicators);
    this.ip = ip;
    this.port = port;
    this.replicators = replicators;
  }

  public synchronized void addService(String IndexName, Replicator replicator) {
    replicators.put(IndexName, replicator);
  }

  public synchronized void setSkipLoadServer(boolean skip) {
    skipLoadServer = skip;
  }

  public synchronized void newHttpServer() throws Exception {
    if (skipLoadServer || server != null)
      return;
    Server s = (ip == null || ip.length() == 0) ? new Server(port) : new Server(new InetSocketAddress(ip, port));
    s.setHandler(new AbstractHandler() {
      @Override
      public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        if (!target.startsWith(REPLICATION_CONTEXT + "/"))
          return;
        baseRequest.setHandled(true);
        perform(req, resp);
      }
    });
    s.start();
    server = s;
  }

  public synchronized void closeServer() {
    if (server == null)
      return;
    try {
      server.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    server = null;
  }
}

// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc;

/** The index broker's server; same wire as NRPCServer, so NRPCClient answers both. */
public class JSONServer extends AbstractServer {
    public JSONServer(int port, AbstractHandlers handlers) {
        super(port, handlers);
    }
}

// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc;

/** The DOR server; start(backlog, workers) returns false when the port cannot be bound. */
public class NRPCServer extends AbstractServer {
    public NRPCServer(int port, AbstractHandlers handlers) {
        super(port, handlers);
    }
}

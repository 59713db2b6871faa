// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Function name -> handler. */
public abstract class AbstractHandlers {
    private final Map<String, AbstractHandler<?, ?>> handlers = new ConcurrentHashMap<String, AbstractHandler<?, ?>>();

    public void registerHandler(AbstractHandler<?, ?> handler) {
        handler.registerHandler(this);
    }

    public void registerRPCHandler(String functionName, AbstractHandler<?, ?> handler) {
        handlers.put(functionName, handler);
    }

    AbstractHandler<?, ?> get(String functionName) {
        return functionName == null ? null : handlers.get(functionName);
    }
}

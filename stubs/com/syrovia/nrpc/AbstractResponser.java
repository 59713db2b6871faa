// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc;

import java.net.InetSocketAddress;

/** One reply per request: onFailure may follow onResponse; both go out together when doExecute returns. */
public abstract class AbstractResponser<T> {
    public abstract long getRequestID();

    public abstract void onResponse(T result);

    public abstract void onFailure(int errorCode, String reason);

    public abstract InetSocketAddress remoteAddress();
}

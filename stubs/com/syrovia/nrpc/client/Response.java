// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc.client;

/** One reply: errorCode 0 = OK; the handler's code, or 10/100 from the server, 101/102 from the client. */
public class Response {
    private final int errorCode;
    private final String errorReason;
    private final Object value;

    Response(int errorCode, String errorReason, Object value) {
        this.errorCode = errorCode;
        this.errorReason = errorReason == null ? "" : errorReason;
        this.value = value;
    }

    public int errorCode() {
        return errorCode;
    }

    public String errorReason() {
        return errorReason;
    }

    /** The handler's result with its own class (null when the handler sent none). */
    public Object getReturn() {
        return value;
    }
}

// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Plain Gson (NaN/Infinity allowed) for logs, queue files and saved requests. */
public final class GsonTools {
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private GsonTools() {
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> c) {
        return GSON.fromJson(json, c);
    }
}

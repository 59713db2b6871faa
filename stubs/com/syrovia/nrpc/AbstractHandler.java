// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers.
package com.syrovia.nrpc;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractHandler<REQ, RESP> {

    protected abstract void doExecute(REQ request, AbstractResponser<RESP> responser);

    protected abstract void registerHandler(AbstractHandlers handlers);

    /** Only protobuf handlers override this. */
    protected REQ unmarshalProtoBuf(byte[] message, int offset, int length)
            throws com.google.protobuf.InvalidProtocolBufferException {
        throw new com.google.protobuf.InvalidProtocolBufferException(getClass().getName() + " takes no protobuf request");
    }

    /** REQ as written in the handler's generic superclass. */
    Class<?> requestClass() {
        for (Class<?> k = getClass(); k != null && k != AbstractHandler.class; k = k.getSuperclass()) {
            Type t = k.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == AbstractHandler.class) {
                Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (a instanceof ParameterizedType) a = ((ParameterizedType) a).getRawType();
                if (a instanceof Class) return (Class<?>) a;
            }
        }
        return Object.class;
    }
}

package com.caldazo.uuid;

import org.omg.CORBA.TypeCode;
import com.eaio.uuid.UUID;
import com.eaio.uuid.UUIDHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder for UUID.
 */
public final class UUIDHolder implements Streamable {

    /** The value. */
    public UUID value = null;

    /**
     * Creates an UUIDHolder.
     */
    public UUIDHolder() {/* NOOP */}

    /**
     * Creates an UUIDHolder.
     * 
     * @param initialValue initial value
     */
    public UUIDHolder(final UUID initialValue) {
        value = initialValue;
    }

    /**
     * Reads UUID from InputStream.
     * 
     * @param i stream
     */
    @Override
    public void _read(final InputStream i) {
        // Replaces any value held before with the one decoded from the stream.
        value = UUIDHelper.read(i);
    }

    /**
     * Writes UUID to OutputStream.
     * 
     * @param o stream
     */
    @Override
    public void _write(final OutputStream o) {
        // Writes the current value as it stands, including null if nothing was set.
        UUIDHelper.write(o, value);
    }

    /**
     * Returns the UUID TypeCode.
     * 
     * @return TypeCode
     * @see com.caldazo.uuid.UUIDHelper#type()
     */
    @Override
    public TypeCode _type() {
        // Delegates so the holder and the helper always report the same TypeCode.
        return UUIDHelper.type();
    }

}

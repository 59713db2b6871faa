// Small stand-in for the maker's RPC library (com.syrovia.nrpc), written from its callers: frames and typed JSON.
package com.syrovia.nrpc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Frame: int length, then int code, byte kind, str name, str cls, str reason, int n + n payload bytes
 * (str = int length + UTF-8, -1 for null). JSON payloads name the class of every value whose runtime
 * class differs from the declared one as {"@c": class, "@v": value}, so replies come back typed.
 */
public final class Wire {
    public static final byte NONE = 0, JSON = 'J', PROTO = 'P';
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<Class<?>, Map<String, Field>>();
    private static Object unsafe;
    private static Method allocate;

    private Wire() {
    }

    public static final class Frame {
        public int code;
        public byte kind = NONE;
        public String name, cls, reason;
        public byte[] data = new byte[0];

        public void write(OutputStream out) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(buf);
            d.writeInt(0);
            d.writeInt(code);
            d.writeByte(kind);
            str(d, name);
            str(d, cls);
            str(d, reason);
            d.writeInt(data.length);
            d.write(data);
            byte[] b = buf.toByteArray();
            int n = b.length - 4;
            b[0] = (byte) (n >>> 24); b[1] = (byte) (n >>> 16); b[2] = (byte) (n >>> 8); b[3] = (byte) n;
            out.write(b);
            out.flush();
        }

        /** null at a clean end of stream. */
        public static Frame read(DataInputStream in) throws IOException {
            int first = in.read();
            if (first < 0) return null;
            byte[] b = new byte[(first << 24) | (in.readUnsignedByte() << 16) | in.readUnsignedShort()];
            in.readFully(b);
            DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(b));
            Frame f = new Frame();
            f.code = d.readInt();
            f.kind = d.readByte();
            f.name = str(d);
            f.cls = str(d);
            f.reason = str(d);
            f.data = new byte[d.readInt()];
            d.readFully(f.data);
            return f;
        }

        private static void str(DataOutputStream d, String s) throws IOException {
            if (s == null) { d.writeInt(-1); return; }
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            d.writeInt(b.length);
            d.write(b);
        }

        private static String str(DataInputStream d) throws IOException {
            int n = d.readInt();
            if (n < 0) return null;
            byte[] b = new byte[n];
            d.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    public static Frame request(String name, Object request, boolean proto) {
        Frame f = new Frame();
        f.name = name;
        f.kind = proto ? PROTO : JSON;
        if (proto) {
            f.data = ((MessageLite) request).toByteArray();
        } else {
            f.cls = request == null ? null : request.getClass().getName();
            f.data = toJson(request).getBytes(StandardCharsets.UTF_8);
        }
        return f;
    }

    public static Frame reply(int code, String reason, Object result) {
        Frame f = new Frame();
        f.code = code;
        f.reason = reason;
        if (result instanceof MessageLite) {
            f.kind = PROTO;
            f.data = ((MessageLite) result).toByteArray();
        } else if (result != null) {
            f.kind = JSON;
            f.data = toJson(result).getBytes(StandardCharsets.UTF_8);
        }
        if (result != null) f.cls = result.getClass().getName();
        return f;
    }

    /** The typed value a reply carries (null when none). */
    public static Object value(Frame f) throws Exception {
        if (f.kind == PROTO) return load(f.cls).getMethod("parseFrom", byte[].class).invoke(null, (Object) f.data);
        if (f.kind == JSON) return fromJson(new String(f.data, StandardCharsets.UTF_8), load(f.cls));
        return null;
    }

    public static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    public static Class<?> load(String name) throws ClassNotFoundException {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return Class.forName(name, false, l != null ? l : Wire.class.getClassLoader());
    }

    public static String toJson(Object o) {
        try {
            return o == null ? "null" : encode(o, o.getClass()).toString();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object fromJson(String json, Class<?> c) throws Exception {
        return decode(JsonParser.parseString(json), c);
    }

    private static JsonElement encode(Object v, Class<?> declared) throws IllegalAccessException {
        if (v == null) return JsonNull.INSTANCE;
        Class<?> c = v instanceof Enum ? ((Enum<?>) v).getDeclaringClass() : v.getClass();
        JsonElement body;
        if (v instanceof CharSequence && c.getName().startsWith("java.lang.") || v instanceof Character) {
            body = new JsonPrimitive(v.toString());
        } else if (v instanceof Boolean) {
            body = new JsonPrimitive((Boolean) v);
        } else if (v instanceof Number && (c.getName().startsWith("java.lang.") || c.getName().startsWith("java.math."))) {
            body = new JsonPrimitive((Number) v);
        } else if (v instanceof Enum) {
            body = new JsonPrimitive(((Enum<?>) v).name());
        } else if (c.isArray()) {
            JsonArray a = new JsonArray();
            for (int i = 0, n = Array.getLength(v); i < n; i++) a.add(encode(Array.get(v, i), c.getComponentType()));
            body = a;
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) a.add(encode(e, Object.class));
            body = a;
        } else if (v instanceof Map.Entry) {
            JsonArray a = new JsonArray();
            a.add(encode(((Map.Entry<?, ?>) v).getKey(), Object.class));
            a.add(encode(((Map.Entry<?, ?>) v).getValue(), Object.class));
            body = a;
        } else if (v instanceof Map) {
            JsonArray a = new JsonArray();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                JsonArray p = new JsonArray();
                p.add(encode(e.getKey(), Object.class));
                p.add(encode(e.getValue(), Object.class));
                a.add(p);
            }
            body = a;
        } else {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Field> f : fields(c).entrySet())
                o.add(f.getKey(), encode(f.getValue().get(v), f.getValue().getType()));
            body = o;
        }
        if (c == declared || declared.isPrimitive() || (c == String.class || c == Boolean.class)) return body;
        JsonObject t = new JsonObject();
        t.addProperty("@c", c.getName());
        t.add("@v", body);
        return t;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object decode(JsonElement e, Class<?> declared) throws Exception {
        if (e == null || e.isJsonNull()) return null;
        Class<?> c = declared;
        if (e.isJsonObject() && e.getAsJsonObject().size() == 2 && e.getAsJsonObject().has("@c")) {
            c = load(e.getAsJsonObject().get("@c").getAsString());
            if (!declared.isAssignableFrom(c)) throw new ClassCastException(c.getName() + " is no " + declared.getName());
            e = e.getAsJsonObject().get("@v");
        }
        if (c.isPrimitive()) c = box(c);
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (c == Integer.class) return p.getAsInt();
            if (c == Long.class) return p.getAsLong();
            if (c == Float.class) return p.getAsFloat();
            if (c == Double.class) return p.getAsDouble();
            if (c == Short.class) return p.getAsShort();
            if (c == Byte.class) return p.getAsByte();
            if (c == Boolean.class) return p.getAsBoolean();
            if (c == Character.class) return p.getAsString().charAt(0);
            if (c == BigInteger.class) return p.getAsBigInteger();
            if (c == BigDecimal.class) return p.getAsBigDecimal();
            if (c == StringBuilder.class) return new StringBuilder(p.getAsString());
            if (c == StringBuffer.class) return new StringBuffer(p.getAsString());
            if (c.isEnum()) return Enum.valueOf((Class) c, p.getAsString());
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) return p.getAsDouble();
            return p.getAsString();
        }
        if (c.isArray()) {
            JsonArray a = e.getAsJsonArray();
            Object arr = Array.newInstance(c.getComponentType(), a.size());
            for (int i = 0; i < a.size(); i++) Array.set(arr, i, decode(a.get(i), c.getComponentType()));
            return arr;
        }
        if (Map.Entry.class.isAssignableFrom(c)) {
            JsonArray a = e.getAsJsonArray();
            return new java.util.AbstractMap.SimpleEntry(decode(a.get(0), Object.class), decode(a.get(1), Object.class));
        }
        if (Collection.class.isAssignableFrom(c)) {
            Collection col = (Collection) create(c, Set.class.isAssignableFrom(c) ? LinkedHashSet.class : ArrayList.class);
            for (JsonElement x : e.getAsJsonArray()) col.add(decode(x, Object.class));
            return col;
        }
        if (Map.class.isAssignableFrom(c)) {
            Map m = (Map) create(c, LinkedHashMap.class);
            for (JsonElement x : e.getAsJsonArray())
                m.put(decode(x.getAsJsonArray().get(0), Object.class), decode(x.getAsJsonArray().get(1), Object.class));
            return m;
        }
        JsonObject o = e.getAsJsonObject();
        Object v = create(c, null);
        for (Map.Entry<String, Field> f : fields(c).entrySet())
            if (o.has(f.getKey())) f.getValue().set(v, decode(o.get(f.getKey()), f.getValue().getType()));
        return v;
    }

    /** c's no-arg constructor; else fallback (collections) or an instance made without a constructor. */
    private static Object create(Class<?> c, Class<?> fallback) throws Exception {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            if (k.trySetAccessible()) return k.newInstance();
        } catch (NoSuchMethodException e) {
            // below
        }
        if (fallback != null) return fallback.getDeclaredConstructor().newInstance();
        synchronized (Wire.class) {
            if (allocate == null) {
                Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                f.setAccessible(true);
                unsafe = f.get(null);
                allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
            }
        }
        return allocate.invoke(unsafe, c);
    }

    /** Instance fields (not static, transient or synthetic) of c and its superclasses; a hidden name gets its class prefixed. */
    private static Map<String, Field> fields(Class<?> c) {
        Map<String, Field> m = FIELDS.get(c);
        if (m != null) return m;
        m = new LinkedHashMap<String, Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !f.trySetAccessible()) continue;
                m.put(m.containsKey(f.getName()) ? k.getName() + "." + f.getName() : f.getName(), f);
            }
        }
        FIELDS.put(c, m);
        return m;
    }

    private static Class<?> box(Class<?> p) {
        return Array.get(Array.newInstance(p, 1), 0).getClass();
    }
}

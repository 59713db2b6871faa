/*
 * Extends the system class path at run time and converts between simple objects and a portable
 * classinfo made of a canonical class name plus string values. add calls the protected
 * URLClassLoader.addURL by reflection, so later lookups through the system loader also search the
 * new URL. ClassInfoFromObject and ObjectFromClassInfo form a pair: for String, the eight boxed
 * wrapper types and arrays of them, the first turns an object into strings and the second parses
 * those strings back into an equal object. Both are instance methods and keep no state, so any
 * instance can be used. Unsupported types yield null fields or a null result instead of an
 * exception.
 */
package com.syrovia.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassHelper {

    /**
     * Parameter list that identifies the addURL(URL) overload for the reflective lookup.
     */
    private static final Class[] PARAMETERS = new Class[]{URL.class};

    private static final Class<?> CLASS_LOADER = URLClassLoader.class;

    public static void add(URL url) throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {

        // The cast needs the system class loader to be a URLClassLoader; if it is another kind, a
        // ClassCastException is thrown here.
        URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Method method = CLASS_LOADER.getDeclaredMethod("addURL", PARAMETERS);
        // addURL is protected, so access checks must be turned off before invoke can call it from
        // outside the loader class.
        method.setAccessible(true);
        method.invoke(sysloader, url);

    }

    /**
     * Turns the file or directory into a file URL and adds it the same way as the URL form.
     */
    public static void add(File f) throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        ClassHelper.add(f.toURI().toURL());

    }

    /**
     * Holds the canonical class name, such as "java.lang.Integer" or "java.lang.Integer[]", the
     * values as strings (one element for a single value) and whether the value is an array. The
     * constructor and getValue share the given array, without copying it.
     */
    public static class classinfo
    {
        private String              ClassName;
        private String[]            Value;
        private boolean             isArray;

        public classinfo(String ClassName, String[] Value, boolean isArray)
        {
            this.ClassName = ClassName;
            this.Value = Value;
            this.isArray = isArray;

        }

        public String getClassName()
        {
            return ClassName;
        }

        /**
         * Returns the stored array itself, so changes a caller makes to it are seen by this
         * instance.
         */
        public String[] getValue()
        {
            return Value;
        }

        public boolean isArray()
        {
            return isArray;
        }

        /**
         * For example, an Integer[] holding 1 and 2 gives "java.lang.Integer[]={1,2}".
         */
        public String toString()
        {
            StringBuilder buf = new StringBuilder();
            buf.append(ClassName).append("={");
            for (int i = 0; Value != null && i < Value.length; i++)
            {
                if (i != 0)
                {
                    buf.append(",");
                }

                buf.append(Value[i]);
            }
            buf.append("}");

            return buf.toString();
        }
    }

    /**
     * Picks a branch by comparing the stored name with each supported type's canonical name and
     * parses each string with that type's parse method. For example, ("java.lang.Integer", {"42"},
     * false) gives Integer 42. An unknown name matches no branch and gives null with no message.
     * Any failure (a value out of range, an empty or missing value, null Values) is caught and
     * also gives null.
     */
    public Object ObjectFromClassInfo(classinfo info)
    {

        Object object = null;
        String ClassName = info.ClassName;
        String[] Values = info.Value;
        boolean isArray = info.isArray;

        try
        {
            if (isArray)
            {
                // The array branches size the result from Values, so an empty Values array gives
                // an empty array of that type.
                if (ClassName.equals(String[].class.getCanonicalName()))
                {
                    String[] t = new String[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        t[i] = Values[i];
                    }
                    object = t;

                }
                else if (ClassName.equals(Boolean[].class.getCanonicalName()))
                {
                    Boolean[] t = new Boolean[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        // parseBoolean never fails: only "true", in any case, gives true, and any
                        // other text, null included, gives false.
                        t[i] = Boolean.parseBoolean(Values[i]);
                    }
                    object = t;

                }
                else if (ClassName.equals(Character[].class.getCanonicalName()))
                {
                    Character[] t = new Character[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        // Keeps only the first char, so "xyz" becomes 'x' and an empty string
                        // throws and leads to a null result.
                        t[i] = Values[i].charAt(0);
                    }
                    object = t;

                }
                else if (ClassName.equals(Byte[].class.getCanonicalName()))
                {
                    Byte[] t = new Byte[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        // Values outside the type's range fail to parse; for example, "200" for a
                        // Byte throws, so the whole result becomes null.
                        t[i] = Byte.parseByte(Values[i]);
                    }
                    object = t;

                }
                else if (ClassName.equals(Short[].class.getCanonicalName()))
                {
                    Short[] t = new Short[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        t[i] = Short.parseShort(Values[i]);
                    }
                    object = t;

                }
                else if (ClassName.equals(Integer[].class.getCanonicalName()))
                {
                    Integer[] t = new Integer[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        t[i] = Integer.parseInt(Values[i]);
                    }
                    object = t;

                }
                else if (ClassName.equals(Long[].class.getCanonicalName()))
                {
                    Long[] t = new Long[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        t[i] = Long.parseLong(Values[i]);
                    }
                    object = t;

                }
                else if (ClassName.equals(Float[].class.getCanonicalName()))
                {
                    Float[] t = new Float[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        t[i] = Float.parseFloat(Values[i]);
                    }
                    object = t;

                }
                else if (ClassName.equals(Double[].class.getCanonicalName()))
                {
                    Double[] t = new Double[Values.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        t[i] = Double.parseDouble(Values[i]);
                    }
                    object = t;

                }
            }
            else
            {
                // An empty Values array gives a null String. This is how the null case of
                // ClassInfoFromObject turns back into null.
                if (ClassName.equals(String.class.getCanonicalName()))
                {
                    String t = null;
                    if (Values.length != 0)
                    {
                        t = new String(Values[0]);
                    }
                    object = t;

                }
                else if (ClassName.equals(Boolean.class.getCanonicalName()))
                {
                    // Each remaining scalar branch reads Values[0], so an empty Values array
                    // throws and ends in the catch below.
                    object = new Boolean(Boolean.parseBoolean(Values[0]));

                }
                else if (ClassName.equals(Character.class.getCanonicalName()))
                {
                    object = new Character(Values[0].charAt(0));

                }
                else if (ClassName.equals(Byte.class.getCanonicalName()))
                {
                    object = new Byte(Byte.parseByte(Values[0]));

                }
                else if (ClassName.equals(Short.class.getCanonicalName()))
                {
                    object = new Short(Short.parseShort(Values[0]));

                }
                else if (ClassName.equals(Integer.class.getCanonicalName()))
                {
                    object = new Integer(Integer.parseInt(Values[0]));

                }
                else if (ClassName.equals(Long.class.getCanonicalName()))
                {
                    object = new Long(Long.parseLong(Values[0]));

                }
                else if (ClassName.equals(Float.class.getCanonicalName()))
                {
                    object = new Float(Float.parseFloat(Values[0]));

                }
                else if (ClassName.equals(Double.class.getCanonicalName()))
                {
                    object = new Double(Double.parseDouble(Values[0]));

                }
            }
        }
        catch (Exception e)
        {
            // Any exception from a branch ends here, whatever its cause, and only the class name
            // is printed.
            System.out.println("Not support Class " + ClassName);
            object = null;
        }

        return object;
    }

    /**
     * Reads the canonical class name of the object and turns each element, or the single value,
     * into a string with its wrapper's toString. For example, Integer[]{1, 2} gives
     * ("java.lang.Integer[]", {"1","2"}, true). The result can be passed back to
     * ObjectFromClassInfo to rebuild an equal object.
     */
    public classinfo ClassInfoFromObject(Object obj)
    {
        classinfo info = null;
        if (obj == null)
        {
            // null is mapped to a String entry with no values, which ObjectFromClassInfo turns
            // back into null.
            return new classinfo(String.class.getCanonicalName(), new String[0], false);
        }

        String ClassName = obj.getClass().getCanonicalName();
        String[] Value = null;
        boolean isArray = false;

        try
        {

            // Array kind is judged by the "[]" suffix of the canonical name, so primitive arrays
            // such as int[] also enter here. They match no instanceof check, which leaves Value
            // null while isArray is true.
            if (ClassName.endsWith("[]"))
            {
                isArray = true;
                if (obj instanceof String[])
                {
                    String[] t = (String[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        // Null elements of a String array are copied as null.
                        Value[i] = t[i];
                    }
                }
                else if (obj instanceof Boolean[])
                {
                    Boolean[] t = (Boolean[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        // Each wrapper array branch unboxes its elements for toString, so a null
                        // element throws and the result becomes null.
                        Value[i] = Boolean.toString(t[i]);
                    }
                }
                else if (obj instanceof Character[])
                {
                    Character[] t = (Character[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        Value[i] = Character.toString(t[i]);
                    }
                }
                else if (obj instanceof Byte[])
                {
                    Byte[] t = (Byte[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        Value[i] = Byte.toString(t[i]);
                    }
                }
                else if (obj instanceof Short[])
                {
                    Short[] t = (Short[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        Value[i] = Short.toString(t[i]);
                    }
                }
                else if (obj instanceof Integer[])
                {
                    Integer[] t = (Integer[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        Value[i] = Integer.toString(t[i]);
                    }
                }
                else if (obj instanceof Long[])
                {
                    Long[] t = (Long[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        Value[i] = Long.toString(t[i]);
                    }
                }
                else if (obj instanceof Float[])
                {
                    Float[] t = (Float[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        Value[i] = Float.toString(t[i]);
                    }
                }
                else if (obj instanceof Double[])
                {
                    Double[] t = (Double[]) obj;

                    Value = new String[t.length];
                    for (int i = 0; i < t.length; i++)
                    {
                        Value[i] = Double.toString(t[i]);
                    }
                }

            }
            else
            {
                // A scalar of an unsupported type matches no branch and keeps a null Value.
                isArray = false;
                if (obj instanceof String)
                {
                    String t = (String) obj;

                    Value = new String[1];
                    Value[0] = t;
                }
                else if (obj instanceof Boolean)
                {
                    Boolean t = (Boolean) obj;

                    Value = new String[1];
                    Value[0] = Boolean.toString(t);
                }
                else if (obj instanceof Character)
                {
                    Character t = (Character) obj;

                    Value = new String[1];
                    Value[0] = Character.toString(t);
                }
                else if (obj instanceof Byte)
                {
                    Byte t = (Byte) obj;

                    Value = new String[1];
                    Value[0] = Byte.toString(t);
                }
                else if (obj instanceof Short)
                {
                    Short t = (Short) obj;

                    Value = new String[1];
                    Value[0] = Short.toString(t);
                }
                else if (obj instanceof Integer)
                {
                    Integer t = (Integer) obj;

                    Value = new String[1];
                    Value[0] = Integer.toString(t);
                }
                else if (obj instanceof Long)
                {
                    Long t = (Long) obj;

                    Value = new String[1];
                    Value[0] = Long.toString(t);
                }
                else if (obj instanceof Float)
                {
                    Float t = (Float) obj;

                    Value = new String[1];
                    Value[0] = Float.toString(t);
                }
                else if (obj instanceof Double)
                {
                    Double t = (Double) obj;

                    Value = new String[1];
                    Value[0] = Double.toString(t);
                }
            }

            // Reached for any object whose canonical name is not null, supported or not, so
            // callers must check getValue for null to tell supported types apart.
            info = new classinfo(ClassName, Value, isArray);
        }
        catch (Exception e)
        {
            // An object with no canonical name (anonymous or local classes) fails on the endsWith
            // check above and also ends here with a null result.
            System.out.println("Not support Class" + obj.getClass().getCanonicalName());
            info = null;
        }

        return info;
    }
}

/*
 * Creates IN2Statistics objects by class name through reflection and caches each class's
 * no-argument constructor, so later calls skip the lookup.
 */
package com.syrovia.dor.api.statistics;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ClassLoadManager {
    private static final HashMap<String, Constructor<?>> objectMap = new HashMap<String, Constructor<?>>();

    /**
     * Each call returns a new instance. If the lookup fails, the error is printed and con stays
     * null, so newInstance throws and null is returned. A class that is not an IN2Statistics also
     * yields null through the cast.
     */
    public static synchronized IN2Statistics getClassObject(String ClassName) {
        Constructor<?> con = objectMap.get(ClassName);
        IN2Statistics excuter = null;
        try {
            if (con == null) {
                try {
                    Class<?> runner = Class.forName(ClassName);
                    Class[] args = new Class[]{};
                    con = runner.getConstructor(args);
                    objectMap.put(ClassName, con);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            excuter = (IN2Statistics) con.newInstance();
        } catch (Exception e) {
            excuter = null;
            e.printStackTrace();
        }
        return excuter;
    }
}

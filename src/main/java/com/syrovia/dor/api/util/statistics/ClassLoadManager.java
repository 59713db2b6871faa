/*
 * Creates statistics objects by class name and caches each class's no-argument constructor, so the
 * reflective lookup runs once per name. Each call returns a new instance.
 */
package com.syrovia.dor.api.util.statistics;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ClassLoadManager {
	private static final HashMap<String, Constructor<?>> objectMap = new HashMap<String, Constructor<?>>();

	public static synchronized IN2Statistics getClassObject(String ClassName) {
		Constructor<?> con = objectMap.get(ClassName);
		try {
			if (con == null) {
				try {
					Class<?> runner = Class.forName(ClassName);
					Class<?>[] args = new Class[] {};
					con = runner.getConstructor(args);
					objectMap.put(ClassName, con);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any failure to load, construct or cast the class is printed, and null is returned.
			return (IN2Statistics) con.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

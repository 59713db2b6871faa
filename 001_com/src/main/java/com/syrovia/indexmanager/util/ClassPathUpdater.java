package com.syrovia.indexmanager.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds a file or URL to the system classloader at runtime
 * by calling URLClassLoader.addURL(URL url) through reflection.
 */
public class ClassPathUpdater {
    private static final Class[] PARAMETERS = new Class[]{URL.class};
    private static final Class<?> CLASS_LOADER = URLClassLoader.class;
	
    public static void add (URL url)
		    throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Requires the system class loader to be a URLClassLoader; otherwise this cast throws
		// ClassCastException.
		URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		Method method = CLASS_LOADER.getDeclaredMethod("addURL", PARAMETERS);
		// addURL is protected, so it can only be called from here through reflection with access
		// enabled.
		method.setAccessible(true);
		method.invoke(sysloader,(Object)url);
    }
    
    public static void add (File f)
		    throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    	// For an existing directory, toURI ends in a slash, which URLClassLoader needs in order to
    	// treat the URL as a directory.
    	URL url = f.toURI().toURL();
		add(url);
    }

}

package com.syrovia.indexmanager.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds a file or URL at runtime to LOADER, the loader of task and customizer classes.
 */
public class ClassPathUpdater {
    private static final Class[] PARAMETERS = new Class[]{URL.class};
    private static final Class<?> CLASS_LOADER = URLClassLoader.class;
	
    public static void add (URL url)
		    throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		LOADER.addURL(url);	// Java 9+: the system loader is no URLClassLoader, so classes load through LOADER
    }

	public static final Loader LOADER = new Loader();
	public static class Loader extends URLClassLoader {
		Loader() {super(new URL[0], ClassLoader.getSystemClassLoader());}
		@Override public void addURL(URL url) {super.addURL(url);}
	}
    
    public static void add (File f)
		    throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    	// For an existing directory, toURI ends in a slash, which URLClassLoader needs in order to
    	// treat the URL as a directory.
    	URL url = f.toURI().toURL();
		add(url);
    }

}

package com.syrovia.taskscheduler.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassPathUpdater 
{
	private static final Class[] PARAMETERS = new Class[]{URL.class};	//addURL의 파라미터 타입.
	private static final Class<?> CLASS_LOADER = URLClassLoader.class;  //addURL을 가진 class Loader 타입.
	
	/**
	 * classpath(URL)를 추가한다.
	 * @param url
	 * @throws IOException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException 
	 */
	public static void add(URL url) throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException 
	{
	    LOADER.addURL(url);	// Java 9+: the system loader is no URLClassLoader, so classes load through LOADER
	}

	public static final Loader LOADER = new Loader();
	public static class Loader extends URLClassLoader {
		Loader() {super(new URL[0], ClassLoader.getSystemClassLoader());}
		@Override public void addURL(URL url) {super.addURL(url);}
	}
	
	/**
	 * classpath(File)를 추가한다.
	 * @param f
	 * @throws IOException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException 
	 */
	public static void add(File f) throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException 
	{
		add(f.toURI().toURL());
	}
}

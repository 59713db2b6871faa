/*
 * Builds a TaskRunnable from an XML task script. The file is read as UTF-8 and any leading byte
 * order mark is stripped. After parsing, TASK_COMMON/JAVA_CLASS names the class to load through
 * ClassPathUpdater.LOADER. The class is built through its public one-Element constructor with the
 * whole root, or its no-argument constructor if that is absent. It is then given the file name and
 * the TASK_COMMON element, and onCreate decides whether it is kept. Any failure is logged and
 * yields null, so callers need only check for null.
 */
package com.syrovia.indexmanager.indexbroker.task;

import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.util.FileUtil;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TaskFactory {
	public static TaskRunnable CreateTask(String scriptFileName) {
		try {
			Element xmlRoot = loadXML(scriptFileName);
			Element xmlCommon = xmlRoot.getChild("TASK_COMMON");
			String m_taskClassName = xmlCommon.getChildTextTrim("JAVA_CLASS");

			Class<?> c = null;
			try {
				// The true argument runs the class's static initialisers as it loads.
				c = Class.forName(m_taskClassName, true, com.syrovia.indexmanager.util.ClassPathUpdater.LOADER);
			} catch (ClassNotFoundException e) {
				throw new Exception("ClassNotFoundException : " + m_taskClassName);
			}

			// getConstructor finds only a public constructor taking exactly one org.jdom Element.
			Class[] argType = { Element.class };
			Constructor<?> con = null;

			boolean bDefaltConstractor = false;
			try {
				con = c.getConstructor(argType);
			} catch (SecurityException e1) {
				throw new Exception("SecurityException" + m_taskClassName);
			} catch (NoSuchMethodException e1) {
				// -- Constructor is not exist. then using default
				// constractor
				bDefaltConstractor = true;
			}

			Object[] initArg = { xmlRoot };
			TaskRunnable taskRunnable = null;
			try {
				if (bDefaltConstractor) {
					taskRunnable = (TaskRunnable)c.newInstance();
				} else {
					taskRunnable = (TaskRunnable)con.newInstance(initArg);	
				}
			} catch (IllegalArgumentException e) {
				throw new Exception("IllegalArgumentException" + m_taskClassName);	
			} catch (InstantiationException e) {
				throw new Exception("InstantiationException" + m_taskClassName);
			} catch (IllegalAccessException e) {
				throw new Exception("IllegalAccessException" + m_taskClassName);
			} catch (InvocationTargetException e) {
				// Exceptions thrown inside the task constructor arrive wrapped here; only the
				// class name goes into the message.
				throw new Exception("InvocationTargetException" + m_taskClassName);
			}

			taskRunnable.setCurrXmlFileName(scriptFileName);
			taskRunnable.createSchedule(xmlCommon);

			// A false from onCreate discards the configured object, and the method falls through
			// to return null.
			if(taskRunnable.onCreate(xmlRoot)) return taskRunnable;
			LogUtil.IndexBroker.error("Failed to call onCreate : {}",m_taskClassName);
		}catch (Exception e) {
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		return null;
	}


	private static Element loadXML(String xmlFile) throws Exception {
		String xmlcontent = FileUtil.File2String(xmlFile,"UTF-8");
		xmlcontent = utf8trim(xmlcontent);
		
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(new StringReader(xmlcontent));
		return doc.getRootElement();
	}

	private static String utf8trim(String str) {
		byte[] strByte = null;
		try {
			strByte = str.getBytes("UTF-8"); 
			// Checks for the three-byte UTF-8 byte order mark EF BB BF; a file starting with those
			// bytes then '<' comes back starting at '<'.
			if (strByte[0] == (byte) 0xEF
					&& strByte[1] == (byte) 0xBB
					&& strByte[2] == (byte) 0xBF) {
				return new String(strByte, 3, strByte.length - 3, "UTF-8");
			} else {
				return str;
			}
		} catch (Exception e) {
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		return null;
	}
}

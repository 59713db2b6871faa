/*
 * Keeps one shared instance that caches Properties objects by name, together with the file
 * modification time each was loaded at. setFilePath chooses the current file and names its entry
 * after the file name. load rereads that file only when its modification time differs from the
 * recorded one, and gV calls load before each lookup, so edits to the file show up on the next
 * read. changeValue writes an edited copy back to the same file.
 */
package com.syrovia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertiesUtil {
	private String currentPropName = "";
	private String currentFilePath = "";
	public void setFilePath(String string) {
		currentFilePath = string;
		currentPropName = new File(string).getName();
		this.load(currentPropName);
	}
	private String filePathRoot=null;
	public void setFilePathRoot(String string){
		filePathRoot = string;
	}
	private HashMap props = new HashMap();
	public Properties getProps(String propName){
		return (Properties) props.get(propName);
	}
	public Properties getProps(){
		return (Properties) props.get(currentPropName);
	}
	public void setProps(String propName,Properties prop){
		props.put(propName,prop);
	}
	
	private HashMap propsTime = new HashMap();
	public long getPropsTime(String propName){
		if(this.propsTime.get(propName) == null) return 0;
		return ((Long) propsTime.get(propName)).longValue();
	}
	
	private String propsName[] = new String[0];
	private static PropertiesUtil instance;
	
	/**
	 * Registered names are the ones loads() reloads and close() drops.
	 */
	public void addPropName(String str) {
		propsName = StrUtil.addArrayObject(propsName, str);
	}
	
	public synchronized static PropertiesUtil getInstance(){
		if(instance==null) instance = new PropertiesUtil();
		return instance;
	}
	private PropertiesUtil(){		
	}	
	
	public void load(){
		this.load(currentPropName);
	}
	public void load(String propName) {	
		File file = null;
		FileInputStream fl = null;
		try {
			file = new File(currentFilePath);
			// Every name is read from currentFilePath, whatever propName says. A missing file
			// reports time 0, which matches the 0 of a never-loaded name, so nothing is read.
			// Loading into an existing Properties object adds and overwrites keys but keeps keys
			// that were removed from the file.
			if(this.getPropsTime(propName)!=file.lastModified()) {
				fl = new FileInputStream(currentFilePath);
				if(this.getProps(propName)==null) this.setProps(propName,new Properties());
				this.getProps(propName).load(fl);
				this.propsTime.put(propName,new Long(file.lastModified()));			
				fl.close();
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, "filePath:" + this.currentFilePath);
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
		finally{
			try {
				if(fl != null) fl.close();
			} catch (IOException e) {
				LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			}
		}
	}	
	public void changeValue(String key, String value) {
		try{
			Properties newProp = new Properties();
			Properties oldProp = getProps();
			// Only keys already present are rewritten, so an unknown key is not added; the cached
			// copy is left as it was until a later load rereads the file.
			Enumeration em = oldProp.propertyNames();
			while (em.hasMoreElements()) {
				String oldKey = StrUtil.getString(em.nextElement());
				String oldValue = StrUtil.getString(oldProp.getProperty(oldKey));
				//변경작업
				String newKey=oldKey;
				String newValue=oldValue;
				if(key.equals(oldKey)) newValue = value;
				newProp.setProperty(newKey, newValue);
			}
			saveProp(newProp, currentFilePath);
		}catch (Exception e) {
			LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
		}
	}
	public void view(String szPropName){
		Properties prop = getProps(szPropName);
		try{
			System.out.println("########## " +szPropName +" is loaded " );
			Enumeration em = prop.propertyNames();
			while(em.hasMoreElements()){
				String propEachName = StrUtil.getString(em.nextElement());
				System.out.println(StrUtil.setLength(propEachName,40) +" : "+prop.getProperty(propEachName));
			}
		}catch(Exception e){
			LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
		}
	}
	
	
	public void loads() {
		try {
			for(int i=0;i<propsName.length;i++){
				load(propsName[i]);
			}
		} catch(Exception e){
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
	}
	/**
	 * Drops the cached Properties of each registered name but keeps their recorded load times.
	 */
	public void close(){
		try{
			for(int i=0;i<propsName.length;i++){
				props.remove(propsName[i]);
			}
		} catch(Exception e){
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
	}
	public void saveProp(Properties prop, String filename) {
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(filename);
			prop.store(fo, filename);
		} catch (IOException e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
		finally{
			try {
				if(fo != null) fo.close();
			} catch (IOException e) {
				LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			}
		}
	}	
	public String gV(String key){
		return this.gV(currentPropName,key);
	}
	
	
	
	public String gV(String propName, String key) {
		this.load();
		Object retValue = getProps(propName).get(key);
		return StrUtil.toKor(StrUtil.getString(retValue));
	}
	
	public String[] getPropertyValues(String key,String delim) {
		String[] data = new String[0];
		try {
			String value = this.gV(key);
			// StringTokenizer treats every character of delim as a separator and skips empty
			// tokens: "a, b,,c" with "," gives a, b, c after trimming. Any failure yields an empty
			// array.
			StringTokenizer st = new StringTokenizer(value,delim);
			data= new String[st.countTokens()];
			for(int i = 0 ;i < data.length; i++){ 
				data[i] = st.nextToken().trim();
			}
		} catch (Exception e) {
			
		}
		return data;
	}
	public String[] gVs(String key,String delim){
		return this.getPropertyValues(key,delim);
	}
}

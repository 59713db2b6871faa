/*
 * Keeps one shared cache of Properties objects keyed by name, along with the file modification
 * time each was last loaded at. setFilePath records a current file path and name and loads it.
 * Every later load reads that same current path into whichever name is given, and only when the
 * file's modification time differs from the cached one. gV reloads before each lookup, so edits to
 * the file show up without a restart, while changeValue and saveProp write back to disk.
 */
package com.syrovia.dor.salsa;

import com.syrovia.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertiesUtil {

  private String currentPropName = "";
  private String currentFilePath = "";

  public void setFilePath(String string) {
    this.currentFilePath = string;
    File oFile = new File(string);
    // The cache key is the bare file name, so two paths ending in the same name share one entry.
    this.currentPropName = oFile.getName();
    load(this.currentPropName);
  }

  /** 설정 파일 정보를 Map을 이용하여 관리한다. */
  private HashMap<String, Properties> props = new HashMap<String, Properties>();

  public Properties getProps(String propName) {
    return props.get(propName);
  }

  public Properties getProps() {
    return props.get(this.currentPropName);
  }

  public void setProps(String propName, Properties prop) {
    props.put(propName, prop);
  }

  /** 설정 파일의 최종 수정시간을 Map을 이용하여 관리한다. */
  private HashMap<String, Long> propsTime = new HashMap<String, Long>();

  public long getPropsTime(String propName) {
    // A name never loaded reports 0, which makes the first load of an existing file read it; for a
    // missing file File.lastModified is also 0, so nothing is read and the entry stays absent.
    if (propsTime.get(propName) == null) return 0;
    else return propsTime.get(propName);
  }

  // 설정 파일의 목록 정보를 배열로 관리한다.
  private String propsName[] = {};

  public void addPropName(String str) {
    propsName = StrUtil.addArrayObject(propsName, str);
  }

  /** 아래는 객체를 생성한다. */
  private static PropertiesUtil instance;

  /**
   * Creates the single shared instance on first call; the lock makes concurrent first calls get
   * the same object.
   */
  public static synchronized PropertiesUtil getInstance() {
    if (instance == null) {
      instance = new PropertiesUtil();
    }
    return instance;
  }

  private PropertiesUtil() {}

  public void load() {
    load(this.currentPropName);
  }

  public void load(String propName) {
    File file = null;
    FileInputStream fl = null;
    try {
      file = new File(this.currentFilePath);

      if (getPropsTime(propName) != file.lastModified()) {
        fl = new FileInputStream(this.currentFilePath);
        if (getProps(propName) == null) setProps(propName, new Properties());
        // Loads into the existing Properties object, so values in the file overwrite cached ones,
        // while keys no longer in the file remain.
        getProps(propName).load(fl);
        propsTime.put(propName, new Long(file.lastModified()));
        fl.close();
      }

    } catch (Exception e) {
      System.out.println("filePath:" + this.currentFilePath);
      System.out.println(getTrace(e));
    } finally {
      try {
        if (fl != null) fl.close();
      } catch (IOException ioe) {
        System.out.println(getTrace(ioe));
      }
    }
  }

  public void changeValue(String key, String value) {
    try {
      Properties newProp = new Properties();
      // Builds a full copy with only the matching key changed, so a key not already present is not
      // added. The cached copy stays as it was until a later load sees a different modification
      // time.
      Properties oldProp = getProps();
      for (Enumeration<?> em = oldProp.propertyNames(); em.hasMoreElements(); ) {
        String k = StrUtil.getString(em.nextElement());
        String v = StrUtil.getString(oldProp.getProperty(k));
        String value2 = v;
        if (key.equals(k)) value2 = value;
        newProp.setProperty(k, value2);
      }
      saveProp(newProp, this.currentFilePath);
    } catch (Exception e) {
      System.out.println(getTrace(e));
    }
  }

  public void view(String szPropName) {
    Properties prop = getProps(szPropName);
    try {
      System.out.println("########## " + szPropName + " is loaded ");
      for (Enumeration<?> em = prop.propertyNames(); em.hasMoreElements(); ) {
        String k = StrUtil.getString(em.nextElement());
        System.out.println(StrUtil.setLength(k, 40) + " : " + prop.getProperty(k));
      }
    } catch (Exception e) {
      System.out.println(getTrace(e));
    }
  }

  public void loads() {
    try {
      for (int i = 0; i < propsName.length; i++) {
        load(propsName[i]);
      }
    } catch (Exception e) {
      System.out.println(getTrace(e));
    }
  }

  /**
   * Drops only the cached names registered through addPropName; their modification times stay in
   * propsTime.
   */
  public void close() {
    try {
      for (int i = 0; i < propsName.length; i++) {
        props.remove(propsName[i]);
      }
    } catch (Exception e) {
      System.out.println(getTrace(e));
    }
  }

  public void saveProp(Properties prop, String filename) {
    try (FileOutputStream fos = new FileOutputStream(filename)) {
      prop.store(fos, filename);
    } catch (IOException e) {
      System.out.println(getTrace(e));
    }
  }

  public String gV(String key) {
    return gV(this.currentPropName, key);
  }

  public String gV(String propName, String key) {
    load();
    // Requires that the named entry was loaded; when getProps returns null this line throws.
    Object retValue = getProps(propName).get(key);
    return StrUtil.toKor(StrUtil.getString(retValue));
  }

  public String[] getPropertyValues(String key, String delim) {
    StringTokenizer st;
    String[] data = new String[0];
    try {
      String value = gV(key);
      // Empty tokens are skipped and each token is trimmed; for example "a, b,,c" with delimiter
      // "," gives a, b and c. Any exception leaves the empty array as the result.
      st = new StringTokenizer(value, delim);
      data = new String[st.countTokens()];
      for (int i = 0; i < data.length; i++) {
        data[i] = st.nextToken().trim();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  public String[] gVs(String key, String delim) {
    return getPropertyValues(key, delim);
  }

  /**
   * Returns the full stack trace as text; the methods above print it instead of rethrowing.
   */
  static String getTrace(Throwable e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}

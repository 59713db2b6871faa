/*
 * Static cache from the name or path a caller used to an IndexPathInfo, resolving relative names
 * against a base directory or an extended base directory. Several keys can share one IndexPathInfo
 * when they resolve to the same canonical path, and deletePathObject removes all of them together.
 * Changes to the directory type or base paths affect only objects built after the change.
 */
package com.syrovia.dor.indexObject;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IndexPathManager {
    private static String DirectoryObj = "FSDirectory";
    private static String mBaseIndexPath = "../index";
    private static String mBaseExtendIndexPath = null;
    private static HashSet<String> mExtendIndexList = null;

    /**
     * Keys are the caller's strings as given; values may be shared between keys.
     */
    private static Map<String, IndexPathInfo> CurrPathObjectMap = new ConcurrentHashMap<String, IndexPathInfo>();

    public static void SetDirectoryObject(String DirectoryCase) {
        DirectoryObj = DirectoryCase;
    }

    public static void SetLocalIndexBasePath(String BaseIndexPath) {
        mBaseIndexPath = BaseIndexPath;
    }

    public static void SetLocalExtendIndexBasePath(String BaseExtendIndexPath, HashSet<String> ExtendIndexList) {
        mBaseExtendIndexPath = BaseExtendIndexPath;
        mExtendIndexList = ExtendIndexList;
    }

    public static IndexPathInfo getPathObject(File IndexFile) throws IOException {
        return getPathObject(IndexFile, false);
    }

    public static IndexPathInfo getPathObject(String IndexNameOrPath) {
        return getPathObject(IndexNameOrPath, false);
    }

    /**
     * The canonical path string becomes the cache key.
     */
    public static IndexPathInfo getPathObject(File IndexFile, boolean create) throws IOException {
        return getPathObject(IndexFile.getCanonicalPath(), create);
    }

    /**
     * Removes the given key, then every other key whose object has the same canonical path;
     * example: "news" and "/data/index/news" resolving to one directory are dropped together.
     */
    public static void deletePathObject(String IndexNameOrPath) {
        synchronized (CurrPathObjectMap) {
            IndexPathInfo tObj = CurrPathObjectMap.remove(IndexNameOrPath);
            if (tObj != null) {
                List<String> keys = new ArrayList<String>();
                Iterator<String> it = CurrPathObjectMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    IndexPathInfo sObj = CurrPathObjectMap.get(key);
                    if (sObj.equals(tObj)) {
                        keys.add(key);
                    }
                }
                for (String key : keys) {
                    CurrPathObjectMap.remove(key);
                }
            }
        }
    }

    /**
     * Absolute paths are used as is. With an extended base set, a name whose last component is in
     * the extend list goes under that base, and other names try it first and fall back to the
     * normal base when missing there. A failed construction returns null. Unless create is set,
     * the directory must pass isIN2Index, otherwise null is returned and nothing is cached, so the
     * next call checks again.
     */
    public
    static IndexPathInfo getPathObject(String IndexNameOrPath, boolean create) {
        if (IndexNameOrPath == null) return null;
        IndexPathInfo Obj = null;
        synchronized (CurrPathObjectMap) {
            Obj = CurrPathObjectMap.get(IndexNameOrPath);
            if (Obj == null) {
                File file = new File(IndexNameOrPath);
                if (!file.isAbsolute()) {
                    if (mBaseExtendIndexPath != null) {
                        String fileName = file.getName();
                        if (mExtendIndexList != null && mExtendIndexList.contains(fileName)) {
                            file = new File(mBaseExtendIndexPath, IndexNameOrPath);
                        } else {
                            file = new File(mBaseExtendIndexPath, IndexNameOrPath);
                            if (!file.exists()) {
                                file = new File(mBaseIndexPath, IndexNameOrPath);
                            }
                        }
                    } else
                        file = new File(mBaseIndexPath, IndexNameOrPath);
                }

                try {
                    Obj = new IndexPathInfo(file, DirectoryObj);
                } catch (Exception e) {
                    return Obj;
                }
                // If another key already holds an object for the same canonical path, that object
                // is reused, so it keeps its own original name rather than the one just set.
                if (create || Obj.isIN2Index()) {
                    Obj.setOrgIndexNameOrPath(IndexNameOrPath);
                    for (IndexPathInfo value : CurrPathObjectMap.values()) {
                        if (value.equals(Obj)) {
                            Obj = value;
                            break;
                        }
                    }
                    CurrPathObjectMap.put(IndexNameOrPath, Obj);
                } else {
                    Obj = null;
                }
            }
        }
        return Obj;
    }
}

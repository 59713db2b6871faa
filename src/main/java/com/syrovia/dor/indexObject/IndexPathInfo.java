/*
 * Describes one index directory and its "taxonomy" subdirectory, and opens the Lucene Directory
 * objects for both lazily. Identity for equals, hashCode and toString is the canonical path fixed
 * at construction, so hash maps treat different spellings of one directory as a single key. Each
 * Directory pair is created on first request under the object's monitor, as a file-system or
 * in-memory Directory wrapped in an NRTCachingDirectory. isIN2Index looks for marker files to
 * decide whether the directory holds an index.
 */
package com.syrovia.dor.indexObject;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.NRTCachingDirectory;
import org.apache.lucene.store.RAMDirectory;

public class IndexPathInfo {

    /**
     * Canonical path captured once; it does not follow a later rename of the directory on disk.
     */
    private String IndexFullPath = null;
    private String TaxIndexFullPath = null;
    private Directory Main_Directory = null;
    private Directory Main_OrgDirectory = null;
    private Directory Tax_Directory = null;
    private Directory Tax_OrgDirectory = null;
    private File file = null;
    private File taxfile = null;
    private String DirectoryObj = "FSDirectory";
    private boolean ChecktedIndex = false;
    private String OrgIndexNameOrPath = null;
    private long LastModifiedTime = 0L;

    /**
     * getCanonicalPath may throw IOException, which IndexPathManager treats as "no index";
     * lastModified is 0 when the directory does not exist.
     */
    public IndexPathInfo(File indexFile, String DirectoryCase) throws IOException {
        this.DirectoryObj = DirectoryCase;
        this.file = indexFile;

        LastModifiedTime = file.lastModified();
        this.taxfile = new File(file, "taxonomy");
        IndexFullPath = this.file.getCanonicalPath();
        TaxIndexFullPath = this.taxfile.getCanonicalPath();
    }

    public void setOrgIndexNameOrPath(String IndexNameOrPath) {
        this.OrgIndexNameOrPath = IndexNameOrPath;
    }

    public String getOrgIndexNameOrPath() {
        return this.OrgIndexNameOrPath;
    }

    public String getParentName() {
        return file.getParent();
    }

    public String getIndexName() {
        return file.getName();
    }

    public String getIndexFullPath() {
        return this.IndexFullPath;
    }

    public String getTaxIndexFullPath() {
        return this.TaxIndexFullPath;
    }

    public Directory getDirectory() throws IOException {
        MakeNewDirectoryObject(1);
        return this.Main_Directory;
    }

    public Directory getOrgDirectory() throws IOException {
        MakeNewDirectoryObject(1);
        return this.Main_OrgDirectory;
    }

    public Directory getTaxanomyDirectory() throws IOException {
        MakeNewDirectoryObject(2);
        return this.Tax_Directory;
    }

    public Directory getTaxanomyOrgDirectory() throws IOException {
        MakeNewDirectoryObject(2);
        return this.Tax_OrgDirectory;
    }

    public File getIndexFileObject() {
        return this.file;
    }

    public File getTaxIndexFileObject() {
        return this.taxfile;
    }

    /**
     * Case 1 builds the main pair and any other value builds the taxonomy pair; once built, the
     * same objects are returned on every later call.
     */
    private synchronized void MakeNewDirectoryObject(int Case) throws IOException {
        if (Case == 1) {
            if (this.Main_Directory == null) {
                Main_OrgDirectory = MakeOrgDirectory(this.file);
                // The NRTCachingDirectory arguments are Lucene's max merge size of 5 MB and max
                // cached total of 60 MB.
                Main_Directory = new NRTCachingDirectory(Main_OrgDirectory, 5.0, 60.0);
            }
        } else {
            if (this.Tax_Directory == null) {
                Tax_OrgDirectory = MakeOrgDirectory(this.taxfile);
                Tax_Directory = new NRTCachingDirectory(Tax_OrgDirectory, 5.0, 60.0);
            }
        }
    }

    /**
     * In RAMDirectory mode the disk contents are copied into memory at open and the FSDirectory is
     * closed, so the returned Directory is separate from the files afterwards; a missing directory
     * is first created with mkdir.
     */
    private Directory MakeOrgDirectory(File f) throws IOException {
        Directory dir;
        if (this.DirectoryObj.equals("RAMDirectory")) {
            if (!f.exists())
                f.mkdir();
            FSDirectory fsDir = FSDirectory.open(f);
            try {
                dir = new RAMDirectory(fsDir, IOContext.DEFAULT);
            } finally {
                fsDir.close();
            }
        } else {
            dir = FSDirectory.open(f);
        }
        return dir;
    }

    /**
     * Only a true result returns early, so a false answer is worked out again on every call while
     * a true one is kept.
     */
    public boolean isIN2Index() {
        if (this.ChecktedIndex) return this.ChecktedIndex;
        try {
            this.ChecktedIndex = true;
            if (this.file.exists() && this.file.isDirectory()) {
                // Needs segments.gen or write.lock in the main directory and also in the taxonomy
                // subdirectory; missing either makes the result false.
                if (!new File(this.file, "segments.gen").exists() &&
                        !new File(this.file, "write.lock").exists()) {
                    this.ChecktedIndex = false;
                } else {
                    if (this.taxfile.exists() && this.taxfile.isDirectory()) {
                        if (!new File(this.taxfile, "segments.gen").exists() &&
                                !new File(this.taxfile, "write.lock").exists()) {
                            this.ChecktedIndex = false;
                        }
                    } else
                        this.ChecktedIndex = false;
                }
            } else {
                this.ChecktedIndex = false;
            }
        } catch (Exception e) {
            this.ChecktedIndex = false;
        }
        return this.ChecktedIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IndexPathInfo) {
            return this.getIndexFullPath().equals(((IndexPathInfo) obj).getIndexFullPath());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return this.getIndexFullPath();
    }

    @Override
    public int hashCode() {
        return this.getIndexFullPath().hashCode();
    }

    /**
     * Stored value only; the constructor seeds it from the directory's modification time.
     */
    public void setLasModfiedTime(long time) {
        this.LastModifiedTime = time;
    }

    public long getLasModifiedTime() {
        return this.LastModifiedTime;
    }

    /**
     * Sums fileLength over every name listAll reports for the cached main Directory, opening it if
     * it is not open yet.
     */
    public long indexSize() throws Exception {
        long indexSize = 0;
        String[] list = getDirectory().listAll();
        for (int i = 0; i < list.length; i++) {
            indexSize += getDirectory().fileLength(list[i]);
        }
        return indexSize;
    }
}

// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A folder named *.nsf. Each document is a file <UNID>.doc (see Document), each view a file
 * <name>.view (see View). An optional database.properties holds title=... and role.<user>=[A];[B].
 */
public class Database {
    final Session session;
    final File dir;
    private final String path;
    private boolean open;

    Database(Session session, String path) {
        this.session = session;
        this.path = path;
        this.dir = new File(session.root, path);
    }

    public String getFilePath() throws NotesException { return path; }

    public String getFileName() throws NotesException { return dir.getName(); }

    public String getTitle() throws NotesException { return props().getProperty("title", dir.getName()); }

    public boolean isOpen() throws NotesException { return open; }

    public void open() throws NotesException {
        if (!dir.isDirectory()) throw new NotesException(4084, "File does not exist: " + path);
        open = true;
    }

    public View getView(String name) throws NotesException {
        File f = new File(dir, name + ".view");
        return f.isFile() ? new View(this, name, load(f)) : null;
    }

    public Document getDocumentByUNID(String unid) throws NotesException {
        File f = new File(dir, unid + ".doc");
        if (!f.isFile()) throw new NotesException(4091, "Invalid universal id: " + unid);
        return new Document(this, f);
    }

    public DocumentCollection search(String formula, DateTime since, int max) throws NotesException {
        List<Document> found = new ArrayList<Document>();
        for (Document d : documents()) {
            if (max > 0 && found.size() >= max) break;
            if ((since == null || d.modified().after(since.toJavaDate())) && session.isTrue(session.evaluate(formula, d))) found.add(d);
        }
        return new DocumentCollection(found);
    }

    public Vector queryAccessRoles(String name) throws NotesException {
        Vector roles = new Vector();
        for (String r : props().getProperty("role." + name, "").split(";")) if (r.trim().length() > 0) roles.add(r.trim());
        return roles;
    }

    /** Documents sorted by last-modified time, then UNID. */
    List<Document> documents() throws NotesException {
        List<Document> docs = new ArrayList<Document>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) if (f.isFile() && f.getName().endsWith(".doc")) docs.add(new Document(this, f));
        }
        docs.sort(Comparator.comparing(Document::modified));
        return docs;
    }

    private Properties props() throws NotesException {
        File f = new File(dir, "database.properties");
        return f.isFile() ? load(f) : new Properties();
    }

    static Properties load(File f) throws NotesException { return load(f, null); }

    static Properties load(File f, final java.util.Map<String, String> order) throws NotesException {
        Properties p = new Properties() {
            public synchronized Object put(Object k, Object v) {
                if (order != null) order.put((String) k, (String) v);
                return super.put(k, v);
            }
        };
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (Exception e) {
            throw new NotesException(4000, e.toString());
        }
        return p;
    }
}

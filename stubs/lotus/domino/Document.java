// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A file <UNID>.doc in properties form (UTF-8): one item a line, Name=value, several values
 * separated by ';'. $type.Name=<code> sets an item's type (default 1280 text; 1 rich text,
 * 768 numbers, 1024 date "yyyy-MM-dd HH:mm:ss", 1074 names, 1075 readers, 1076 authors).
 * $Modified gives the last-modified time, else the file's time. Attachments are the files in
 * the folder <UNID>.files beside it.
 */
public class Document {
    private final File file;
    private Map<String, String> items;

    Document(Database db, File file) { this.file = file; }

    public String getUniversalID() throws NotesException {
        return file.getName().substring(0, file.getName().length() - 4);
    }

    public DateTime getLastModified() throws NotesException { return new DateTime(modified()); }

    public Vector getItems() throws NotesException {
        Vector v = new Vector();
        for (String name : items().keySet()) if (!name.startsWith("$type.")) v.add(new Item(this, name));
        return v;
    }

    public String getItemValueString(String name) throws NotesException {
        Vector v = values(name);
        return v.isEmpty() ? "" : v.get(0).toString();
    }

    public EmbeddedObject getAttachment(String name) throws NotesException {
        File f = new File(attachDir(), name);
        return f.isFile() ? new EmbeddedObject(f) : null;
    }

    public boolean remove(boolean force) throws NotesException {
        File[] files = attachDir().listFiles();
        if (files != null) for (File f : files) f.delete();
        attachDir().delete();
        return file.delete();
    }

    Date modified() {
        try {
            String m = raw("$Modified");
            if (m != null) return Session.parse(m);
        } catch (NotesException e) {
            // fall back to the file time
        }
        return new Date(file.lastModified() / 1000 * 1000);
    }

    List<String> attachmentNames() {
        String[] names = attachDir().list();
        if (names == null) return new ArrayList<String>();
        Arrays.sort(names);
        return new ArrayList<String>(Arrays.asList(names));
    }

    int type(String name) throws NotesException {
        String t = raw("$type." + name);
        return t == null ? 1280 : Integer.parseInt(t.trim());
    }

    String raw(String name) throws NotesException {
        if (items().containsKey(name)) return items().get(name);
        for (Map.Entry<String, String> e : items().entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    /** The item's values; numbers as Double. Empty when the item is missing. */
    Vector values(String name) throws NotesException {
        Vector v = new Vector();
        String raw = raw(name);
        if (raw == null) return v;
        int type = type(name);
        for (String s : type == 1 ? new String[] {raw} : raw.split(";", -1)) v.add(type == 768 ? (Object) Double.valueOf(s.trim()) : s);
        return v;
    }

    private File attachDir() {
        return new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - 4) + ".files");
    }

    private Map<String, String> items() throws NotesException {
        if (items == null) {
            items = new LinkedHashMap<String, String>();
            Database.load(file, items);
        }
        return items;
    }
}

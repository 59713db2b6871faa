// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A view file holds columns=Item1,Item2 and optionally select=<formula> (default @All). Its
 * entries are the selected documents, sorted by last-modified time, which is also the view's key.
 */
public class View {
    private final Database db;
    private final String name;
    private final Properties def;

    View(Database db, String name, Properties def) { this.db = db; this.name = name; this.def = def; }

    public Vector getColumnNames() throws NotesException {
        Vector names = new Vector();
        for (String c : def.getProperty("columns", "").split(",")) if (c.trim().length() > 0) names.add(c.trim());
        return names;
    }

    public ViewEntryCollection getAllEntries() throws NotesException { return new ViewEntryCollection(this, docs()); }

    public ViewEntryCollection getAllEntriesByKey(DateRange range) throws NotesException {
        List<Document> in = new ArrayList<Document>();
        for (Document d : docs())
            if (!d.modified().before(range.start.toJavaDate()) && !d.modified().after(range.end.toJavaDate())) in.add(d);
        return new ViewEntryCollection(this, in);
    }

    public Document getLastDocument() throws NotesException {
        List<Document> docs = docs();
        return docs.isEmpty() ? null : docs.get(docs.size() - 1);
    }

    public int getTopLevelEntryCount() throws NotesException { return docs().size(); }

    public Document getNthDocument(int n) throws NotesException {
        List<Document> docs = docs();
        return n >= 1 && n <= docs.size() ? docs.get(n - 1) : null;
    }

    public String toString() { return name; }

    private List<Document> docs() throws NotesException {
        String select = def.getProperty("select", "@All");
        List<Document> docs = new ArrayList<Document>();
        for (Document d : db.documents()) if (db.session.isTrue(db.session.evaluate(select, d))) docs.add(d);
        return docs;
    }
}

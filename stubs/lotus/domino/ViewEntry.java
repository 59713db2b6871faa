// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.util.Vector;

public class ViewEntry {
    private final View view;
    private final Document doc;

    ViewEntry(View view, Document doc) { this.view = view; this.doc = doc; }

    public Document getDocument() throws NotesException { return doc; }

    /** One value per column: the item's text, or a Vector when it holds several values. */
    public Vector getColumnValues() throws NotesException {
        Vector values = new Vector();
        for (Object c : view.getColumnNames()) {
            Vector v = doc.values((String) c);
            values.add(v.size() == 1 ? v.get(0).toString() : v.size() == 0 ? "" : v);
        }
        return values;
    }
}

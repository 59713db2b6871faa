// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.util.List;

public class ViewEntryCollection {
    private final View view;
    private final List<Document> docs;

    ViewEntryCollection(View view, List<Document> docs) { this.view = view; this.docs = docs; }

    public int getCount() throws NotesException { return docs.size(); }

    public ViewEntry getNthEntry(int n) throws NotesException {
        return n >= 1 && n <= docs.size() ? new ViewEntry(view, docs.get(n - 1)) : null;
    }
}

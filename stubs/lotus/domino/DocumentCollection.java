// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.util.List;

public class DocumentCollection {
    private final List<Document> docs;

    DocumentCollection(List<Document> docs) { this.docs = docs; }

    public int getCount() throws NotesException { return docs.size(); }

    public Document getNthDocument(int n) throws NotesException {
        return n >= 1 && n <= docs.size() ? docs.get(n - 1) : null;
    }
}

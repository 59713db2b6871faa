// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.util.Vector;

public class Item {
    private final Document doc;
    private final String name;

    Item(Document doc, String name) { this.doc = doc; this.name = name; }

    public String getName() throws NotesException { return name; }

    public int getType() throws NotesException { return doc.type(name); }

    public String getValueString() throws NotesException { return doc.raw(name); }

    public int getValueInteger() throws NotesException {
        return (int) Double.parseDouble(doc.raw(name).split(";")[0].trim());
    }

    public Vector getValues() throws NotesException { return doc.values(name); }

    public DateTime getDateTimeValue() throws NotesException { return new DateTime(Session.parse(doc.raw(name).split(";")[0])); }
}

// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.util.Date;

public class DateTime {
    private final Date date;

    DateTime(Date date) { this.date = date; }

    public Date toJavaDate() throws NotesException { return date; }

    /** Seconds from other to this. */
    public int timeDifference(DateTime other) throws NotesException { return (int) timeDifferenceDouble(other); }

    public double timeDifferenceDouble(DateTime other) throws NotesException {
        return (date.getTime() - other.date.getTime()) / 1000.0;
    }

    public String toString() { return Session.format(date); }
}

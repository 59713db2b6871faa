// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

public class DateRange {
    final DateTime start, end;

    DateRange(DateTime start, DateTime end) { this.start = start; this.end = end; }
}

// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A session on a local data folder. A database is a folder named *.nsf under it; see Database.
 * Formulas: @All, @Attachments, @AttachmentNames, a field name, "text" or "a":"b" lists, and
 * comparisons field = "a":"b" / field != "a" joined by & and |, with an optional leading SELECT.
 */
public class Session {
    final File root;
    final String user;

    Session(File root, String user) { this.root = root; this.user = user; }

    public DbDirectory getDbDirectory(String server) throws NotesException { return new DbDirectory(this); }

    /** A path without its .nsf names the database with it, as on a Domino server. */
    public Database getDatabase(String server, String path) throws NotesException {
        path = path.replace('\\', '/');
        if (!path.toLowerCase().endsWith(".nsf") && !new File(root, path).isDirectory()) path += ".nsf";
        return new Database(this, path);
    }

    public DateTime createDateTime(String text) throws NotesException { return new DateTime(parse(text)); }

    public DateTime createDateTime(Date date) throws NotesException { return new DateTime(date); }

    public DateRange createDateRange(DateTime start, DateTime end) throws NotesException { return new DateRange(start, end); }

    public void recycle() throws NotesException {}

    public Vector evaluate(String formula, Document doc) throws NotesException {
        String f = formula.trim();
        if (f.regionMatches(true, 0, "SELECT ", 0, 7)) f = f.substring(7).trim();
        Vector r = new Vector();
        List<String> or = split(f, '|');
        if (or.size() > 1 || split(f, '&').size() > 1 || indexOutside(f, '=') >= 0) {
            boolean any = false;
            for (String o : or) {
                boolean all = true;
                for (String a : split(o, '&')) all &= compare(a.trim(), doc);
                any |= all;
            }
            r.add(any ? 1.0 : 0.0);
        } else if (f.equalsIgnoreCase("@All")) r.add(1.0);
        else if (f.equalsIgnoreCase("@Attachments")) r.add((double) doc.attachmentNames().size());
        else if (f.equalsIgnoreCase("@AttachmentNames")) r.addAll(doc.attachmentNames());
        else if (f.startsWith("\"")) r.addAll(split(f, ':'));
        else r.addAll(doc.values(f));
        for (int i = 0; i < r.size(); i++) if (r.get(i) instanceof String) r.set(i, unquote((String) r.get(i)));
        return r;
    }

    boolean isTrue(Vector v) {
        return !v.isEmpty() && !"0".equals(str(v.get(0))) && !"".equals(v.get(0));
    }

    private boolean compare(String term, Document doc) throws NotesException {
        int i = indexOutside(term, '=');
        if (i < 0) return isTrue(evaluate(term, doc));
        boolean not = i > 0 && term.charAt(i - 1) == '!';
        Vector left = evaluate(term.substring(0, not ? i - 1 : i), doc);
        boolean match = false;
        for (String r : split(term.substring(i + 1), ':'))
            for (Object l : left) match |= str(l).equals(unquote(r));
        return match != not;
    }

    private static String str(Object o) {
        return o instanceof Double && (Double) o == Math.floor((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    private static String unquote(String s) {
        s = s.trim();
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int indexOutside(String s, char c) {
        boolean q = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '"') q = !q;
            else if (!q && s.charAt(i) == c) return i;
        }
        return -1;
    }

    private static List<String> split(String s, char c) {
        List<String> parts = new ArrayList<String>();
        for (int i; (i = indexOutside(s, c)) >= 0; s = s.substring(i + 1)) parts.add(s.substring(0, i).trim());
        parts.add(s.trim());
        return parts;
    }

    static String format(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }

    static Date parse(String text) throws NotesException {
        for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new NotesException(4045, "Invalid date: " + text);
    }
}

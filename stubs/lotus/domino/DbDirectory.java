// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists every folder named *.nsf under the session's data folder. */
public class DbDirectory {
    public static final int DATABASE = 1247;
    private final Session session;
    private List<String> paths;
    private int pos;

    DbDirectory(Session session) { this.session = session; }

    public String getName() throws NotesException { return ""; }

    public Database getFirstDatabase(int type) throws NotesException {
        paths = new ArrayList<String>();
        collect(session.root, "");
        Collections.sort(paths);
        pos = 0;
        return getNextDatabase();
    }

    public Database getNextDatabase() throws NotesException {
        return paths == null || pos >= paths.size() ? null : session.getDatabase(null, paths.get(pos++));
    }

    private void collect(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (!f.isDirectory()) continue;
            if (f.getName().toLowerCase().endsWith(".nsf")) paths.add(prefix + f.getName());
            else collect(f, prefix + f.getName() + "/");
        }
    }
}

// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.io.File;

/** The data folder is the host when it names a folder, else the system property notes.data (default ./notesdata). */
public class NotesFactory {
    public static Session createSession(String host, String user, String pwd) throws NotesException {
        File root = host != null && new File(host).isDirectory() ? new File(host) : new File(System.getProperty("notes.data", "notesdata"));
        if (!root.isDirectory()) throw new NotesException(4063, "Notes data folder not found: " + root);
        return new Session(root, user);
    }
}

// Small stand-in for IBM Notes/Domino (lotus.domino), written from its callers: serves databases, views and documents from local files.
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A file in the document's attachment folder. */
public class EmbeddedObject {
    public static final int EMBED_ATTACHMENT = 1454;
    private final File file;

    EmbeddedObject(File file) { this.file = file; }

    public int getType() throws NotesException { return EMBED_ATTACHMENT; }

    public void extractFile(String path) throws NotesException {
        try {
            Files.copy(file.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new NotesException(4000, e.toString());
        }
    }
}

// Stand-in for kotlin.io FileTreeWalk.DirectoryState (R8-renamed).
package unnamed;

import java.io.File;

public abstract class FileProvider {
    public final File root;

    protected FileProvider(File root) {
        this.root = root;
    }

    public abstract File nextFile();
}

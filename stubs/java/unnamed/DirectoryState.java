// Stand-in for kotlin.io FileTreeWalk.DirectoryState.
package unnamed;

import java.io.File;

public abstract class DirectoryState {
    public final File root;

    protected DirectoryState(File root) {
        this.root = root;
    }

    public abstract File nextFile();
}

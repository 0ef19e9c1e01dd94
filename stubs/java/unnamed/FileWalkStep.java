// Stand-in for kotlin.io FileTreeWalk.WalkState, the bottom-up step (R8-renamed).
package unnamed;

import java.io.File;

public abstract class FileWalkStep {
    public final File root;

    protected FileWalkStep(File root) {
        this.root = root;
    }

    public abstract File next();
}

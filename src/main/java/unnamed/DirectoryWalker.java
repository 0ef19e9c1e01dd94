/*
 * Yields one directory's direct children and then the directory itself, one File per next call,
 * and null once both are used up. This step does not descend into subdirectories.
 */
package unnamed;

import java.io.File;

public final class DirectoryWalker extends FileWalkStep {
    public boolean rootVisited;
    public File[] children;
    public int childIndex;
    public boolean listingFailed;

    @Override
    public final File next() {
        boolean failed = this.listingFailed;
        File root = this.root;

        // The listing happens lazily and at most once. If listFiles returns null (not a directory,
        // or an I/O error), the flag stops retries and only root is returned before null.
        if (!failed && this.children == null) {
            this.children = root.listFiles();
            if (this.children == null) {
                this.listingFailed = true;
            }
        }

        if (this.children != null && this.childIndex < this.children.length) {
            File[] array = this.children;
            array.getClass();
            File child = array[this.childIndex++];
            return child;
        }

        if (!this.rootVisited) {
            this.rootVisited = true;
            return root;
        }

        return null;
    }

    public DirectoryWalker(File file) {
        super(file);
    }
}

/*
 * Yields the root on the first call, then the root's direct children one per call, then null. It
 * does not descend into subdirectories. The children are listed lazily on the second call and kept
 * in children, with childIndex as the cursor.
 */
package unnamed;

import java.io.File;

public final class FileTreeWalker extends DirectoryState {
   public boolean started;
   public File[] children;
   public int childIndex;

   @Override
   public final File nextFile() {
      if (!this.started) {
         this.started = true;
         return this.root;
      } else if (this.children != null && this.childIndex >= this.children.length) {
         return null;
      } else {
         File[] t = this.children;
         if (this.children == null) {
            File[] t1 = this.root.listFiles();
            t = t1;
            this.children = t1;
            // A null listing leaves children null, so the next call lists again. An empty listing
            // is stored and makes later calls return null through the check above.
            if (t1 == null || t1.length == 0) {
               return null;
            }
         }

         int index = this.childIndex;
         this.childIndex = index + 1;
         return t[index];
      }
   }

   public FileTreeWalker(File root) {
      super(root);
   }
}

package unnamed;

import java.util.Set;

public abstract class PlatformDetails {
   /**
    * Exposes CharComparator.getEmojiConsistencySet() typed as a set of int arrays.
    */
   public static Set<int[]> emptyIntArraySet() {
      return CharComparator.getEmojiConsistencySet();
   }
}

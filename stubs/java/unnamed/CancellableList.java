// Stand-in for the emoji2 EmojiCompat.Config init-callback set (R8-renamed).
package unnamed;

import java.util.ArrayList;

public final class CancellableList extends ArrayList {
}

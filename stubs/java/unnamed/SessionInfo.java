// Stand-in for androidx.fragment FragmentManagerState (R8-renamed).
package unnamed;

import java.util.ArrayList;

public final class SessionInfo {
    /** Active fragment whos. */
    public ArrayList firstNames;
    /** Added fragment whos. */
    public ArrayList secondNames;
    /** The back stack. */
    public ParcelItem[] items;
    /** The back stack index. */
    public int index;
    /** The primary navigation fragment's who. */
    public String name;
    /** Keys of saved back stacks, and their states. */
    public ArrayList keys;
    public ArrayList subItems;
    public ArrayList namedInts;
}

// Stand-in for androidx.collection ArraySet of delegate references (R8-renamed).
package unnamed;

import java.util.ArrayList;

public final class WeakReferenceList extends ArrayList {
}

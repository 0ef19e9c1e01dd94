// Stand-in for androidx.appcompat AppCompatDelegateImpl (R8-renamed).
package unnamed;

import android.content.Context;
import android.os.Bundle;

public final class ActivityDelegate extends CompatDelegate {
    public final Context context;
    public boolean created;

    public ActivityDelegate(Context context) {
        this.context = context;
    }

    /**
     * Called with the state saved under "androidx:appcompat"; makes this delegate an active one.
     */
    public final void onCreate(Bundle savedState) {
        created = true;
        addActiveDelegate(this);
    }
}

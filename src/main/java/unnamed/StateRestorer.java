/*
 * Supplies a saved-state Bundle in one of two modes, chosen by the constructor. The activity mode
 * returns an empty bundle. The restarter mode registers itself with a StateRegistry and saves a
 * set of class names.
 */
package unnamed;

import android.os.Bundle;

import com.ixvenix.usbvideoprobe.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class StateRestorer implements StateProvider {
    public final byte kind;
    public final Object target;

    public StateRestorer(StateRegistry registry) {
        this.kind = 1;
        this.target = new LinkedHashSet();
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                Bundle bundle = new Bundle();
                ((MainActivity) target).getDelegate();
                return bundle;
            default:
                Bundle bundle2 = new Bundle();
                // The LinkedHashSet keeps insertion order, so the saved list holds the classes in
                // the order they were added.
                bundle2.putStringArrayList("classes_to_restore", new ArrayList<>((LinkedHashSet) target));
                return bundle2;
        }
    }

    public StateRestorer(MainActivity mainActivity) {
        this.kind = 0;
        this.target = mainActivity;
    }
}

// Stand-in for androidx.appcompat AppCompatDelegate (R8-renamed).
package unnamed;

import java.lang.ref.WeakReference;

public abstract class CompatDelegate {
    // Weak references to the delegates of live activities.
    public static final WeakReferenceList activeDelegates = new WeakReferenceList();
    public static LocaleListCompat pendingLocales;
    public static boolean localesConfigured;

    public static void addActiveDelegate(CompatDelegate delegate) {
        synchronized (activeDelegates) {
            removeDelegate(delegate);
            activeDelegates.add(new WeakReference(delegate));
        }
    }

    /**
     * Drops the delegate and every reference whose delegate is gone.
     */
    public static void removeDelegate(CompatDelegate delegate) {
        synchronized (activeDelegates) {
            WeakReferenceIterator iterator = new WeakReferenceIterator(activeDelegates);
            while (iterator.hasNext()) {
                Object held = ((WeakReference) iterator.next()).get();
                if (held == delegate || held == null) {
                    iterator.remove();
                }
            }
        }
    }
}

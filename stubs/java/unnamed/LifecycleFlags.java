// Stand-in for an androidx.lifecycle ProcessLifecycleOwner static read at class init (R8-moved).
package unnamed;

public final class LifecycleFlags {
    public static int value;
}

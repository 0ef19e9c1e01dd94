// Stand-in for androidx.activity ComponentActivity's back fallback lambda (R8-moved).
package unnamed;

public final class MenuOwnerSupport {
    public static void update(MenuOwner owner) {
        ((ComponentActivityBase) owner).superOnBackPressed();
    }
}

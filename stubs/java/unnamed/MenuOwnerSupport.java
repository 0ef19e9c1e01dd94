// Stand-in for androidx.activity ComponentActivity's back fallback lambda (R8-moved).
package unnamed;

public final class MenuOwnerSupport {
    public static void onBackPressedFallback(MenuOwner owner) {
        ((ComponentActivityBase) owner).superOnBackPressed();
    }
}

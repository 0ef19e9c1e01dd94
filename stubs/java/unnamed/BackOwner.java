// Stand-in for androidx.navigationevent's dispatcher owner with the completed-back fallback (R8-renamed).
package unnamed;

public interface BackOwner {
    void onBackCompletedFallback();
}

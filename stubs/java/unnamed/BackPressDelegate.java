// Stand-in for the androidx.appcompat delegate back target (R8-renamed).
package unnamed;

public interface BackPressDelegate {
    void onBackPressed();
}

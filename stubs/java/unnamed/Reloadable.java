// Stand-in for appcompat's auto-night receiver callback (R8-renamed).
package unnamed;

public interface Reloadable {
    void reload();
}

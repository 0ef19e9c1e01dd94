// Stand-in for Material's ElevationOverlayProvider (R8-renamed).
package unnamed;

public final class ParentElevation {
    public boolean enabled;
}

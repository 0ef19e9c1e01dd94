/*
 * Key that pairs a Resources object with a theme, compared by value so it can be used in
 * hash-based maps.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

public final class ThemedResourcesKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ThemedResourcesKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Only the same class matches; resources are compared with equals, and the theme with
        // Objects.equals, so two null themes count as equal.
        return other != null && getClass() == other.getClass() && this.resources.equals(((ThemedResourcesKey) other).resources) && Objects.equals(this.theme, ((ThemedResourcesKey) other).theme);
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts a null theme and uses the same two fields as equals, so equal keys
        // hash the same.
        return Objects.hash(this.resources, this.theme);
    }
}

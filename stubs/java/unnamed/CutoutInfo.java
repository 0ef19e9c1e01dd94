// Stand-in for androidx.core DisplayCutoutCompat (R8-renamed).
package unnamed;

import android.view.DisplayCutout;

import java.util.Objects;

public final class CutoutInfo {
    public final DisplayCutout cutout;

    public CutoutInfo(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof CutoutInfo && Objects.equals(cutout, ((CutoutInfo) other).cutout);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(cutout);
    }
}

/*
 * Default behavior for a window-insets implementation wrapped around a WindowInsetsCompat: it
 * reports no insets, no cutout, no bounding rects, not round and not consumed, and its setters and
 * attach hooks do nothing. The stable, mandatory and tappable getters all defer to
 * getSystemInsets. equals and hashCode read only five getter results, so overriding those getters
 * changes how instances compare.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class InsetsImpl {
    public static final WindowInsetsCompat CONSUMED;
    public final WindowInsetsCompat insets;

    static {
        int sdk = Build.VERSION.SDK_INT;
        CONSUMED = (sdk >= 36 ? new InsetsImpl36()
                : sdk >= 35 ? new InsetsImpl35() : sdk >= 34 ? new InsetsImpl34() : sdk >= 31 ? new InsetsImpl31() : sdk >= 30 ? new InsetsImpl30() : new InsetsImplBase()).build().impl
                .getInsets().impl.getConsumedInsets().impl.getNonConsumedInsets();
    }

    public InsetsImpl(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public WindowInsetsCompat getInsets() {
        return this.insets;
    }

    /**
     * The setters and view hooks from here to reset are empty in this class, so calling them on
     * the base has no effect.
     */
    public void setDisplayCutout(CutoutInfo windowSafeArea) {
    }

    public void setInsetsArray(InsetsCompat[] insetsCompatArr) {
    }

    public void setInsetsCompat(WindowInsetsCompat windowInsets) {
    }

    public void setBoundingRects(Rect[][] rectArr) {
    }

    public void setFlags(int i) {
    }

    public void setPreferredRects(Rect[][] rectArr) {
    }

    public void onViewAttached(View view) {
    }

    public void onViewDetached(View view) {
    }

    public void reset() {
    }

    public WindowInsetsCompat getConsumedInsets() {
        return this.insets;
    }

    public WindowInsetsCompat getNonConsumedInsets() {
        return this.insets;
    }

    /**
     * Ignores the four amounts and always returns the shared CONSUMED instance.
     */
    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        return CONSUMED;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public CutoutInfo getDisplayCutout() {
        return null;
    }

    public InsetsCompat getInsets(int i) {
        return InsetsCompat.EMPTY;
    }

    public InsetsCompat getSystemInsets() {
        return InsetsCompat.EMPTY;
    }

    public InsetsCompat getSystemGestureInsets() {
        return InsetsCompat.EMPTY;
    }

    public List<Rect> getBoundingRects(int i) {
        return Collections.EMPTY_LIST;
    }

    public List<Rect> getPreferredRects(int i) {
        return Collections.EMPTY_LIST;
    }

    public InsetsCompat getStableInsets() {
        return getSystemInsets();
    }

    public InsetsCompat getMandatoryInsets() {
        return getSystemInsets();
    }

    public InsetsCompat getTappableInsets() {
        return getSystemInsets();
    }

    /**
     * Any InsetsImpl subtype can equal another. Two instances that keep the base getters always
     * compare equal whatever insets they wrap, since the wrapped insets field takes no part.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InsetsImpl)) {
            return false;
        }
        InsetsImpl insetsImpl = (InsetsImpl) other;
        return isConsumed() == insetsImpl.isConsumed() && isRound() == insetsImpl.isRound() && Objects.equals(getSystemInsets(), insetsImpl.getSystemInsets()) && Objects.equals(getSystemGestureInsets(), insetsImpl.getSystemGestureInsets()) && Objects.equals(getDisplayCutout(), insetsImpl.getDisplayCutout());
    }

    @Override
    public int hashCode() {
        return Objects.hash(Boolean.valueOf(isConsumed()), Boolean.valueOf(isRound()), getSystemInsets(), getSystemGestureInsets(), getDisplayCutout());
    }
}

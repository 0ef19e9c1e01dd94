// Stand-in for appcompat ResourceManagerInternal's tint hooks (R8-renamed).
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class ResourceTints {
    /**
     * The tint that the library gives its own drawables. The app ships none of the library's
     * abc_ drawables, so no resource of it has one.
     */
    public ColorStateList getTintList(Context context, int resId) {
        return null;
    }

    /** Tints the drawable with the list's colour for the state, in the info's mode or SRC_IN. */
    public static void applyTint(Drawable drawable, TintInfo tint, int[] state) {
        // Tints what mutate returns; appcompat gives up when that is another object.
        Drawable target = drawable.mutate();
        if (!tint.hasTintList && !tint.hasTintMode) {
            target.clearColorFilter();
            return;
        }
        ColorStateList list = tint.hasTintList ? tint.tintList : null;
        PorterDuff.Mode mode = tint.hasTintMode ? tint.tintMode : TintManager.DEFAULT_MODE;
        if (list == null || mode == null) {
            target.clearColorFilter();
            return;
        }
        target.setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, 0), mode));
    }
}

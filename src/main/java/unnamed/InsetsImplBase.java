/*
 * Insets builder backed by the platform WindowInsets.Builder. Each setter converts a compat insets
 * value to platform insets and stores it on the builder, and build wraps the finished platform
 * insets in a WindowInsetsCompat.
 */
package unnamed;

import android.view.WindowInsets;

public class InsetsImplBase extends InsetsBuilder {
    public final WindowInsets.Builder builder;

    public InsetsImplBase() {
        this.builder = new WindowInsets.Builder();
    }

    @Override
    public WindowInsetsCompat build() {
        // prepare runs before the platform builder is read; afterwards the impl's insets array and
        // display cutout are set to null and the base class's bounding and preferred rects are
        // copied onto it.
        prepare();
        WindowInsetsCompat build = WindowInsetsCompat.fromWindowInsets(this.builder.build(), null);
        InsetsImpl insetsImpl = build.impl;
        insetsImpl.setInsetsArray(null);
        insetsImpl.setDisplayCutout(null);
        insetsImpl.setBoundingRects(this.boundingRects);
        insetsImpl.setPreferredRects(this.preferredRects);
        return build;
    }

    @Override
    public void setMandatorySystemGestureInsets(InsetsCompat insetsCompat) {
        this.builder.setMandatorySystemGestureInsets(insetsCompat.toPlatformInsets());
    }

    @Override
    public void setSystemGestureInsets(InsetsCompat insetsCompat) {
        this.builder.setSystemGestureInsets(insetsCompat.toPlatformInsets());
    }

    @Override
    public void setSystemWindowInsets(InsetsCompat insetsCompat) {
        this.builder.setSystemWindowInsets(insetsCompat.toPlatformInsets());
    }

    @Override
    public void setTappableElementInsets(InsetsCompat insetsCompat) {
        this.builder.setTappableElementInsets(insetsCompat.toPlatformInsets());
    }

    public InsetsImplBase(WindowInsetsCompat windowInsetsCompat) {
        super(windowInsetsCompat);
        WindowInsets windowInsets = windowInsetsCompat.toWindowInsets();
        // When the source has no platform insets (toWindowInsets returns null) the builder starts
        // empty instead of copying from it.
        this.builder = windowInsets != null ? new WindowInsets.Builder(windowInsets) : new WindowInsets.Builder();
    }
}

// Stand-in for androidx.core WindowInsetsCompat.BuilderImpl (R8-renamed).
package unnamed;

import android.graphics.Rect;

public abstract class InsetsBuilder {
    public final WindowInsetsCompat insets;
    public Rect[][] boundingRects;
    public Rect[][] preferredRects;

    public InsetsBuilder() {
        this.insets = null;
    }

    public InsetsBuilder(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    /**
     * Hook run before build(); this builder sets no insets per type, so there is nothing to apply.
     */
    public void prepare() {
    }

    public abstract WindowInsetsCompat build();

    public abstract void setMandatorySystemGestureInsets(InsetsCompat insets);

    public abstract void setSystemGestureInsets(InsetsCompat insets);

    public abstract void setSystemWindowInsets(InsetsCompat insets);

    public abstract void setTappableElementInsets(InsetsCompat insets);
}

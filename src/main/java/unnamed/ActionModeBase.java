/*
 * Declares an abstract contextual action mode whose subclasses must supply closing, refreshing,
 * menu access and title, subtitle and custom-view handling. The base itself holds only two public
 * fields that callers set directly.
 */
package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class ActionModeBase {
    public abstract void finish();

    public abstract void invalidate();

    public abstract CompatMenu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    public abstract void setSubtitle(int resId);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setTitle(int resId);

    public abstract void setTitle(CharSequence charSequence);

    public abstract View getCustomView();

    public abstract void setCustomView(View view);

    public abstract void setTitleOptionalHint(boolean titleOptional);

    public abstract boolean isTitleOptional();

    public boolean titleOptional;
    /**
     * Caller-owned data; nothing in this class reads it.
     */
    public Object tag;
}

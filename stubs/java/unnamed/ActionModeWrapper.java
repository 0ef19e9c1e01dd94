// Stand-in for appcompat SupportActionModeWrapper (R8-renamed).
package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/** A platform ActionMode that passes every call to the wrapped action mode. */
public final class ActionModeWrapper extends ActionMode {
    public final Context context;
    public final ActionModeBase mode;

    public ActionModeWrapper(Context context, ActionModeBase mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override public void setTitle(CharSequence title) { mode.setTitle(title); }
    @Override public void setTitle(int resId) { mode.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { mode.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { mode.setSubtitle(resId); }
    @Override public void setCustomView(View view) { mode.setCustomView(view); }
    @Override public void invalidate() { mode.invalidate(); }
    @Override public void finish() { mode.finish(); }
    @Override public Menu getMenu() { return new MenuWrapper(context, mode.getMenu()); }
    @Override public CharSequence getTitle() { return mode.getTitle(); }
    @Override public CharSequence getSubtitle() { return mode.getSubtitle(); }
    @Override public View getCustomView() { return mode.getCustomView(); }
    @Override public MenuInflater getMenuInflater() { return mode.getMenuInflater(); }
    @Override public Object getTag() { return mode.tag; }
    @Override public void setTag(Object tag) { mode.tag = tag; }
    @Override public boolean getTitleOptionalHint() { return mode.titleOptional; }
    @Override public void setTitleOptionalHint(boolean titleOptional) { mode.setTitleOptionalHint(titleOptional); }
    @Override public boolean isTitleOptional() { return mode.isTitleOptional(); }
}

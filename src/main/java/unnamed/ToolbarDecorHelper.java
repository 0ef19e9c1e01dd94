/*
 * Keeps a Toolbar's navigation icon, logo, title, subtitle and custom view in line with a bit set
 * of display options. updateDisplayOptions XORs the old and new bits and changes only the toolbar
 * parts whose bits differ, using the stored drawables, text and view. updateNavigationDescription
 * and updateLogo read the displayOptions field, so they reflect new options only after that field
 * has been assigned.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarDecorHelper implements ToolbarDelegate {
    public Toolbar toolbar;
    public CharSequence title;
    public CharSequence subtitle;
    public Drawable navigationIcon;
    public View customView;
    public Drawable alternateLogo;
    public Drawable defaultLogo;
    public Drawable defaultNavigationIcon;
    public Window.Callback windowCallback;
    public OverflowMenuPresenter menu;
    public boolean customTitleSet;
    public int defaultNavigationDescriptionRes;
    // Bits: 1 prefer alternate logo, 2 show logo, 4 show navigation icon, 8 show titles, 16 show custom view
    public int displayOptions;
    public CharSequence navigationDescription;
    public boolean menuPrepared;

    public final void updateDisplayOptions(int newOptions) {
        int changedOptions;
        Toolbar toolbar = this.toolbar;
        // Example: old 12 (bits 4 and 8) and new 6 (bits 2 and 4) give changed = 10, so only the
        // logo and the titles are updated.
        changedOptions = this.displayOptions ^ newOptions;
        // This is assigned before the helper methods run, because they read the field and not the
        // argument.
        this.displayOptions = newOptions;

        if (changedOptions != 0) {
            if ((changedOptions & 4) != 0) {
                if ((newOptions & 4) != 0) {
                    this.updateNavigationDescription();
                }

                if ((this.displayOptions & 4) != 0) {
                    Drawable icon = this.navigationIcon;
                    if (icon == null) {
                        icon = this.defaultNavigationIcon;
                    }

                    // If no navigation icon was set, the default icon is shown instead.
                    toolbar.setNavigationIcon(icon);
                } else {
                    toolbar.setNavigationIcon(null);
                }
            }

            // Mask 3 covers both logo bits, because a change to the alternate-logo bit alone can
            // change which drawable is shown.
            if ((changedOptions & 3) != 0) {
                this.updateLogo();
            }

            if ((changedOptions & 8) != 0) {
                if ((newOptions & 8) != 0) {
                    toolbar.setTitle(this.title);
                    toolbar.setSubtitle(this.subtitle);
                } else {
                    toolbar.setTitle(null);
                    toolbar.setSubtitle(null);
                }
            }

            if ((changedOptions & 16) != 0) {
                // With no custom view set, toggling bit 16 has no effect on the toolbar.
                if (this.customView != null) {
                    if ((newOptions & 16) != 0) {
                        toolbar.addView(this.customView);
                    } else {
                        toolbar.removeView(this.customView);
                    }
                }
            }
        }
    }

    public final void updateNavigationDescription() {
        if ((this.displayOptions & 4) != 0) {
            // A null or empty description falls back to the default string resource id.
            if (TextUtils.isEmpty(this.navigationDescription)) {
                this.toolbar.setNavigationContentDescription(this.defaultNavigationDescriptionRes);
            } else {
                this.toolbar.setNavigationContentDescription(this.navigationDescription);
            }
        }

    }

    public final void updateLogo() {
        Drawable logo = null;

        // Without bit 2 the logo stays null, so the toolbar's logo is cleared.
        if ((this.displayOptions & 2) != 0) {
            if ((this.displayOptions & 1) != 0) {
                logo = this.alternateLogo;
                // When the alternate logo is preferred but missing, the default logo is used.
                if (logo == null) logo = this.defaultLogo;
            } else {
                logo = this.defaultLogo;
            }
        }

        this.toolbar.setLogo(logo);
    }
}

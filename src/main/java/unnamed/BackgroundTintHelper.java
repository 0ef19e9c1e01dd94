/*
 * Keeps the tint state for one view's background and reapplies it to the background drawable
 * whenever that state changes. There are two TintInfo records. backgroundTint is set through
 * setBackgroundTintList, which loadFromAttributes and setBackgroundResource call with the tint
 * list the TintManager resolves for a resource id. internalTint is set through the setInternal
 * methods. applyTint chooses what to apply: while backgroundTint exists, the view's own tint list
 * or mode wins if either is set; otherwise internalTint is used, then backgroundTint. Every setter
 * ends by calling applyTint, so the drawable follows the latest state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public final class BackgroundTintHelper {
    /**
     * -1 means no background resource is recorded; the constructor and resetTint both use it.
     */
    public int backgroundResId;
    public TintInfo backgroundTint;
    public TintInfo internalTint;
    public final TintManager tintManager;
    public final View view;
    /**
     * Scratch record reused by applyTint so it does not allocate on each call; it is rewritten
     * every time and carries nothing between calls.
     */
    public TintInfo tmpTint;

    public BackgroundTintHelper(View view) {
        this.backgroundResId = -1;
        this.view = view;
        this.tintManager = TintManager.get();
    }

    public final void applyTint() {
        View view = this.view;
        Drawable background = view.getBackground();
        if (background != null) {
            if (this.backgroundTint != null) {
                TintInfo tintInfo = this.tmpTint;
                if (tintInfo == null) {
                    tintInfo = new TintInfo();
                    this.tmpTint = tintInfo;
                }
                // All four fields are cleared first, so a list or mode copied on an earlier call
                // cannot survive once the view reports null for it.
                tintInfo.tintList = null;
                tintInfo.hasTintList = false;
                tintInfo.tintMode = null;
                tintInfo.hasTintMode = false;
                ColorStateList backgroundTintList = view.getBackgroundTintList();
                if (backgroundTintList != null) {
                    tintInfo.hasTintList = true;
                    tintInfo.tintList = backgroundTintList;
                }
                PorterDuff.Mode backgroundTintMode = view.getBackgroundTintMode();

                if (backgroundTintMode != null) {
                    tintInfo.hasTintMode = true;
                    tintInfo.tintMode = backgroundTintMode;
                }
                // This path wins only when the view itself reports a tint list or mode. For
                // example, if backgroundTint is set but the view returns null for both, control
                // falls through to internalTint and then to backgroundTint.
                if (tintInfo.hasTintList || tintInfo.hasTintMode) {
                    int[] drawableState = view.getDrawableState();
                    ResourceTints.applyTint(background, tintInfo, drawableState);
                    return;
                }
            }
            // internalTint outranks backgroundTint, so once internalTint exists backgroundTint is
            // applied only through the view-values path above.
            TintInfo tintInfo2 = this.internalTint;
            if (tintInfo2 != null) {
                int[] drawableState = view.getDrawableState();
                ResourceTints.applyTint(background, tintInfo2, drawableState);
                return;
            }
            TintInfo tintInfo3 = this.backgroundTint;
            if (tintInfo3 != null) {
                int[] drawableState = view.getDrawableState();
                ResourceTints.applyTint(background, tintInfo3, drawableState);
            }
        }
    }

    /**
     * Reads from internalTint, not backgroundTint; returns null until a setInternal method has
     * run.
     */
    public final ColorStateList getTintList() {
        TintInfo tintInfo = this.internalTint;
        return tintInfo != null ? tintInfo.tintList : null;
    }

    public final PorterDuff.Mode getTintMode() {
        TintInfo tintInfo = this.internalTint;
        return tintInfo != null ? tintInfo.tintMode : null;
    }

    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        View view = this.view;
        Context context = view.getContext();
        int[] attrIds = StyleableAttrs.attrIdsSet25;
        // The styled attributes are recycled in the finally block, so typedArray must not be read
        // after this method returns.
        UsbConnection typedArraySet = UsbConnection.obtainStyled(context, attrs, attrIds, defStyleAttr);
        TypedArray typedArray = typedArraySet.typedArray;
        View ownerView = this.view;
        Context ownerContext = ownerView.getContext();
        TypedArray recordedArray = typedArraySet.typedArray;
        ViewAttributes.record(ownerView, ownerContext, attrIds, attrs, recordedArray, defStyleAttr, 0);
        try {
            if (typedArray.hasValue(0)) {
                this.backgroundResId = typedArray.getResourceId(0, -1);
                TintManager tintManager = this.tintManager;
                Context tintContext = view.getContext();
                int resId = this.backgroundResId;
                ColorStateList colorStateList;
                // The tint list is looked up while holding the manager's monitor, the same way
                // setBackgroundResource does it.
                synchronized (tintManager) {
                    colorStateList = tintManager.resources.getTintList(tintContext, resId);
                }
                // Only a non-null list is stored here; when the resource has no tint,
                // backgroundTint keeps its previous value.
                if (colorStateList != null) {
                    setBackgroundTintList(colorStateList);
                }
            }
            if (typedArray.hasValue(1)) {
                // Attributes 1 and 2 go straight onto the view rather than into a TintInfo;
                // applyTint later reads them back through getBackgroundTintList and
                // getBackgroundTintMode.
                view.setBackgroundTintList(typedArraySet.getColorStateList(1));
            }
            if (typedArray.hasValue(2)) {
                view.setBackgroundTintMode(TintModes.parse(typedArray.getInt(2, -1), null));
            }
        } finally {
            typedArraySet.recycle();
        }
    }

    public final void resetTint() {
        this.backgroundResId = -1;
        // setBackgroundTintList(null) drops backgroundTint and already calls applyTint; the next
        // line applies the tint a second time.
        setBackgroundTintList(null);
        applyTint();
    }

    public final void setBackgroundResource(int resId) {
        this.backgroundResId = resId;
        TintManager tintManager = this.tintManager;
        ColorStateList colorStateList;
        if (tintManager != null) {
            Context context = this.view.getContext();
            synchronized (tintManager) {
                colorStateList = tintManager.resources.getTintList(context, resId);
            }
        } else {
            colorStateList = null;
        }
        // A null result clears backgroundTint, so switching to a resource that has no tint removes
        // the tint of the previous resource.
        setBackgroundTintList(colorStateList);
        applyTint();
    }

    public final void setBackgroundTintList(ColorStateList tint) {
        if (tint != null) {
            TintInfo tintInfo = this.backgroundTint;

            if (tintInfo == null) {
                tintInfo = new TintInfo();
                this.backgroundTint = tintInfo;
            }

            tintInfo.tintList = tint;
            tintInfo.hasTintList = true;

        } else {
            this.backgroundTint = null;
        }
        applyTint();
    }

    public final void setInternalTintList(ColorStateList tint) {
        TintInfo tintInfo = this.internalTint;
        if (tintInfo == null) {
            tintInfo = new TintInfo();
            this.internalTint = tintInfo;
        }

        // hasTintList is set to true even when tint is null, so after this call internalTint
        // exists and outranks backgroundTint in applyTint.
        tintInfo.tintList = tint;
        tintInfo.hasTintList = true;
        applyTint();
    }

    public final void setInternalTintMode(PorterDuff.Mode tintMode) {
        TintInfo tintInfo = this.internalTint;
        if (tintInfo == null) {
            tintInfo = new TintInfo();
            this.internalTint = tintInfo;
        }

        tintInfo.tintMode = tintMode;
        tintInfo.hasTintMode = true;
        applyTint();
    }
}

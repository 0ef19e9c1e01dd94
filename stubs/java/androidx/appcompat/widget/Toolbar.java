// Stand-in for androidx.appcompat.widget.Toolbar.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;

import unnamed.BackInvokedAdapter;
import unnamed.ClickDispatcher;
import unnamed.ToolbarCollapseTask;
import unnamed.ToolbarLayoutParams;
import unnamed.ExpandedActionViewMenuPresenter;

/**
 * The platform Toolbar reads android:title and keeps the title as a child TextView; this class adds
 * the fields that the expanded-action-view code uses.
 */
public class Toolbar extends android.widget.Toolbar {
    /** The menu view; null while the toolbar has no menu. */
    public ActionMenuView menuView;
    /** Children taken off while an item's action view is expanded. */
    public final ArrayList hiddenViews = new ArrayList();
    public final MenuHostHelper menuHostHelper = new MenuHostHelper();
    /** The collapse button, made by ensureCollapseButtonView(). */
    public View collapseButtonView;
    /** The expanded action view, or null. */
    public View expandedActionView;
    public ExpandedActionViewMenuPresenter expandedMenuPresenter;
    /** Button gravity; its vertical bits place the collapse button and the action view. */
    public int buttonGravity = Gravity.TOP;
    private BackInvokedAdapter backCallback;
    private OnBackInvokedDispatcher backDispatcher;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ToolbarLayoutParams defaultLayoutParams() {
        return new ToolbarLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected android.widget.Toolbar.LayoutParams generateDefaultLayoutParams() {
        return defaultLayoutParams();
    }

    /** Creates the collapse button once; a click collapses the expanded action view. */
    public void ensureCollapseButtonView() {
        if (collapseButtonView == null) {
            // Unlike AppCompat, the button gets no collapse icon, and it takes the navigation
            // content description instead of the collapse description.
            ImageButton button = new ImageButton(getContext());
            button.setContentDescription(getNavigationContentDescription());
            ToolbarLayoutParams params = defaultLayoutParams();
            params.gravity = Gravity.START | (buttonGravity & Gravity.VERTICAL_GRAVITY_MASK);
            params.type = 2;
            button.setLayoutParams(params);
            button.setOnClickListener(new ClickDispatcher(this, (byte) 2));
            collapseButtonView = button;
        }
    }

    /** While an action view is expanded and the view is attached, Back collapses it (API 33+). */
    public void updateBackInvokedCallback() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        OnBackInvokedDispatcher dispatcher = findOnBackInvokedDispatcher();
        // androidx also requires its back-invoked-callback-enabled flag here.
        boolean wanted = expandedActionView != null && dispatcher != null && isAttachedToWindow();
        if (wanted && backDispatcher == null) {
            if (backCallback == null) {
                backCallback = new BackInvokedAdapter(new ToolbarCollapseTask(this, (byte) 0), (byte) 2);
            }
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, backCallback);
            backDispatcher = dispatcher;
        } else if (!wanted && backDispatcher != null) {
            backDispatcher.unregisterOnBackInvokedCallback(backCallback);
            backDispatcher = null;
        }
    }

    /** The menu-host helper: this app registers no menu providers, so nothing is prepared or selected. */
    public static final class MenuHostHelper {
        public void onPrepareMenu() {
        }

        public boolean onMenuItemSelected() {
            return false;
        }
    }
}

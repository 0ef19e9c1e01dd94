// Stand-in for androidx.appcompat.widget.Toolbar.LayoutParams.
package unnamed;

public final class ToolbarLayoutParams extends android.widget.Toolbar.LayoutParams {
    /** 0 custom, 1 system view, 2 view placed for the expanded item. */
    public int type;

    public ToolbarLayoutParams(int width, int height) {
        super(width, height);
    }
}

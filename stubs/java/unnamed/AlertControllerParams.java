// Stand-in for appcompat AlertController.AlertParams (R8-renamed).
package unnamed;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a dialog shows; AlertDialogBuilder.create() applies every field that is set.
 */
public final class AlertControllerParams {
    public final ContextWrapper context;
    public CharSequence title;
    public CharSequence message;
    public Drawable icon;
    public View customView;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
    public DialogInterface.OnCancelListener onCancel;
    public DialogInterface.OnDismissListener onDismissListener;
    public ListAdapter adapter;
    // Called with the position of a tapped list item.
    public DialogInterface.OnClickListener onClickListener;

    public AlertControllerParams(ContextWrapper context) {
        this.context = context;
    }
}

// Stand-in for appcompat AlertDialog.Builder (R8-renamed).
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Collects the dialog's parts in params and builds an UpdateDialog (a platform AlertDialog) from
 * them.
 */
public final class AlertDialogBuilder {
    public final AlertControllerParams params;

    public AlertDialogBuilder(Context context) {
        // The library wraps the context in a ContextThemeWrapper with the dialog theme; no theme
        // is applied here.
        this.params = new AlertControllerParams(context instanceof ContextWrapper ? (ContextWrapper) context : new ContextWrapper(context));
    }

    public final AlertDialogBuilder setPositive(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public final UpdateDialog create() {
        AlertControllerParams p = this.params;
        UpdateDialog dialog = new UpdateDialog(p.context);
        if (p.title != null) {
            dialog.setTitle(p.title);
        }
        if (p.icon != null) {
            dialog.setIcon(p.icon);
        }
        if (p.message != null) {
            dialog.setMessage(p.message);
        }
        // A button's click runs its listener (if any); the platform dialog then dismisses itself.
        if (p.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveListener);
        }
        if (p.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeListener);
        }
        if (p.neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, p.neutralText, p.neutralListener);
        }
        if (p.adapter != null) {
            // A list dialog: a tap reports the item's position, then closes the dialog.
            ListView list = new ListView(p.context);
            list.setAdapter(p.adapter);
            DialogInterface.OnClickListener itemListener = p.onClickListener;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (itemListener != null) {
                    itemListener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            // With a list, a custom view is the list's header (the submenu header view).
            if (p.customView != null) {
                dialog.setCustomTitle(p.customView);
            }
            dialog.setView(list);
        } else if (p.customView != null) {
            dialog.setView(p.customView);
        }
        dialog.setOnCancelListener(p.onCancel);
        dialog.setOnDismissListener(p.onDismissListener);
        return dialog;
    }
}

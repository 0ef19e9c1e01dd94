// Stand-in for appcompat AlertDialog (R8-renamed); built on the platform AlertDialog.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialog type: a platform AlertDialog, filled in by AlertDialogBuilder.create().
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    /**
     * The back-press fallback of the dialog: the platform default, which cancels a cancelable
     * dialog.
     */
    @SuppressWarnings("deprecation")
    public static void onBackPressedFallback(UpdateDialog dialog) {
        dialog.onBackPressed();
    }
}

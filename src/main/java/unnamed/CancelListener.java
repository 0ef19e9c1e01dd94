package unnamed;

import android.content.DialogInterface;

import com.ixvenix.usbvideoprobe.MainActivity;

/**
 * Back or an outside tap on an update dialog: 0 the install-permission dialog (as "Later"),
 * 1 the update dialog (as "Skip for now").
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final byte kind;

    public CancelListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Any kind other than 0 runs action 6, "Skip for now". Both cancels pass BUTTON_NEGATIVE as
     * the button.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // The same work as the button it stands for: ActionListener 1 "Later", 6 "Skip for now".
        new ActionListener(activity, kind == 0 ? (byte) 1 : (byte) 6).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}

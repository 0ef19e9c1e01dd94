// Stand-in for the button part of appcompat AlertController (R8-renamed).
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public final class ButtonMessages implements Handler.Callback {
    public View positiveView;
    public View negativeView;
    public View neutralView;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;
    /** Message 1 dismisses the dialog passed as obj. */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public final Object dialog;

    public ButtonMessages(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Appcompat also calls the click listener for button messages (what -1 to -3); here those
        // return false.
        if (message.what == 1) {
            ((DialogInterface) message.obj).dismiss();
            return true;
        }
        return false;
    }
}

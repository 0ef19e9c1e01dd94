package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.ixvenix.usbvideoprobe.MainActivity;
import com.ixvenix.usbvideoprobe.R;

/**
 * Shows the diagnostic log text, prefixed with a storage error line when one was recorded.
 */
public final class LogTextConsumer implements ValueConsumer {

    public final TextView logView;
    public final MainActivity activity;

    public LogTextConsumer(TextView textView, MainActivity mainActivity) {
        this.logView = textView;
        this.activity = mainActivity;
    }

    @Override
    public final void showLogContents(Object obj) {
        TextView textView = this.logView;
        Context context = this.activity;
        String str = (String) obj;
        String str2 = ProbeLogger.lastError;
        String string = str2 != null ? context.getString(R.string.diagnostic_storage_error, str2) : null;
        // An empty string stands in for the missing error, so the format always receives both
        // arguments.
        if (string == null) {
            string = "";
        }
        textView.setText(context.getString(R.string.diagnostic_log_contents, string, str));
    }
}

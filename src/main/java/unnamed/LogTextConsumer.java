/*
 * Observer that writes the log text into a TextView through a string template, prefixing it with a
 * formatted storage error when ProbeLogger has recorded one.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.ixvenix.usbvideoprobe.MainActivity;
import com.ixvenix.usbvideoprobe.R;

public final class LogTextConsumer implements ValueConsumer {

    public final TextView logView;
    public final MainActivity activity;

    public LogTextConsumer(TextView textView, MainActivity mainActivity) {
        this.logView = textView;
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object value) {
        TextView textView = this.logView;
        Context context = this.activity;
        String logText = (String) value;
        String storageError = ProbeLogger.lastError;
        // With no recorded error the prefix is an empty string, so the log template always
        // receives two non-null arguments.
        String string = storageError != null ? context.getString(R.string.diagnostic_storage_error, storageError) : null;
        if (string == null) {
            string = "";
        }
        textView.setText(context.getString(R.string.diagnostic_log_contents, string, logText));
    }
}

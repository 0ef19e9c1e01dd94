/*
 * Holds one final reference per view of the main screen, each set once by the constructor, so the
 * activity and its callbacks reach views through fields rather than id lookups. ActivityCallback
 * writes these views when it renders probe state, update state, the latest log line, log exports
 * and preview frames, and reads button states back from them.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * The views of res/layout/activity_main.xml that the screen uses: the root first, then the ids
 * in alphabetical order (rootLayout is the root itself, id main).
 */
public final class ActivityMainBinding {
    public final ConstraintLayout root;
    public final MaterialButton againButton;
    public final TextView appVersion;
    public final MaterialButton cancelButton;
    public final MaterialButton clearProfileButton;
    public final Spinner deviceSpinner;
    public final TextView exportStatus;
    public final MaterialButton headUnitButton;
    /**
     * Shows only the first line of the newest log entry, found by its date stamp, not the whole
     * log.
     */
    public final TextView latestLogText;
    public final MaterialButton logButton;
    public final ConstraintLayout rootLayout;
    public final MaterialButton permissionButton;
    /**
     * Copies startButton's enabled state when the probe screen is rendered, so startButton is set
     * first.
     */
    public final MaterialButton previewButton;
    /**
     * Shows the bitmap of the latest decoded preview frame, or nothing when the frame is null.
     */
    public final ImageView previewImage;
    public final LinearLayout previewPanel;
    public final TextView previewStatus;
    public final MaterialButton previewStopButton;
    public final MaterialButton profileButton;
    public final TextView profileText;
    /**
     * Shown, like cancelButton, only while the probe state reports running.
     */
    public final ProgressBar progressIndicator;
    public final TextView progressText;
    public final MaterialButton refreshButton;
    /**
     * Visible exactly when the probe state holds a report; scanPanel takes the opposite
     * visibility.
     */
    public final LinearLayout resultPanel;
    public final TextView resultText;
    public final TextView resultTitle;
    public final ScrollView scanPanel;
    /**
     * Enabled only with a report that is neither uploading nor already uploaded.
     */
    public final MaterialButton shareButton;
    /**
     * Re-enabled whenever an export outcome arrives, error or file.
     */
    public final MaterialButton shareLogButton;
    public final MaterialButton startButton;
    public final MaterialToolbar toolbar;
    /**
     * Disabled while the update state is busy; updateStatus shows that state's message.
     */
    public final MaterialButton updateButton;
    public final TextView updateStatus;
    /**
     * Its text comes from the device listing that a USB state change triggers.
     */
    public final TextView usbStatusText;

    /**
     * Every argument is positional and many share a type, so two swapped views of the same type
     * compile and bind silently to the wrong fields; keep the argument order in step with the
     * field order.
     */
    public ActivityMainBinding(ConstraintLayout root, MaterialButton againButton, TextView appVersion,
            MaterialButton cancelButton, MaterialButton clearProfileButton, Spinner deviceSpinner,
            TextView exportStatus, MaterialButton headUnitButton, TextView latestLogText,
            MaterialButton logButton, ConstraintLayout rootLayout, MaterialButton permissionButton,
            MaterialButton previewButton, ImageView previewImage, LinearLayout previewPanel,
            TextView previewStatus, MaterialButton previewStopButton, MaterialButton profileButton,
            TextView profileText, ProgressBar progressIndicator, TextView progressText,
            MaterialButton refreshButton, LinearLayout resultPanel, TextView resultText,
            TextView resultTitle, ScrollView scanPanel, MaterialButton shareButton,
            MaterialButton shareLogButton, MaterialButton startButton, MaterialToolbar toolbar,
            MaterialButton updateButton, TextView updateStatus, TextView usbStatusText) {
        this.root = root;
        this.againButton = againButton;
        this.appVersion = appVersion;
        this.cancelButton = cancelButton;
        this.clearProfileButton = clearProfileButton;
        this.deviceSpinner = deviceSpinner;
        this.exportStatus = exportStatus;
        this.headUnitButton = headUnitButton;
        this.latestLogText = latestLogText;
        this.logButton = logButton;
        this.rootLayout = rootLayout;
        this.permissionButton = permissionButton;
        this.previewButton = previewButton;
        this.previewImage = previewImage;
        this.previewPanel = previewPanel;
        this.previewStatus = previewStatus;
        this.previewStopButton = previewStopButton;
        this.profileButton = profileButton;
        this.profileText = profileText;
        this.progressIndicator = progressIndicator;
        this.progressText = progressText;
        this.refreshButton = refreshButton;
        this.resultPanel = resultPanel;
        this.resultText = resultText;
        this.resultTitle = resultTitle;
        this.scanPanel = scanPanel;
        this.shareButton = shareButton;
        this.shareLogButton = shareLogButton;
        this.startButton = startButton;
        this.toolbar = toolbar;
        this.updateButton = updateButton;
        this.updateStatus = updateStatus;
        this.usbStatusText = usbStatusText;
    }
}

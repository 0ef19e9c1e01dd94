/*
 * Runs the probe's main screen: it lists attached USB devices in a spinner, gets camera and USB
 * access for the chosen device, and hands detection or live preview to MainViewModel, whose
 * LiveData drives the buttons, preview panel and status text. It also moves app updates from
 * UpdateViewModel and UpdateInstaller forward when the screen is idle. onCreate creates the
 * binding, view models and usbManager before anything else, and most methods use binding and model
 * without a null check, so they rely on onCreate having finished. onCreate and onNewIntent call
 * refreshDeviceList directly, while onResume posts refreshRunnable on the main handler.
 */
package com.ixvenix.usbvideoprobe;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import unnamed.ActionListener;
import unnamed.ActivityCallback;
import unnamed.ActivityMainBinding;
import unnamed.ActivityResultLauncherBase;
import unnamed.AlertControllerParams;
import unnamed.AlertDialogBuilder;
import unnamed.ContextBackgroundTask;
import unnamed.BarColors;
import unnamed.BarStyleView;
import unnamed.BarStyles;
import unnamed.ByteUtils;
import unnamed.CancelListener;
import unnamed.CheckUpdateTask;
import unnamed.CollectionUtils;
import unnamed.CompatHelper;
import unnamed.ComponentActivityBase;
import unnamed.DecodedFrame;
import unnamed.DelegateContextListener;
import unnamed.DismissListener;
import unnamed.DisplayUpdateTask;
import unnamed.EdgeToEdgeStyle;
import unnamed.EdgeToEdgeStyleApi30;
import unnamed.EdgeToEdgeStyleApi35;
import unnamed.EmptyItems;
import unnamed.Errors;
import unnamed.ExecutionFailure;
import unnamed.FileUtils;
import unnamed.HexFormat;
import unnamed.IndexRange;
import unnamed.IntRangeIterator;
import unnamed.IterableUtils;
import unnamed.MainBackCallback;
import unnamed.MainClickListener;
import unnamed.MainViewModel;
import unnamed.ModelProvider;
import unnamed.MultiCallback;
import unnamed.OnBackPressedDispatcher;
import unnamed.ProbeLogger;
import unnamed.ProbeUiState;
import unnamed.ProtocolProfile;
import unnamed.ResultContract;
import unnamed.ResultUnwrapper;
import unnamed.SortComparator;
import unnamed.StateRestorer;
import unnamed.SwitchFunction;
import unnamed.SystemBarStyler;
import unnamed.SystemBarsApplier;
import unnamed.UpdateDialog;
import unnamed.UpdateInfo;
import unnamed.UpdateInstaller;
import unnamed.UpdateState;
import unnamed.UpdateTask;
import unnamed.UpdateViewModel;
import unnamed.UsbDiagnostics;
import unnamed.UsbPermissionReceiver;
import unnamed.ValueObserver;
import unnamed.ViewUtils;
import unnamed.WindowInsetsHelper;

public final class MainActivity extends ComponentActivityBase {
    public static final int DEFAULT_FLAGS;
    public ActivityMainBinding binding;
    public MainViewModel model;
    public UpdateViewModel updates;
    public UpdateDialog updateDialog;
    /**
     * True only from onPostResume until onPause; launchPendingInstall does nothing while it is
     * false.
     */
    public boolean resumed;
    /**
     * Set just before the notification permission launch or the install-permission dialog in
     * launchPendingInstall; while it is true, launchPendingInstall returns without doing anything.
     */
    public boolean permissionRequestPending;
    public UsbManager usbManager;
    /**
     * Joined text form of the last device list that was logged. refreshDeviceList compares the new
     * listing against it to decide whether anything changed, and a null value makes the next call
     * treat the list as changed.
     */
    public String lastDeviceListing;
    public long lastActionTime;
    /**
     * Name of the device to reselect when the spinner is rebuilt; saved in onSaveInstanceState and
     * read back in onCreate, so it survives recreation.
     */
    public String selectedDeviceName;
    public final ActivityResultLauncherBase settingsLauncher;
    public final ActivityResultLauncherBase notificationPermissionLauncher;
    /**
     * Attached devices in spinner order, so a spinner position indexes this list directly when it
     * is not empty; starts as EmptyItems.INSTANCE and is reset to it when listing fails.
     */
    public List usbDevices;
    /**
     * Bound to the main looper, so posted refreshRunnable and update-check work runs on the UI
     * thread; onPause, onResume and onDestroy remove pending posts of refreshRunnable.
     */
    public final Handler mainHandler;
    public final DisplayUpdateTask refreshRunnable;
    public final ActivityResultLauncherBase cameraPermissionLauncher;
    public final ActivityResultLauncherBase importProfileLauncher;
    /**
     * One receiver instance, registered twice in onCreate, once for the permission action and once
     * for attach and detach; the single unregisterReceiver call in onDestroy removes every filter
     * registered for it.
     */
    public final UsbPermissionReceiver usbEventReceiver;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Launchers, handler, refresh task and receiver are all created at construction, so every one
     * of them exists before onCreate registers or posts them.
     */
    public MainActivity() {
        savedStateController.registry.registerSavedStateProvider("androidx:appcompat", new StateRestorer(this));
        addContextListener(new DelegateContextListener(this));
        settingsLauncher = registerForResult(new ActivityCallback(this, (byte) 0), new ResultContract((byte) 3));
        notificationPermissionLauncher = registerForResult(new ActivityCallback(this, (byte) 7), new ResultContract((byte) 2));
        usbDevices = EmptyItems.INSTANCE;
        mainHandler = new Handler(Looper.getMainLooper());
        refreshRunnable = new DisplayUpdateTask(this, (byte) 5);
        cameraPermissionLauncher = registerForResult(new ActivityCallback(this, (byte) 10), new ResultContract((byte) 2));
        importProfileLauncher = registerForResult(new ActivityCallback(this, (byte) 12), new ResultContract((byte) 0));
        usbEventReceiver = new UsbPermissionReceiver(this, (byte) 1);
    }

    /**
     * Matches when the device-level class is 14 or when any interface reports class 14, so a
     * device that declares its class only on interfaces is still found by the loop. Example:
     * device class 0 with interfaces of class 1 and 14 returns true on the second interface; a
     * device with no interfaces returns false.
     */
    public static boolean isUvcDevice(UsbDevice usbDevice) {
        if (usbDevice.getDeviceClass() == 14) {
            return true;
        }
        // Range over the interface indices from 0 up to getInterfaceCount(); the Collection check
        // below returns false at once when that range is empty.
        IndexRange range = ByteUtils.until(0, usbDevice.getInterfaceCount());
        if ((range instanceof Collection) && ((Collection) range).isEmpty()) {
            return false;
        }
        Iterator it = range.iterator();
        while (it.hasNext()) {
            if (usbDevice.getInterface(((IntRangeIterator) it).nextInt()).getInterfaceClass() == 14) {
                return true;
            }
        }
        return false;
    }

    /**
     * preview chooses between the MJPEG preview and plain detection in the log line and is passed
     * on to MainViewModel.checkPermissions. The chosen device name is recorded before any
     * permission step; for a device that isUvcDevice accepts and without camera permission, only
     * the camera request is made on this call and no USB permission request follows here.
     */
    public final void startDetection(boolean preview) {
        ProbeLogger.write("UI", preview ? "Start MJPEG preview tapped" : "Start detection tapped", null);
        // A null result means no device sits at the selected spinner position, and the method
        // stops with an explanatory dialog.
        UsbDevice device = (UsbDevice) CollectionUtils.getOrNull(this.usbDevices, binding.deviceSpinner.getSelectedItemPosition());
        if (device == null) {
            showMessageDialog("No USB device", "Connect the camera to a USB host capable device and refresh the device list.");
            return;
        }
        selectedDeviceName = device.getDeviceName();
        // Runs before requestUsbPermission, which acts only when the model's waitingDeviceName
        // equals the device name passed to it.
        MainViewModel.checkPermissions(this.model, device, preview, 2);
        if (isUvcDevice(device) && !hasCameraPermission()) {
            requestCameraPermission();
            return;
        }
        String deviceName = device.getDeviceName();
        // getClass() only forces a NullPointerException here if the device name is null.
        deviceName.getClass();
        requestUsbPermission(deviceName);
    }

    /**
     * Package-qualified action shared by the receiver filter in onCreate and the PendingIntent in
     * requestUsbPermission; both must build it through this method, or permission results would
     * not reach the receiver.
     */
    public final String usbPermissionAction() {
        return getPackageName() + ".USB_PERMISSION";
    }

    /**
     * Step order matters: window styling, then view binding, view models and update observers,
     * then usbManager and receivers, the saved profile, click listeners and state observers, and
     * last a camera request and the first device listing, which need binding, model and usbManager
     * already set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            EdgeToEdgeStyle edgeToEdgeStyle;
            // The saved-state bundle is used only for the log line and for restoring
            // selectedDeviceName further down.
            super.onCreate(savedInstanceState);
            // Status bar colours are both 0, while navigation bar colours take BarStyles' light
            // and dark values.
            BarColors statusBarColors = new BarColors(0, 0, new Errors((byte) 18));
            BarColors navigationBarColors = new BarColors(BarStyles.lightBarColor, BarStyles.darkBarColor, new Errors((byte) 18));
            View decorView = getWindow().getDecorView();
            decorView.getClass();
            // The styler is chosen once per process by SDK level (35 and up, 30 and up, or the
            // base style) and kept in the static BarStyles.edgeStyle, so later activities reuse
            // the same instance.
            if (BarStyles.edgeStyle == null) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 35) {
                    edgeToEdgeStyle = new EdgeToEdgeStyleApi35();
                } else if (sdk >= 30) {
                    edgeToEdgeStyle = new EdgeToEdgeStyleApi30();
                } else {
                    edgeToEdgeStyle = new EdgeToEdgeStyle();
                }
                BarStyles.edgeStyle = edgeToEdgeStyle;
            }
            SystemBarStyler edgeStyle = BarStyles.edgeStyle;
            SystemBarsApplier applier = new SystemBarsApplier(edgeStyle, statusBarColors, navigationBarColors, this, decorView);
            // Add a hidden styler view to the decor view unless one is already attached.
            ViewGroup group = (ViewGroup) decorView;
            // Scans the decor view's children for one whose tag is a SystemBarStyler, which marks
            // a styler view added earlier; a new view is added only once the scan runs past the
            // last child without a match, so recreation does not stack styler views.
            int index = 0;
            while (true) {
                if (index >= group.getChildCount()) {
                    Context context = group.getContext();
                    View stylerView = new BarStyleView(applier, context);
                    stylerView.setTag(edgeStyle);
                    // The view takes no space and draws nothing; it only carries the bar styling.
                    stylerView.setVisibility(View.GONE);
                    stylerView.setWillNotDraw(true);
                    group.addView(stylerView);
                    break;
                }
                int nextIndex = index + 1;
                View child = group.getChildAt(index);
                // A null child at an index below getChildCount() means the view tree changed
                // during the scan, and it is reported as out of bounds.
                if (child == null) {
                    throw new IndexOutOfBoundsException();
                }
                if (child.getTag() instanceof SystemBarStyler) {
                    break;
                }
                index = nextIndex;
            }
            // The applier is run once here directly, in addition to being held by the styler view.
            applier.run();
            Window window = getWindow();
            window.getClass();
            edgeStyle.configureWindow(window);
            ProbeLogger.write("LIFECYCLE", "onCreate restored=" + (savedInstanceState != null) + " action=" + getIntent().getAction(), null);
            View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
            // Bind every view of the layout; the first missing one aborts with its resource name.
            int i;
            // i is set to each id just before its lookup, so after a break it still names the view
            // that was missing, for the exception below.
            bind:
            {
                i = R.id.again_button;
                MaterialButton againButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.again_button);
                if (againButton == null) break bind;
                i = R.id.app_version;
                TextView appVersion = (TextView) ViewUtils.findViewInChildren(rootView, R.id.app_version);
                if (appVersion == null) break bind;
                i = R.id.cancel_button;
                MaterialButton cancelButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.cancel_button);
                if (cancelButton == null) break bind;
                i = R.id.clear_profile_button;
                MaterialButton clearProfileButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.clear_profile_button);
                if (clearProfileButton == null) break bind;
                i = R.id.device_spinner;
                Spinner deviceSpinner = (Spinner) ViewUtils.findViewInChildren(rootView, R.id.device_spinner);
                if (deviceSpinner == null) break bind;
                i = R.id.diagnostics_bar;
                LinearLayout diagnosticsBar = (LinearLayout) ViewUtils.findViewInChildren(rootView, R.id.diagnostics_bar);
                if (diagnosticsBar == null) break bind;
                i = R.id.export_status;
                TextView exportStatus = (TextView) ViewUtils.findViewInChildren(rootView, R.id.export_status);
                if (exportStatus == null) break bind;
                i = R.id.head_unit_button;
                MaterialButton headUnitButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.head_unit_button);
                if (headUnitButton == null) break bind;
                i = R.id.latest_log_text;
                TextView latestLogText = (TextView) ViewUtils.findViewInChildren(rootView, R.id.latest_log_text);
                if (latestLogText == null) break bind;
                i = R.id.log_button;
                MaterialButton logButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.log_button);
                if (logButton == null) break bind;
                // The inflated root is used both as the binding's root and as its rootLayout
                // field.
                ConstraintLayout rootLayout = (ConstraintLayout) rootView;
                i = R.id.permission_button;
                MaterialButton permissionButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.permission_button);
                if (permissionButton == null) break bind;
                i = R.id.preview_button;
                MaterialButton previewButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.preview_button);
                if (previewButton == null) break bind;
                i = R.id.preview_image;
                ImageView previewImage = (ImageView) ViewUtils.findViewInChildren(rootView, R.id.preview_image);
                if (previewImage == null) break bind;
                i = R.id.preview_panel;
                LinearLayout previewPanel = (LinearLayout) ViewUtils.findViewInChildren(rootView, R.id.preview_panel);
                if (previewPanel == null) break bind;
                i = R.id.preview_status;
                TextView previewStatus = (TextView) ViewUtils.findViewInChildren(rootView, R.id.preview_status);
                if (previewStatus == null) break bind;
                i = R.id.preview_stop_button;
                MaterialButton previewStopButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.preview_stop_button);
                if (previewStopButton == null) break bind;
                i = R.id.profile_button;
                MaterialButton profileButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.profile_button);
                if (profileButton == null) break bind;
                i = R.id.profile_text;
                TextView profileText = (TextView) ViewUtils.findViewInChildren(rootView, R.id.profile_text);
                if (profileText == null) break bind;
                i = R.id.progress_indicator;
                ProgressBar progressIndicator = (ProgressBar) ViewUtils.findViewInChildren(rootView, R.id.progress_indicator);
                if (progressIndicator == null) break bind;
                i = R.id.progress_text;
                TextView progressText = (TextView) ViewUtils.findViewInChildren(rootView, R.id.progress_text);
                if (progressText == null) break bind;
                i = R.id.refresh_button;
                MaterialButton refreshButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.refresh_button);
                if (refreshButton == null) break bind;
                i = R.id.result_panel;
                LinearLayout resultPanel = (LinearLayout) ViewUtils.findViewInChildren(rootView, R.id.result_panel);
                if (resultPanel == null) break bind;
                i = R.id.result_scroll;
                ScrollView resultScroll = (ScrollView) ViewUtils.findViewInChildren(rootView, R.id.result_scroll);
                if (resultScroll == null) break bind;
                i = R.id.result_text;
                TextView resultText = (TextView) ViewUtils.findViewInChildren(rootView, R.id.result_text);
                if (resultText == null) break bind;
                i = R.id.result_title;
                TextView resultTitle = (TextView) ViewUtils.findViewInChildren(rootView, R.id.result_title);
                if (resultTitle == null) break bind;
                i = R.id.scan_panel;
                ScrollView scanPanel = (ScrollView) ViewUtils.findViewInChildren(rootView, R.id.scan_panel);
                if (scanPanel == null) break bind;
                i = R.id.share_button;
                MaterialButton shareButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.share_button);
                if (shareButton == null) break bind;
                i = R.id.share_log_button;
                MaterialButton shareLogButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.share_log_button);
                if (shareLogButton == null) break bind;
                i = R.id.start_button;
                MaterialButton startButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.start_button);
                if (startButton == null) break bind;
                i = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) ViewUtils.findViewInChildren(rootView, R.id.toolbar);
                if (toolbar == null) break bind;
                i = R.id.update_button;
                MaterialButton updateButton = (MaterialButton) ViewUtils.findViewInChildren(rootView, R.id.update_button);
                if (updateButton == null) break bind;
                i = R.id.update_panel;
                LinearLayout updatePanel = (LinearLayout) ViewUtils.findViewInChildren(rootView, R.id.update_panel);
                if (updatePanel == null) break bind;
                i = R.id.update_status;
                TextView updateStatusText = (TextView) ViewUtils.findViewInChildren(rootView, R.id.update_status);
                if (updateStatusText == null) break bind;
                i = R.id.usb_status_text;
                TextView usbStatusText = (TextView) ViewUtils.findViewInChildren(rootView, R.id.usb_status_text);
                if (usbStatusText == null) break bind;

                // The binding is built only after all lookups succeeded, so none of its view
                // fields is null.
                ActivityMainBinding binding = new ActivityMainBinding(rootLayout, againButton, appVersion, cancelButton, clearProfileButton, deviceSpinner, exportStatus, headUnitButton, latestLogText, logButton, rootLayout, permissionButton, previewButton, previewImage, previewPanel, previewStatus, previewStopButton, profileButton, profileText, progressIndicator, progressText, refreshButton, resultPanel, resultText, resultTitle, scanPanel, shareButton, shareLogButton, startButton, toolbar, updateButton, updateStatusText, usbStatusText);
                this.binding = binding;
                setContentView(rootLayout);
                // getPackageInfo declares a checked exception, which the outer catch rethrows
                // through sneakyThrow; a null versionName is shown as an empty string.
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                binding.appVersion.setText(getString(R.string.app_version, versionName == null ? "" : versionName));
                this.model = (MainViewModel) new ModelProvider(this).get(MainViewModel.class);
                this.updates = (UpdateViewModel) new ModelProvider(this).get(UpdateViewModel.class);
                binding.updateButton.setOnClickListener(new MainClickListener(this, (byte) 9));
                UpdateViewModel updateViewModel = this.updates;
                if (updateViewModel == null) {
                    ByteUtils.throwUninitialized("updates");
                    throw null;
                }
                // Each observer is bound to this activity as lifecycle owner; update state,
                // install status and the pending install confirmation each get their own
                // ActivityCallback.
                updateViewModel.state.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 3)));
                UpdateInstaller.updateStatus.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 8)));
                UpdateInstaller.pendingConfirmation.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 9)));
                UpdateViewModel startupUpdates = this.updates;
                if (startupUpdates == null) {
                    ByteUtils.throwUninitialized("updates");
                    throw null;
                }
                // started makes checkForUpdates run only once per UpdateViewModel instance, even
                // if onCreate runs again while that instance is reused.
                if (!startupUpdates.started) {
                    startupUpdates.started = true;
                    startupUpdates.checkForUpdates();
                }
                Object systemService = getSystemService(UsbManager.class);
                systemService.getClass();
                this.usbManager = (UsbManager) systemService;
                // Restores the name written in onSaveInstanceState; it is null on a fresh start,
                // and refreshDeviceList then has no saved name to reselect.
                this.selectedDeviceName = savedInstanceState != null ? savedInstanceState.getString("selectedDeviceName") : null;
                ConstraintLayout root = binding.rootLayout;
                Errors insetsListener = new Errors((byte) 11);
                WindowInsetsHelper.setInsetsListener(root, insetsListener);
                IntentFilter stateFilter = new IntentFilter(usbPermissionAction());
                // The permission action comes only from this app's own PendingIntent, so that
                // registration is not exported, while the attach and detach actions are system
                // broadcasts and use the exported registration.
                CompatHelper.registerReceiverCompat(this, this.usbEventReceiver, stateFilter, RECEIVER_NOT_EXPORTED);
                IntentFilter deviceFilter = new IntentFilter();
                deviceFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                deviceFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                CompatHelper.registerReceiverCompat(this, this.usbEventReceiver, deviceFilter, RECEIVER_EXPORTED);
                ProbeLogger.write("USB", "Watching USB attachment, detachment and permission responses hostFeature=" + getPackageManager().hasSystemFeature("android.hardware.usb.host"), null);
                MainViewModel mainViewModel = this.model;
                if (mainViewModel == null) {
                    ByteUtils.throwUninitialized("model");
                    throw null;
                }
                // The saved profile is loaded only when the model has none, so a profile already
                // held by the model is not replaced by the file.
                if (mainViewModel.selectedProfile == null) {
                    Object restored;
                    try {
                        File savedProfile = new File(getFilesDir(), "protocol.json");
                        // A missing protocol.json leaves restored null, which assigns null to
                        // selectedProfile and logs nothing.
                        if (!savedProfile.exists()) savedProfile = null;
                        if (savedProfile != null) {
                            restored = CompatHelper.parseProfile(FileUtils.readText(savedProfile));
                        } else {
                            restored = null;
                        }
                    } catch (Throwable readError) {
                        // Read and parse failures are kept as an ExecutionFailure rather than
                        // thrown, so a bad profile file only produces a log entry and leaves
                        // selectedProfile unset.
                        restored = new ExecutionFailure(readError);
                    }
                    if (!(restored instanceof ExecutionFailure)) {
                        ProtocolProfile readProfile = (ProtocolProfile) restored;
                        MainViewModel profileModel = this.model;
                        if (profileModel == null) {
                            ByteUtils.throwUninitialized("model");
                            throw null;
                        }
                        profileModel.selectedProfile = readProfile;
                    }
                    Throwable profileError = ResultUnwrapper.exceptionOrNull(restored);
                    if (profileError != null) {
                        ProbeLogger.write("PROFILE", "Unable to restore saved startup profile", profileError);
                    }
                }
                // Runs after the restore, so the profile text and the clear button match whatever
                // was loaded.
                updateProfileState();
                binding.startButton.setOnClickListener(new MainClickListener(this, (byte) 4));
                binding.previewButton.setOnClickListener(new MainClickListener(this, (byte) 5));
                binding.headUnitButton.setOnClickListener(new MainClickListener(this, (byte) 6));
                binding.previewStopButton.setOnClickListener(new MainClickListener(this, (byte) 7));
                binding.refreshButton.setOnClickListener(new MainClickListener(this, (byte) 8));
                binding.cancelButton.setOnClickListener(new MainClickListener(this, (byte) 10));
                binding.profileButton.setOnClickListener(new MainClickListener(this, (byte) 11));
                binding.clearProfileButton.setOnClickListener(new MainClickListener(this, (byte) 12));
                binding.againButton.setOnClickListener(new MainClickListener(this, (byte) 13));
                binding.shareButton.setOnClickListener(new MainClickListener(this, (byte) 0));
                binding.logButton.setOnClickListener(new MainClickListener(this, (byte) 1));
                binding.shareLogButton.setOnClickListener(new MainClickListener(this, (byte) 2));
                binding.permissionButton.setOnClickListener(new MainClickListener(this, (byte) 3));
                // Observers on the shared log, the OS USB diagnostics text and the model's
                // progress, preview and detection LiveData, each delivering through its own
                // ActivityCallback.
                ProbeLogger.publicLog.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 1)));
                UsbDiagnostics.systemDiagnostics.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 2)));
                MainViewModel progressModel = this.model;
                if (progressModel == null) {
                    ByteUtils.throwUninitialized("model");
                    throw null;
                }
                progressModel.progressStateView.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 4)));
                MainViewModel previewModel = this.model;
                if (previewModel == null) {
                    ByteUtils.throwUninitialized("model");
                    throw null;
                }
                previewModel.previewStateView.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 5)));
                MainViewModel detectionModel = this.model;
                if (detectionModel == null) {
                    ByteUtils.throwUninitialized("model");
                    throw null;
                }
                detectionModel.detectionStateView.observe(this, new ValueObserver(new ActivityCallback(this, (byte) 6)));
                ((OnBackPressedDispatcher) this.dispatcherProvider.get()).addCallback(new MainBackCallback(this), this);
                MainViewModel permissionModel = this.model;
                if (permissionModel == null) {
                    ByteUtils.throwUninitialized("model");
                    throw null;
                }
                // cameraRequestInProgress is set by requestCameraPermission, so this startup
                // request is skipped once a request has already started in this model.
                if (!permissionModel.cameraRequestInProgress && !hasCameraPermission()) {
                    requestCameraPermission();
                }
                // The reason "startup" is not "poll", so this first listing is always written to
                // the log.
                refreshDeviceList("startup");
                return;
            }
            // Reached only by a break out of the bind block; the success path returns just above.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
        } catch (Throwable error) {
            // Checked exceptions, such as the one from getPackageInfo, are rethrown unchanged
            // through sneakyThrow instead of being wrapped.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final void onDestroy() {
        UpdateDialog dialog = this.updateDialog;
        if (dialog != null) {
            // The update dialog was created with this activity, so it is dismissed before the
            // activity is torn down.
            dialog.dismiss();
        }
        // Drops any pending refresh so it cannot run after the activity is destroyed.
        this.mainHandler.removeCallbacks(this.refreshRunnable);
        ProbeLogger.write("LIFECYCLE", "onDestroy changingConfigurations=" + isChangingConfigurations(), null);
        // Removes both registrations made for this receiver in onCreate.
        unregisterReceiver(this.usbEventReceiver);
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the launch intent.
        setIntent(intent);
        ProbeLogger.write("LIFECYCLE", "onNewIntent action=" + intent.getAction(), null);
        refreshDeviceList("activity-intent");
    }

    @Override
    public final void onPause() {
        // Clearing resumed stops launchPendingInstall until onPostResume sets it again.
        this.resumed = false;
        this.mainHandler.removeCallbacks(this.refreshRunnable);
        ProbeLogger.write("LIFECYCLE", "onPause: stopping foreground device monitoring", null);
        super.onPause();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // Set in onPostResume rather than onResume, so launchPendingInstall proceeds only once the
        // whole resume sequence has run.
        this.resumed = true;
        MutableLiveData updateStatus = UpdateInstaller.updateStatus;
        SharedPreferences preferences = getSharedPreferences("update_install", MODE_PRIVATE);
        String successMessage = null;
        // The completed flag is consumed once: it is reset to false, the notification with id
        // 20314 is cancelled and the stored message, if there is one, is shown as a long toast.
        if (preferences.getBoolean("completed", false)) {
            preferences.edit().putBoolean("completed", false).apply();
            getSystemService(NotificationManager.class).cancel(20314);
            successMessage = preferences.getString("message", null);
        }
        if (successMessage != null) {
            Toast.makeText(this, successMessage, Toast.LENGTH_LONG).show();
        }
        // Posted rather than run directly, so it executes on a later main-loop turn after this
        // resume has finished.
        this.mainHandler.post(new CheckUpdateTask(this, (byte) 5));
    }

    @Override
    public final void onResume() {
        super.onResume();
        ProbeLogger.write("LIFECYCLE", "onResume", null);
        // Runs under UsbDiagnostics.lock, so the deadline and pollTask are read and written by one
        // holder at a time.
        synchronized (UsbDiagnostics.lock) {
            String packageName = getPackageName();
            packageName.getClass();
            // OS USB recording applies only to package names ending in ".diagnostics" and also
            // needs the DUMP permission; without it only a status message and a log entry are
            // produced, and device listing carries on.
            if (packageName.endsWith(".diagnostics")) {
                if (checkSelfPermission("android.permission.DUMP") != PackageManager.PERMISSION_GRANTED) {
                    UsbDiagnostics.systemDiagnostics.setValue("USB port power/host state: diagnostic ADB setup required");
                    ProbeLogger.write("SYSTEM_USB", "DUMP permission not granted. Power role unverified. USB device listing continues.", null);
                } else {
                    // Each resume moves the deadline to 600000 ms, ten minutes, from now, even
                    // when polling is already running.
                    UsbDiagnostics.recordingDeadline = SystemClock.elapsedRealtime() + 600000L;
                    Future future = UsbDiagnostics.pollTask;
                    // A new poll is scheduled only when none exists or the last one is done, so
                    // repeated resumes do not stack tasks; it starts at once and then runs 3
                    // seconds after each previous run ends.
                    if (future == null || future.isDone()) {
                        Context applicationContext = getApplicationContext();
                        ProbeLogger.write("SYSTEM_USB", "Recording OS USB state (every 3 seconds, up to 10 minutes). Reading power roles without changing them.", null);
                        UsbDiagnostics.pollTask = UsbDiagnostics.executor.scheduleWithFixedDelay(new ContextBackgroundTask(applicationContext, (byte) 3), 0L, 3L, TimeUnit.SECONDS);
                    }
                }
            }
        }
        // Removing before posting leaves at most one pending refreshRunnable on the handler.
        this.mainHandler.removeCallbacks(this.refreshRunnable);
        this.mainHandler.post(this.refreshRunnable);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        // Written so onCreate can reselect the same device after recreation.
        outState.putString("selectedDeviceName", selectedDeviceName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop() {
        // A configuration change leaves a live receive running; otherwise leaving the screen
        // cancels it, but only when the model is both receiving and liveEnabled.
        if (!isChangingConfigurations()) {
            MainViewModel mainViewModel = this.model;
            if (mainViewModel == null) {
                ByteUtils.throwUninitialized("model");
                throw null;
            }
            if (mainViewModel.receiving && mainViewModel.liveEnabled) {
                mainViewModel.cancelDetection();
            }
        }
        super.onStop();
    }

    /**
     * Moves an app update forward only when the screen is idle: resumed, focused, no permission
     * request pending, no camera request or USB wait, and no detection running or uploading. A
     * pending install confirmation from UpdateInstaller is handled first; otherwise the update
     * state chooses between asking for notification permission, asking for install permission,
     * starting the install task, or showing the update dialog.
     */
    public final void launchPendingInstall() {
        // updates is null until onCreate assigns it, so any earlier call returns at once.
        if (this.updates == null) {
            return;
        }
        if (this.resumed && hasWindowFocus() && !this.permissionRequestPending) {
            MainViewModel mainViewModel = this.model;
            if (mainViewModel == null) {
                ByteUtils.throwUninitialized("model");
                throw null;
            }
            if (!mainViewModel.cameraPermissionPending && !mainViewModel.waitingForDetection) {
                ProbeUiState uiState = (ProbeUiState) mainViewModel.detectionStateView.getValue();
                if (uiState != null && uiState.running) return;
                MainViewModel uploadModel = this.model;
                if (uploadModel == null) {
                    ByteUtils.throwUninitialized("model");
                    throw null;
                }
                uiState = (ProbeUiState) uploadModel.detectionStateView.getValue();
                if (uiState != null && uiState.uploading) return;
                MutableLiveData pending = UpdateInstaller.pendingConfirmation;
                Intent intent = (Intent) pending.getValue();
                if (intent != null) {
                    // Cleared before startActivity, so the same confirmation is never launched
                    // twice even when the launch throws; a failure is turned into a status telling
                    // the user to retry from Updates.
                    pending.setValue(null);
                    Object launchObj;
                    try {
                        startActivity(intent);
                        launchObj = MultiCallback.UNIT;
                    } catch (Throwable launchError) {
                        launchObj = new ExecutionFailure(launchError);
                    }
                    if (ResultUnwrapper.exceptionOrNull(launchObj) != null) {
                        UpdateViewModel updateViewModel = this.updates;
                        if (updateViewModel == null) {
                            ByteUtils.throwUninitialized("updates");
                            throw null;
                        }
                        updateViewModel.postStatus("Unable to open Android's installation confirmation. Tap Updates to retry.");
                    }
                } else {
                    UpdateViewModel updateViewModel = this.updates;
                    if (updateViewModel == null) {
                        ByteUtils.throwUninitialized("updates");
                        throw null;
                    }
                    UpdateState updateState = (UpdateState) updateViewModel.state.getValue();
                    if (updateState != null) {
                        // A busy state means an update step is already in progress, so this call
                        // does nothing.
                        if (!updateState.busy) {
                            if (updateState.installRequested) {
                                SharedPreferences preferences = getSharedPreferences("update_install", MODE_PRIVATE);
                                // On API 33 and up the notification permission is asked at most
                                // once, tracked by notificationAsked; after that, a denial does
                                // not hold the install back.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CompatHelper.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED && !preferences.getBoolean("notificationAsked", false)) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.getClass();
                                    editor.putBoolean("notificationAsked", true);
                                    editor.apply();
                                    this.permissionRequestPending = true;
                                    this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                                    return;
                                }
                                // Without permission to install packages, a dialog sends the user
                                // to settings and the method returns; the install itself is not
                                // started on this call.
                                if (!getPackageManager().canRequestPackageInstalls()) {
                                    this.permissionRequestPending = true;
                                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                                    AlertControllerParams params = builder.params;
                                    params.title = "Allow app updates";
                                    params.message = "Allow USB Video Probe to install apps on the next Android settings screen, then return here to continue this update.";
                                    builder.setPositive("Open settings", new ActionListener(this, (byte) 0));
                                    ActionListener laterListener = new ActionListener(this, (byte) 1);
                                    params.negativeText = "Later";
                                    params.negativeListener = laterListener;
                                    params.onCancel = new CancelListener(this, (byte) 0);
                                    builder.create().show();
                                    return;
                                }
                                // The state is read again, and installation starts only with a
                                // known release and a downloaded file while the state is not busy.
                                MutableLiveData stateLiveData = updateViewModel.state;
                                UpdateState current = (UpdateState) stateLiveData.getValue();
                                if (current != null) {
                                    UpdateInfo info = current.release;
                                    if (info != null) {
                                        File apkFile = current.file;
                                        if (apkFile != null && !current.busy) {
                                            // The state is replaced before UpdateTask is queued on
                                            // the view model's executor, and the task is handed
                                            // current, the value from before this replacement.
                                            stateLiveData.setValue(UpdateState.copy(current, "Preparing installation...", null, false, 28));
                                            updateViewModel.executor.execute(new UpdateTask(updateViewModel, apkFile, info, current));
                                        }
                                    }
                                }
                                return;
                            }
                            // Without an install request, the prompt flag alone decides whether
                            // the update dialog is shown.
                            if (updateState.prompt) {
                                showUpdateDialog();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public final boolean hasCameraPermission() {
        return CompatHelper.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rebuilds device state from UsbManager: logs the listing when it changed or the reason is not
     * "poll", prunes handledDevices, rebuilds the spinner when needed, follows the waiting and
     * active devices, updates the status text and buttons, and may start one automatic USB
     * permission request. Any exception empties the list and disables start and preview.
     */
    public final void refreshDeviceList(String reason) {
        // usbManager is set in onCreate after binding and model, so a non-null usbManager also
        // means both of those are ready for the unchecked uses below.
        if (this.usbManager == null) {
            return;
        }
        ProbeUiState headUnitState = (ProbeUiState) this.model.detectionStateView.getValue();
        // The head unit button is enabled unless detection is running or uploading or a camera
        // request is pending; a null state counts as idle.
        binding.headUnitButton.setEnabled((headUnitState == null || !headUnitState.running) && (headUnitState == null || !headUnitState.uploading) && !this.model.cameraPermissionPending);
        try {
            String pinnedDevice = null;
            UsbDevice selected = (UsbDevice) CollectionUtils.getOrNull(this.usbDevices, binding.deviceSpinner.getSelectedItemPosition());
            if (selected != null) {
                pinnedDevice = selected.getDeviceName();
            }
            // The current spinner choice wins over the saved name, so the user's pick survives a
            // rebuild; the saved name covers the first rebuild after recreation.
            if (pinnedDevice == null) pinnedDevice = this.selectedDeviceName;

            Collection<UsbDevice> attached = this.usbManager.getDeviceList().values();
            attached.getClass();
            // Sorted so the listing text and spinner order do not depend on the iteration order of
            // the map UsbManager returns.
            List currentDevices = CollectionUtils.sortedWith(attached, new SortComparator((byte) 1));
            String currentListing = CollectionUtils.joinToString(currentDevices, null, null, null, new ActivityCallback(this, (byte) 11), 31);

            boolean isDifferent = !currentListing.equals(this.lastDeviceListing);
            // A "poll" refresh with an unchanged listing skips logging, and any other reason
            // always logs. Example: two polls in a row with the same devices log at most once,
            // while a "startup" or "activity-intent" call logs even with no change.
            if (isDifferent || !reason.equals("poll")) {
                ProbeLogger.write("USB_ENUM", "Listing devices reason=".concat(reason), null);
                ProbeLogger.write("USB_ENUM", "Device listing complete count=" + currentDevices.size() + " hostFeature=" + getPackageManager().hasSystemFeature("android.hardware.usb.host") + " camera=" + hasCameraPermission(), null);
                for (UsbDevice dev : (List<UsbDevice>) currentDevices) {
                    // Interface summary for the log line, built for each interface index through
                    // SwitchFunction.
                    String ifacesHash = CollectionUtils.joinToString(ByteUtils.until(0, dev.getInterfaceCount()), null, null, null, new SwitchFunction(dev, (byte) 5), 31);
                    ProbeLogger.write("USB_DEVICE", dev.getDeviceName() + " VID:PID=" + HexFormat.toHex(dev.getVendorId(), 4) + ":" + HexFormat.toHex(dev.getProductId(), 4) + " class=" + HexFormat.toHex(dev.getDeviceClass(), 2) + " permission=" + this.usbManager.hasPermission(dev) + " " + ifacesHash, null);
                }
                // A changed listing always enters this branch, so after it lastDeviceListing
                // equals currentListing.
                this.lastDeviceListing = currentListing;
            }

            this.usbDevices = currentDevices;
            Set handledDevices = this.model.handledDevices;
            ArrayList deviceNames = new ArrayList(IterableUtils.collectionSizeOrDefault(currentDevices));
            for (UsbDevice dev : (List<UsbDevice>) currentDevices) {
                deviceNames.add(dev.getDeviceName());
            }
            // Names of detached devices leave handledDevices, so a device plugged in again can get
            // another automatic permission request.
            handledDevices.retainAll(CollectionUtils.toSet(deviceNames));

            // The spinner is rebuilt only on a change or before it has its first adapter, so polls
            // with no change keep the current selection untouched.
            if (isDifferent || binding.deviceSpinner.getAdapter() == null) {
                List<String> spinnerList = new ArrayList(IterableUtils.collectionSizeOrDefault(this.usbDevices));
                for (UsbDevice dev : (List<UsbDevice>) this.usbDevices) {
                    String venId = HexFormat.toHex(dev.getVendorId(), 4);
                    String proId = HexFormat.toHex(dev.getProductId(), 4);
                    Object prodObjRaw;
                    try {
                        prodObjRaw = dev.getProductName();
                    } catch (Throwable t) {
                        prodObjRaw = new ExecutionFailure(t);
                    }
                    // getProductName can throw; a failure or a null name falls back to "USB
                    // device". Each label is the hex vendor and product ids joined by a colon,
                    // then the product name, then the device path in parentheses, separated by two
                    // spaces.
                    String prodObj = prodObjRaw instanceof ExecutionFailure ? null : (String) prodObjRaw;
                    if (prodObj == null) prodObj = "USB device";
                    spinnerList.add(venId + ":" + proId + "  " + prodObj + "  (" + dev.getDeviceName() + ")");
                }
                // An empty list gets a single placeholder item, which has no matching entry in
                // usbDevices.
                binding.deviceSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spinnerList.isEmpty() ? ByteUtils.listOf("No USB device connected") : spinnerList));

                Number foundIdx = null;
                String targetName = pinnedDevice;
                // Selection is restored by device name because indices shift when devices come and
                // go; if the name is gone, the adapter's default selection stays.
                for (int idx = 0; idx < this.usbDevices.size(); idx++) {
                    if (ByteUtils.areEqual(((UsbDevice) this.usbDevices.get(idx)).getDeviceName(), targetName)) {
                        foundIdx = idx;
                        break;
                    }
                }
                if (foundIdx != null) binding.deviceSpinner.setSelection(foundIdx.intValue());
            }

            String selectedName = this.model.waitingDeviceName;
            // A device waiting for a USB permission answer is checked here: if it is gone the
            // model gets a disconnection error, and if permission is already granted it goes
            // straight to onUsbAccessGranted; otherwise the wait continues.
            if (selectedName != null && this.model.waitingForDetection) {
                UsbDevice targetDev = null;
                for (UsbDevice dev : (List<UsbDevice>) this.usbDevices) {
                    if (ByteUtils.areEqual(dev.getDeviceName(), selectedName)) {
                        targetDev = dev;
                        break;
                    }
                }
                if (targetDev == null) {
                    this.model.showPermissionError("USB device disconnected.");
                } else if (this.usbManager.hasPermission(targetDev)) {
                    this.model.onUsbAccessGranted(targetDev);
                }
            }

            String stillConnected = null;
            // Cancels the running detection when its device is no longer attached.
            if (this.model.activeDeviceName != null) {
                for (UsbDevice dev : (List<UsbDevice>) this.usbDevices) {
                    if (ByteUtils.areEqual(dev.getDeviceName(), this.model.activeDeviceName)) {
                        stillConnected = dev.getDeviceName();
                        break;
                    }
                }
                if (stillConnected == null) this.model.cancelDetection();
            }

            String timeStamp = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date());
            boolean hostAvail = getPackageManager().hasSystemFeature("android.hardware.usb.host");
            String permString;
            // The permission line describes the spinner's selected device, or shows a hint when no
            // device is attached.
            if (this.usbDevices.isEmpty()) {
                permString = getString(R.string.usb_no_devices_hint);
            } else {
                boolean selectedPermGranted = false;
                UsbDevice selectedDevice = (UsbDevice) CollectionUtils.getOrNull(this.usbDevices, binding.deviceSpinner.getSelectedItemPosition());
                if (selectedDevice != null && this.usbManager.hasPermission(selectedDevice)) {
                    selectedPermGranted = true;
                }
                permString = getString(R.string.usb_selected_permission, getString(selectedPermGranted ? R.string.permission_granted : R.string.permission_not_granted));
            }

            String diagnosticsStr = (String) UsbDiagnostics.systemDiagnostics.getValue();
            // Diagnostics text, when present, is wrapped in its own string resource; otherwise an
            // empty string fills that slot of the status text.
            if (diagnosticsStr != null) diagnosticsStr = getString(R.string.usb_system_diagnostics, diagnosticsStr);
            if (diagnosticsStr == null) diagnosticsStr = "";

            binding.usbStatusText.setText(getString(R.string.usb_status, timeStamp, this.usbDevices.size(), getString(hostAvail ? R.string.usb_host_yes : R.string.usb_host_none), getString(hasCameraPermission() ? R.string.permission_granted : R.string.permission_not_granted), diagnosticsStr, permString));

            boolean hasDevs = !this.usbDevices.isEmpty();
            ProbeUiState startState = (ProbeUiState) this.model.detectionStateView.getValue();
            // Start needs at least one device, no running detection and no pending camera request;
            // preview mirrors the start button exactly.
            binding.startButton.setEnabled(hasDevs && (startState == null || !startState.running) && !this.model.cameraPermissionPending);
            binding.previewButton.setEnabled(binding.startButton.isEnabled());
            updatePreviewState();
            ProbeUiState permissionState = (ProbeUiState) this.model.detectionStateView.getValue();
            binding.permissionButton.setEnabled((permissionState == null || !permissionState.running) && !this.model.cameraPermissionPending);

            ProbeUiState autoState = (ProbeUiState) this.model.detectionStateView.getValue();
            // Automatic requests happen only when idle: not uploading, not running, no report
            // present and no camera request pending.
            if ((autoState == null || !autoState.uploading) && (autoState == null || !autoState.running) && (autoState == null || autoState.report == null) && !this.model.cameraPermissionPending) {
                UsbDevice autoConn = null;
                for (UsbDevice dev : (List<UsbDevice>) this.usbDevices) {
                    // Picks the first device in sorted order that lacks USB permission, has not
                    // been handled yet and, if isUvcDevice accepts it, already has camera
                    // permission.
                    if (!this.usbManager.hasPermission(dev) && !this.model.handledDevices.contains(dev.getDeviceName())) {
                        if (!isUvcDevice(dev) || hasCameraPermission()) {
                            autoConn = dev;
                            break;
                        }
                    }
                }
                if (autoConn != null) {
                    // Marked as handled before the request, so later refreshes do not ask again
                    // for the same device while it stays attached.
                    this.model.handledDevices.add(autoConn.getDeviceName());
                    MainViewModel.checkPermissions(this.model, autoConn, false, 4);
                    String autoName = autoConn.getDeviceName();
                    autoName.getClass();
                    requestUsbPermission(autoName);
                }
            }
        } catch (Exception listErr) {
            ProbeLogger.write("USB_ENUM", "Failed to list devices reason=".concat(reason), listErr);
            this.usbDevices = EmptyItems.INSTANCE;
            // Clearing lastDeviceListing makes the next successful listing count as changed, so
            // the log and the spinner are rebuilt.
            this.lastDeviceListing = null;
            binding.usbStatusText.setText(getString(R.string.usb_list_failed, listErr.getMessage()));
            binding.startButton.setEnabled(false);
            binding.previewButton.setEnabled(false);
        }
    }

    /**
     * Asks for CAMERA through cameraPermissionLauncher, or shows a settings dialog when the system
     * will not show its prompt again.
     */
    public final void requestCameraPermission() {
        MainViewModel mainViewModel = this.model;
        if (mainViewModel == null) {
            ByteUtils.throwUninitialized("model");
            throw null;
        }
        // Returns while a camera request is already in flight.
        if (mainViewModel.cameraPermissionPending) return;
        // Set on both paths below, including the settings-dialog path where no system request is
        // made.
        mainViewModel.cameraRequestInProgress = true;
        // Permanent denial is judged as no rationale to show plus a stored cameraDenied flag; the
        // system also shows no rationale before the first request, so the flag tells the two cases
        // apart.
        if (!shouldShowRequestPermissionRationale("android.permission.CAMERA") && getPreferences(MODE_PRIVATE).getBoolean("cameraDenied", false)) {
            ProbeLogger.write("PERMISSION", "CAMERA cannot be requested again: directing user to app permission settings", null);
            // Only a flow waiting on a device gets the error; a startup request just shows the
            // dialog.
            if (this.model.waitingDeviceName != null) {
                this.model.showPermissionError("Camera permission required. Allow camera access in app permission settings.");
            }
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            AlertControllerParams params = builder.params;
            params.title = "Camera permission";
            params.message = "Camera permission is required for UVC access. Allow it in app permission settings. USB device listing works without this permission.";
            builder.setPositive("Open settings", new ActionListener(this, (byte) 2));
            params.negativeText = "Close";
            params.negativeListener = null;
            builder.create().show();
            return;
        }

        // Set before launching, which blocks repeat requests here and keeps start, preview,
        // permission and head unit buttons disabled during refreshes.
        this.model.cameraPermissionPending = true;
        ProbeLogger.write("PERMISSION", "Requesting CAMERA permission", null);
        this.cameraPermissionLauncher.launch("android.permission.CAMERA");
    }

    /**
     * Acts only when deviceName matches the model's waitingDeviceName; any other name is ignored.
     * The device is looked up afresh in UsbManager, so a detached device reports a disconnection,
     * and an existing permission skips the system dialog.
     */
    public final void requestUsbPermission(String deviceName) {
        if (ByteUtils.areEqual(this.model.waitingDeviceName, deviceName)) {
            UsbDevice device = this.usbManager.getDeviceList().get(deviceName);
            if (device == null) {
                this.model.showPermissionError("USB device disconnected.");
                return;
            }
            ProbeLogger.write("PERMISSION", "Checking USB access device=" + deviceName + " granted=" + this.usbManager.hasPermission(device), null);
            if (this.usbManager.hasPermission(device)) {
                this.model.onUsbAccessGranted(device);
                return;
            }
            ProbeLogger.write("PERMISSION", "Requesting USB permission device=" + deviceName, null);
            // Marked as waiting before the request, so refreshDeviceList can complete the flow if
            // permission arrives or report it if the device leaves.
            this.model.waitingForDetection = true;
            // The device name's hash is the request code, so each device name gets its own
            // PendingIntent; setPackage limits the broadcast to this app.
            int requestCode = deviceName.hashCode();
            Intent intent = new Intent(usbPermissionAction()).setPackage(getPackageName());
            // The requestToken extra carries the model's sessionId along with the permission
            // result.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent.putExtra("requestToken", this.model.sessionId), 335544320);
            Object requestObj;
            try {
                // Exceptions from requestPermission are caught and shown as a permission error
                // with their message instead of propagating.
                this.usbManager.requestPermission(device, pendingIntent);
                requestObj = MultiCallback.UNIT;
            } catch (Throwable requestError) {
                requestObj = new ExecutionFailure(requestError);
            }
            Throwable requestErr = ResultUnwrapper.exceptionOrNull(requestObj);
            if (requestErr != null) {
                this.model.showPermissionError("Unable to request USB permission: " + requestErr.getMessage());
            }
        }
    }

    public final void showMessageDialog(String title, String message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        AlertControllerParams params = builder.params;
        params.title = title;
        params.message = message;
        // A single Close button with no listener, so the dialog only closes.
        builder.setPositive("Close", null);
        builder.create().show();
    }

    /**
     * Shows the update dialog for the current release, unless one is already showing or no release
     * is known yet.
     */
    public final void showUpdateDialog() {
        try {
            Dialog updateDialog = this.updateDialog;
            if (updateDialog != null && updateDialog.isShowing()) return;
            UpdateViewModel updateViewModel = this.updates;
            if (updateViewModel == null) {
                ByteUtils.throwUninitialized("updates");
                throw null;
            }
            UpdateState updateState = (UpdateState) updateViewModel.state.getValue();
            if (updateState != null) {
                UpdateInfo info = updateState.release;
                if (info == null) return;
                String installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // Size is given in megabytes of 1,000,000 bytes with one decimal place; for
                // example 12,340,000 bytes gives "12.3 MB".
                String sizeStr = String.format(Locale.ROOT, "%.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(info.sizeBytes / 1E06)}, 1));

                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                AlertControllerParams params = builder.params;
                params.title = "Update available";
                params.message = "Version " + info.versionName + " (" + sizeStr + ") is available. Installed: " + installed + ".\n\n" + info.releaseNotes + "\n\nUpdate now downloads and installs the new version. Android may ask for permission or confirmation. The app will try to reopen after updating; you can also open it from the update notification.";

                builder.setPositive("Update now", new ActionListener(this, (byte) 4));
                ActionListener downloadListener = new ActionListener(this, (byte) 5);
                // Three choices, update now, download only or skip, plus a separate listener for
                // cancelling the dialog.
                params.neutralText = "Download APK only";
                params.neutralListener = downloadListener;
                ActionListener skipListener = new ActionListener(this, (byte) 6);
                params.negativeText = "Skip for now";
                params.negativeListener = skipListener;
                params.onCancel = new CancelListener(this, (byte) 1);

                (this.updateDialog = builder.create()).setOnDismissListener(new DismissListener(this, (byte) 1));

                // The dismiss listener is set on the created dialog before it is shown.
                Dialog uDialog = this.updateDialog;
                if (uDialog != null) uDialog.show();
            }
        } catch (Throwable error) {
            // getPackageInfo's checked exception is rethrown through sneakyThrow.
            throw sneakyThrow(error);
        }
    }

    /**
     * Sets the preview panel, stop button, status line and keep-screen-on flag from the detection
     * state and the latest decoded frame; a missing frame is treated as an empty DecodedFrame.
     */
    public final void updatePreviewState() {
        ProbeUiState uiState = (ProbeUiState) this.model.detectionStateView.getValue();
        DecodedFrame frame = (DecodedFrame) this.model.previewStateView.getValue();
        if (frame == null) frame = new DecodedFrame();

        boolean hasFrame = frame.bitmap != null;
        // The panel shows when a frame exists or a live preview is running; the stop button shows
        // only for a running live preview.
        binding.previewPanel.setVisibility((hasFrame || (uiState != null && uiState.running && uiState.livePreview)) ? View.VISIBLE : View.GONE);
        binding.previewStopButton.setVisibility((uiState != null && uiState.running && uiState.livePreview) ? View.VISIBLE : View.GONE);

        String statusStr;
        // While running, or with no frame, the status stays empty unless the frame shown is more
        // than 2000 ms old. Example: frame timestamp 10,000 ms and elapsed time 12,500 ms differ
        // by 2,500 ms, so the waiting text is shown. A frame left after reception stopped gets the
        // ended text.
        if ((uiState != null && uiState.running) || !hasFrame) {
            // frame.timestamp is compared with SystemClock.elapsedRealtime(), so it has to come
            // from that same clock.
            if (hasFrame && (SystemClock.elapsedRealtime() - frame.timestamp > 2000L)) {
                statusStr = getString(R.string.preview_waiting_for_update);
            } else {
                statusStr = "";
            }
        } else {
            statusStr = getString(R.string.preview_reception_ended);
        }

        binding.previewStatus.setText(getString(R.string.preview_status, statusStr, frame.statusText));
        // The screen is kept on only during a running live preview.
        binding.previewImage.setKeepScreenOn(uiState != null && uiState.running && uiState.livePreview);
    }

    public final void updateProfileState() {
        TextView tv = binding.profileText;
        String pName = null;
        ProtocolProfile profile = model.selectedProfile;
        if (profile != null) {
            pName = getString(R.string.startup_profile_name, profile.name);
        }
        if (pName == null) pName = getString(R.string.no_profile);
        tv.setText(pName);

        // The clear button appears only while a profile is selected.
        binding.clearProfileButton.setVisibility(model.selectedProfile != null ? View.VISIBLE : View.GONE);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Handles every main-screen button with one listener whose action byte picks the behavior. Each
 * branch reads its state from the activity, mostly from its MainViewModel. It then either calls
 * the activity or the model directly or queues a background task on one of the model's executors.
 * Branches that start work first check or change the model's state, so repeated taps do not start
 * the same work again. A missing model, binding or update model goes to
 * ByteUtils.throwUninitialized.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvenix.usbvideoprobe.MainActivity;

import java.io.File;
import java.util.List;

public final class MainClickListener implements View.OnClickListener
{
		/**
		 * Codes 0 to 12 each have a case; any other value falls to the default detect-again
		 * branch.
		 */
		public final byte action;
		public final MainActivity activity;
		
		public MainClickListener(MainActivity activity, byte action)
		{
				this.action = action;
				this.activity = activity;
		}
		
		@Override
		public final void onClick(View view)
		{
				MainActivity activity = this.activity;
				switch (action) 
				{ 
						case 12:
								ProbeLogger.write("PROFILE", "Startup profile cleared", null);
								// The delete result is ignored, so clearing works the same when no
								// profile file exists.
								new File(activity.getFilesDir(), "protocol.json").delete();
								MainViewModel mainViewModel = activity.model;
		if (mainViewModel == null) 
		{
				ByteUtils.throwUninitialized("model");
				// throw null ends the branch for the compiler; if the helper ever returns, a
				// NullPointerException is raised instead.
				throw null;
		}
		// Clearing the selection after deleting the file keeps the UI from showing a profile that
		// no longer exists.
		mainViewModel.selectedProfile = null;
		activity.updateProfileState();
								return;
		case 5:
								activity.startDetection(true);
								return;
		case 4:
								activity.startDetection(false);
								return;
		case 7:
								MainViewModel previewStopModel = activity.model;
		if (previewStopModel == null) 
		{
				ByteUtils.throwUninitialized("model");
				throw null;
		}
		// Actions 7 and 10 both cancel the running detection; only action 10 logs the tap.
		previewStopModel.cancelDetection();
								return;
		case 10:
								ProbeLogger.write("UI", "Cancel detection tapped", null);
								MainViewModel cancelModel = activity.model;
		if (cancelModel == null) 
		{
				ByteUtils.throwUninitialized("model");
				throw null;
		}
		cancelModel.cancelDetection();
								return;
		case 6:
								MainViewModel headUnitModel = activity.model;
		if (headUnitModel == null) 
		{
				ByteUtils.throwUninitialized("model");
				throw null;
		}
		
		// Collection starts only when nothing is receiving, no detection is running and no upload
		// is in progress; a null state counts as idle.
		if (!headUnitModel.receiving) {
				ProbeUiState currentState = (ProbeUiState) headUnitModel.detectionStateView.getValue();
				if ((currentState == null || !currentState.running) && 
				      ((currentState = (ProbeUiState) headUnitModel.detectionStateView.getValue()) == null || !currentState.uploading)) {
						// These flags are set on the click thread before the task is queued, so a
						// second tap sees receiving and does nothing.
						headUnitModel.receiving = true;
						headUnitModel.activeDeviceName = null;
						headUnitModel.liveEnabled = false;
						headUnitModel.cancelRequested.set(false);
						// Bumping sessionCounter makes any ModelEventForwarder built for an
						// earlier session drop its frames.
						headUnitModel.sessionCounter++;
						headUnitModel.previewState.setValue(new DecodedFrame());
						androidx.lifecycle.MutableLiveData headUnitState = headUnitModel.detectionState;
						String collectingMessage = "Collecting head unit USB information...";
		headUnitState.setValue(new ProbeUiState(collectingMessage, null, false, null, 124));
						ProbeLogger.write("HOST_USB", "Read-only head unit collection requested", null);
						headUnitModel.captureExecutor.execute(new DiagnosticTask(headUnitModel, (byte) 1));
								}
							}
							return;
		case 3:
								ProbeLogger.write("UI", "Check permissions tapped", null);
								// Without camera permission only the request is made, and the
								// device list is not refreshed on this tap.
								if (!activity.hasCameraPermission()) {
										activity.requestCameraPermission();
								} else {
										for (UsbDevice usbDevice : (List<UsbDevice>) activity.usbDevices) {
												MainViewModel model = activity.model;
		if (model == null) 
		{
				ByteUtils.throwUninitialized("model");
				throw null;
		}
		// Forgetting each attached device's name lets the refresh below handle those devices
		// again.
		model.handledDevices.remove(usbDevice.getDeviceName());
										}
										activity.refreshDeviceList("permission-button");
								}
		return;
		case 8:
								ProbeLogger.write("UI", "Refresh devices tapped", null);
								activity.refreshDeviceList("refresh-button");
		return;
		case 0:
								ProbeLogger.write("UI", "Send results tapped", null);
								MainViewModel sendModel = activity.model;
		if (sendModel == null) 
		{
				ByteUtils.throwUninitialized("model");
				throw null;
		}
		
		final ProbeUiState uiState = (ProbeUiState) sendModel.detectionStateView.getValue();
		if (uiState != null) {
				final ProbeReport report = uiState.report;
				// Sending needs a finished report and is skipped while an upload is running or
				// after one has succeeded.
				if (report != null && !uiState.uploading && !uiState.uploaded) {
						androidx.lifecycle.MutableLiveData mutableState = sendModel.detectionState;
						String preparingMessage = "Preparing files for the developer...";
		final ProbeUiState preparingState = new ProbeUiState(uiState.running, uiState.progress, 
		report, uiState.livePreview, 
		true, preparingMessage,
		uiState.uploaded);
						
								// The state is replaced before ExportTask is queued, so the screen
								// shows the preparing message straight away.
								mutableState.setValue(preparingState);
								sendModel.ioExecutor.execute(new ExportTask(sendModel, report, (byte) 3));
								}
							}
							return;
		case 2:
								ActivityMainBinding binding = activity.binding;
		if (binding == null) 
		{
				ByteUtils.throwUninitialized("binding");
				throw null;
		}
		// The button is disabled before the task is queued, so further taps cannot queue more log
		// shares.
		binding.shareLogButton.setEnabled(false);
								MainViewModel shareLogModel = activity.model;
		if (shareLogModel == null) {
				ByteUtils.throwUninitialized("model");
				throw null;
		}
		ProbeLogger.write("UI", "Share logs tapped", null);
								shareLogModel.scanExecutor.execute(new DiagnosticTask(shareLogModel, (byte) 0));
								return;
		case 11:
								ProbeLogger.write("UI", "Import startup profile tapped", null);
								// The picker accepts JSON, plain text and generic binary files.
								activity.importProfileLauncher.launch(new String[]{"application/json", "text/plain", "application/octet-stream"});
								return;
		case 1:
								ProbeLogger.write("UI", "View logs tapped", null);
								TextView textView = new TextView(activity);
								textView.setPadding(24, 16, 24, 16);
								textView.setTextSize(12.0f);
								textView.setTextIsSelectable(true);
								ScrollView scrollView = new ScrollView(activity);
								scrollView.addView(textView);
								LogTextConsumer listener = new LogTextConsumer(textView, activity);
								AlertDialogBuilder builder = new AlertDialogBuilder(activity);
								AlertControllerParams logParams = builder.params;
								logParams.title = "Diagnostic log";
								logParams.customView = scrollView;
								builder.setPositive("Close", null);
								Dialog alertDialog = builder.create();
								// The dismiss listener gets the same observer that is registered
								// below on the public log, with the activity as its lifecycle
								// owner.
								alertDialog.setOnDismissListener(new DismissListener(listener, (byte) 0));
		ProbeLogger.publicLog.observe(activity, listener);
								alertDialog.show();
		return;
		case 9:
								SharedPreferences prefs = activity.getSharedPreferences("update_install", 0);
								// -1 is the default when no install session was stored, and any
								// negative value skips the pending check.
								int sessionId = prefs.getInt("session", -1);
								if (sessionId >= 0 && 
								      activity.getPackageManager().getPackageInstaller().getSessionInfo(sessionId) != null) {
										AlertDialogBuilder pendingBuilder = new AlertDialogBuilder(activity);
										AlertControllerParams pendingParams = pendingBuilder.params;
										pendingParams.title = "Update installation pending";
										pendingParams.message = "Complete Android's update confirmation. If it is no longer available, you can retry the update.";
										pendingBuilder.setPositive("Retry update", new ActionListener(activity, (byte) 3));
										pendingParams.negativeText = "Close";
										pendingParams.negativeListener = null;
										pendingBuilder.create().show();
								} else {
										
										UpdateViewModel updateViewModel = activity.updates;
										if (updateViewModel == null) {
												ByteUtils.throwUninitialized("updates");
												throw null;
										}
										UpdateState value = (UpdateState) updateViewModel.state.getValue();
										// If an earlier check already found a release, its dialog
										// is shown instead of checking again.
										if ((value != null ? value.release : null) != null) {
												activity.showUpdateDialog();
										} else {

					updateViewModel = activity.updates;
					if (updateViewModel == null) 
					{
							ByteUtils.throwUninitialized("updates");
							throw null;
					}
					updateViewModel.checkForUpdates();
								}}			
								return;
								
						default:
								ProbeLogger.write("UI", "Detect again tapped", null);
								MainViewModel againModel = activity.model;
								if (againModel == null) {
										ByteUtils.throwUninitialized("model");
										throw null;
								}
								// The preview is reset before the refresh tagged "again-button"
								// runs.
								againModel.resetPreview();
								activity.refreshDeviceList("again-button");
								return;
					}
		}
}

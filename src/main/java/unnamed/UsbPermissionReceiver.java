/*
 * A BroadcastReceiver with two modes picked by kind. Kind 0 only calls reload on its target.
 * Otherwise the target is MainActivity, and three actions are handled: the activity's USB
 * permission action, device attach and device detach. A permission response counts only when the
 * model is waiting for a device, the request token equals the model's sessionId, and any device in
 * the extra has the awaited name. The device is then looked up again, and either access is granted
 * or "USB access denied." is shown. A detach cancels a running detection when the detached device
 * is the active or the awaited one, and each handled action ends with refreshDeviceList and a
 * reason tag.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixvenix.usbvideoprobe.MainActivity;

public final class UsbPermissionReceiver extends BroadcastReceiver {

    /**
     * 0 selects the reload mode, and any other value selects the USB event handling below.
     */
    public final byte kind;

    /**
     * A Reloadable when kind is 0, otherwise the MainActivity whose model and UsbManager are used.
     */
    public final Object target;

    public UsbPermissionReceiver(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0 skips the argument checks and logging that the other mode does.
     */
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                ((Reloadable) this.target).reload();
                return;
            default:
                context.getClass();
                intent.getClass();
                // The action is logged before dispatch, so actions matching none of the branches
                // are still recorded.
                ProbeLogger.write("USB_EVENT", "Received action=" + intent.getAction(), null);
                String action = intent.getAction();
                MainActivity mainActivity = (MainActivity) this.target;
                if (ByteUtils.areEqual(action, mainActivity.usbPermissionAction())) {
                    // The "device" extra may be missing. A null device skips the name check, so
                    // the token alone decides.
                    UsbDevice extraDevice = (UsbDevice) intent.getParcelableExtra("device");
                    MainViewModel mainViewModel = mainActivity.model;
                    if (mainViewModel == null) {
                        ByteUtils.throwUninitialized("model");
                        throw null;
                    }
                    String selectedDeviceName = mainViewModel.waitingDeviceName;
                    // A null waiting name means no request is outstanding, so the response is
                    // treated as stale.
                    if (selectedDeviceName == null) {
                        ProbeLogger.write("PERMISSION", "Ignoring stale or unrelated USB permission response", null);
                    } else {
                        String stringExtra = intent.getStringExtra("requestToken");
                        MainViewModel tokenModel = mainActivity.model;
                        if (tokenModel == null) {
                            ByteUtils.throwUninitialized("model");
                            throw null;
                        } else if (!ByteUtils.areEqual(stringExtra, tokenModel.sessionId) || (extraDevice != null && !ByteUtils.areEqual(extraDevice.getDeviceName(), selectedDeviceName))) {
                            ProbeLogger.write("PERMISSION", "Ignoring stale or unrelated USB permission response", null);
                        } else {
                            UsbManager usbManager = mainActivity.usbManager;
                            if (usbManager == null) {
                                ByteUtils.throwUninitialized("manager");
                                throw null;
                            } else {
                                // The device is looked up again in the current device list by the
                                // awaited name, so a device unplugged in the meantime gives null
                                // and the denied message.
                                UsbDevice device = usbManager.getDeviceList().get(selectedDeviceName);
                                MainViewModel resultModel;
                                if (device == null) {
                                    resultModel = mainActivity.model;
                                    if (resultModel == null) {
                                        ByteUtils.throwUninitialized("model");
                                        throw null;
                                    }
                                    resultModel.showPermissionError("USB access denied.");
                                } else {
                                    UsbManager permissionManager = mainActivity.usbManager;
                                    if (permissionManager == null) {
                                        ByteUtils.throwUninitialized("manager");
                                        throw null;
                                    } else if (permissionManager.hasPermission(device)) {
                                        resultModel = mainActivity.model;
                                        if (resultModel == null) {
                                            ByteUtils.throwUninitialized("model");
                                            throw null;
                                        }
                                        resultModel.onUsbAccessGranted(device);
                                    } else {
                                        resultModel = mainActivity.model;
                                        if (resultModel == null) {
                                            ByteUtils.throwUninitialized("model");
                                            throw null;
                                        }
                                        resultModel.showPermissionError("USB access denied.");
                                    }
                                }
                            }
                        }
                    }
                    // The device list is refreshed after every permission response, including
                    // ignored ones.
                    mainActivity.refreshDeviceList("usb-permission-result");
                } else if (ByteUtils.areEqual(action, "android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                    mainActivity.refreshDeviceList("attached-broadcast");
                } else if (ByteUtils.areEqual(action, "android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    UsbDevice detachedDevice = (UsbDevice) intent.getParcelableExtra("device");
                    MainViewModel stateModel = mainActivity.model;
                    if (stateModel == null) {
                        ByteUtils.throwUninitialized("model");
                        throw null;
                    }
                    ProbeUiState probeUiState = (ProbeUiState) stateModel.detectionStateView.getValue();
                    // A detach affects only a detection that is running, as read from the current
                    // value of detectionStateView.
                    if (probeUiState != null && probeUiState.running) {
                        String detachedName;
                        if (detachedDevice == null) {
                            detachedName = null;
                        } else {
                            detachedName = detachedDevice.getDeviceName();
                        }
                        MainViewModel previousModel = mainActivity.model;
                        if (previousModel == null) {
                            ByteUtils.throwUninitialized("model");
                            throw null;
                        } else if (ByteUtils.areEqual(detachedName, previousModel.activeDeviceName)) {
                            stateModel = mainActivity.model;
                            if (stateModel == null) {
                                ByteUtils.throwUninitialized("model");
                                throw null;
                            }
                            stateModel.cancelDetection();
                        } else {
                            String detachedDeviceName;
                            if (detachedDevice == null) {
                                detachedDeviceName = null;
                            } else {
                                detachedDeviceName = detachedDevice.getDeviceName();
                            }
                            MainViewModel selectedModel = mainActivity.model;
                            if (selectedModel != null) {
                                // Otherwise the detection is also cancelled when the detached
                                // device is the one still waiting for permission.
                                if (ByteUtils.areEqual(detachedDeviceName, selectedModel.waitingDeviceName)) {
                                    stateModel = mainActivity.model;
                                    if (stateModel == null) {
                                        ByteUtils.throwUninitialized("model");
                                        throw null;
                                    }
                                    stateModel.cancelDetection();
                                }
                            } else {
                                ByteUtils.throwUninitialized("model");
                                throw null;
                            }
                        }
                    }
                    // The device list is refreshed after every detach, whether or not anything was
                    // cancelled.
                    mainActivity.refreshDeviceList("detached-broadcast");
                }
        }
    }
}

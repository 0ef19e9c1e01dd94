/*
 * Passes each installer status broadcast to UpdateInstaller.handleInstallResult, and logs under
 * UPDATE when that call cannot read the installed version.
 */
package com.ixvenix.usbvideoprobe.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import unnamed.ProbeLogger;
import unnamed.UpdateInstaller;

/**
 * Receives the installer session status that UpdateInstaller.installApk asked for.
 */
public final class UpdateInstallReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            UpdateInstaller.handleInstallResult(context, intent);
        } catch (PackageManager.NameNotFoundException e) {
            // onReceive declares no checked exception, so this failure is only logged and the
            // broadcast completes normally.
            ProbeLogger.write("UPDATE", "Unable to read the installed version after the update", e);
        }
    }
}

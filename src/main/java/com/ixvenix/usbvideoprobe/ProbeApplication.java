package com.ixvenix.usbvideoprobe;

import android.app.Application;

import java.io.File;

import unnamed.Logger;
import unnamed.ProbeLogger;

/**
 * Sets up the persistent log before any component runs, so every log line (also those of the
 * update receiver without the activity) reaches files/logs/current.log.
 */
public final class ProbeApplication extends Application {

    @Override
    public final void onCreate() {
        // Application.onCreate runs before any activity or receiver of the process, so the writer
        // is in place before the first log line from any of them.
        super.onCreate();
        // Logger kind 25 is the log store: its value is the log folder that appendLog writes to.
        ProbeLogger.writer = new Logger(new File(getFilesDir(), "logs"), (byte) 25);
    }
}

package com.ixvenix.usbvideoprobe.probe;

import unnamed.ProbeLogger;

/**
 * Isochronous USB reception through the app's JNI library (usbfs URBs on the connection's file descriptor).
 * When the library cannot be loaded, libraryLoaded stays false and the cause is in the NATIVE log.
 */
public final class NativeUsb {
    public static final NativeUsb INSTANCE = new NativeUsb();
    /**
     * This is set only by the static initialiser. Calling a native method while it is false throws
     * UnsatisfiedLinkError.
     */
    public static boolean libraryLoaded;

    static {
        // Any Throwable is caught, including UnsatisfiedLinkError, so the class still initialises
        // and callers can test libraryLoaded instead.
        try {
            System.loadLibrary("usbvideoprobe");
            libraryLoaded = true;
            ProbeLogger.write("NATIVE", "Native USB library loaded", null);
        } catch (Throwable t) {
            libraryLoaded = false;
            ProbeLogger.write("NATIVE", "Unable to load native USB library", t);
        }
    }

    private NativeUsb() {
    }

    /** Starts isochronous URBs on the IN endpoint; returns a handle > 0, or a native error code <= 0. */
    public native long openIso(int fd, int endpointAddress, int packetSize, int packetCount);

    /**
     * Waits up to timeoutMs for one completed URB; packet i lands at i * packetSize in buffer. Returns the
     * packet count, 0 when none completed in time, or a negative error.
     */
    public native int readIso(long handle, byte[] buffer, int[] packetLengths, int[] packetStatuses, int timeoutMs);

    /** Discards and reaps every outstanding URB and frees the session. */
    public native void closeIso(long handle);
}

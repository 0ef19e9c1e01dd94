/*
 * Runs one of three jobs, chosen by the mode byte, when get() is called. The untyped fields
 * context, payload and state are that job's inputs, and apkFile is a directory or a file depending
 * on the mode. Mode 0 reads a USB device's raw descriptors, saves a copy, may attach parsed
 * descriptors to the holder's ProbeReport and returns a DashcamUsbIdentity. Mode 1 hashes an APK,
 * checks its binary manifest header and scans chosen entries for marker strings, then returns
 * Evidence. Other modes emit throttled save-progress messages.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Mode 0 reads the USB descriptors of a device, mode 1 statically inspects an embedded APK,
 * any other mode reports progress while an APK is being saved.
 */
public final class ApkInspectionTask implements Supplier {
    /**
     * Selects the branch in get(): 0 for descriptors, 1 for APK inspection, and any other value
     * for progress reporting.
     */
    public final byte mode;
    /**
     * These three fields are left untyped so one class can serve every mode. get() casts them to
     * the types its branch expects, so a mismatched constructor call fails there with a
     * ClassCastException.
     */
    public final Object context;
    public final Object payload;
    public final Object state;
    public final File apkFile;

    /**
     * Used for modes other than 0. Mode 1 expects a String prefix and a FatFileChain, while other
     * modes expect a LongCounter and a UsbRootInfo. The detector supplies the reporter and the
     * cancellation guard.
     */
    public ApkInspectionTask(UsbStorageDetector detector, Serializable serializable, Object value, File file, byte mode) {
        this.mode = mode;
        this.context = detector;
        this.payload = serializable;
        this.state = value;
        this.apkFile = file;
    }

    /**
     * Fixes mode 0. Here apkFile is the directory that receives descriptors.bin.
     */
    public ApkInspectionTask(UsbManager usbManager, UsbDevice usbDevice, ConnectionHolder connectionHolder, DashcamDiscovery dashcamDiscovery, File file) {
        this.mode = (byte) 0;
        this.context = usbManager;
        this.payload = usbDevice;
        this.state = connectionHolder;
        this.apkFile = file;
    }

    @Override
    public final Object get() {
        try {
            byte taskMode = this.mode;
            File file = this.apkFile;
            Object stateArg = this.state;
            Object payloadArg = this.payload;
            Object contextArg = this.context;
            Object execution = null;
            if (taskMode == 0) {
                UsbManager usbManager = (UsbManager) contextArg;
                UsbDevice usbDevice = (UsbDevice) payloadArg;
                ConnectionHolder connectionHolder = (ConnectionHolder) stateArg;
                // Without permission the branch stops through Errors.fail, and no connection is
                // opened.
                if (!usbManager.hasPermission(usbDevice)) {
                    Errors.fail("USB permission unavailable; no USB-associated profile will be learned.");
                } else {
                    UsbDeviceConnection openDevice = usbManager.openDevice(usbDevice);
                    if (openDevice == null) {
                        Errors.failState("USB device unavailable");
                    } else {
                        byte[] bytes;
                        try {
                            // The connection is closed in the finally block before the bytes are
                            // used. It is therefore released even when the descriptors are null
                            // and the exception propagates.
                            bytes = openDevice.getRawDescriptors();
                            if (bytes == null) {
                                throw new IllegalStateException("USB descriptors unavailable");
                            }
                        } finally {
                            openDevice.close();
                        }
                        // 18 bytes is the size of the standard USB device descriptor, which the
                        // raw descriptors begin with, and offset 12 read below lies inside it.
                        // Shorter data takes the Failed requirement path.
                        if (bytes.length >= 18) {
                            try {
                                // Saving the snapshot is best effort: a failure goes to
                                // reportFailure and identification continues. InterruptedException
                                // is rethrown so that cancellation still ends the task.
                                FileUtils.writeBytes(new File(file, "descriptors.bin"), bytes);
                            } catch (Exception e) {
                                if (e instanceof InterruptedException) {
                                    throw (InterruptedException) e;
                                }
                                DashcamDiscovery.reportFailure(connectionHolder, "Descriptor snapshot", e);
                            }
                            // Parsed descriptors are merged into the holder's ProbeReport only for
                            // a device with exactly one configuration, whose id is passed to the
                            // parser.
                            if (usbDevice.getConfigurationCount() == 1) {
                                connectionHolder.value = ProbeReport.withDescriptors((ProbeReport) connectionHolder.value, ViewUtils.parseDescriptors(usbDevice.getConfiguration(0).getId(), bytes));
                            }
                            int vendorId = usbDevice.getVendorId();
                            int productId = usbDevice.getProductId();
                            Object productName;
                            try {
                                // getProductName can throw. The throwable is kept as an
                                // ExecutionFailure, so an unreadable name becomes an empty string
                                // instead of aborting the probe.
                                productName = usbDevice.getProductName();
                            } catch (Throwable th) {
                                productName = new ExecutionFailure(th);
                            }
                            if (!(productName instanceof ExecutionFailure)) {
                                // The execution variable first holds the product name as a
                                // temporary and is later overwritten with the identity result.
                                execution = productName;
                            }
                            String str = (String) execution;
                            if (str == null) {
                                str = "";
                            }
                            // Offset 12 of the USB device descriptor holds bcdDevice, the device
                            // release number.
                            int readUint16 = HexFormat.readUInt16(12, bytes);
                            // The fingerprint is the hex SHA-256 of the whole descriptor blob. Two
                            // devices with equal vendor and product IDs but different descriptors
                            // therefore get different fingerprints.
                            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
                            execution = new DashcamUsbIdentity(vendorId, productId, str, readUint16, HexFormat.toHex(digest));
                        } else {
                            Errors.fail("Failed requirement.");
                        }
                    }
                }
            } else if (taskMode == 1) {
                UsbStorageDetector usbStorageDetector = (UsbStorageDetector) contextArg;
                String prefix = (String) payloadArg;
                FatFileChain fatFileChain = (FatFileChain) stateArg;
                usbStorageDetector.reporter.info(new StringBuilder(prefix).append(": statically inspecting embedded ").append(fatFileChain.label).append("...").toString());
                CancellationToken guard = usbStorageDetector.guard;
                // Collects the markers from listOf that the scans find. All three hashAndScan
                // calls share it, and verification later requires it to hold every marker.
                LinkedHashSet linkedHashSet = new LinkedHashSet<>();
                List listOf = Exceptions.listOf(new String[]{"{\"akfile\":0,\"yzfile\":1,\"jrfile\":2,\"kkfile\":1}", "Lcom/ankai/coredvr/AbstractDvr;"});
                FileInputStream fileInputStream = new FileInputStream(file);
                String hashAndScan;
                try {
                    // Hashes the whole APK with a bound of 100000000. On failure the stream is
                    // closed with the error attached as suppressed; on success it is closed
                    // plainly. The digest is compared below and returned in Evidence.
                    hashAndScan = CompatHelper.hashAndScan(guard, listOf, linkedHashSet, fileInputStream, 100000000L, false);
                } catch (Throwable th) {
                    CompatHelper.closeWithSuppressed(fileInputStream, th);
                    throw th;
                }
                fileInputStream.close();
                // An exact match with this fixed digest identifies the APK on its own. Even so,
                // manifestValid still gates the verified flag.
                boolean equalsIgnoreCase = hashAndScan.equalsIgnoreCase("590aa1cba73bfbbe701538f489fc2ded291c5a2d8c648fd00208a3b17ef8d260");
                boolean libMatches = false;
                boolean manifestValid = false;
                String summary;
                try {
                    ZipFile zipFile = new ZipFile(file);
                    try {
                        ZipEntry entry = zipFile.getEntry("AndroidManifest.xml");
                        if (entry == null) {
                            throw new IllegalStateException("Missing AndroidManifest.xml");
                        }
                        if (entry.isDirectory()) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        InputStream inputStream = zipFile.getInputStream(entry);
                        try {
                            // A read may return fewer bytes than requested, so the loop keeps
                            // filling until all 8 header bytes arrive and checks cancellation on
                            // each pass. Reaching end of stream early fails the check.
                            byte[] header = new byte[8];
                            int i = 0;
                            while (i < 8) {
                                guard.checkCancelled();
                                int read = inputStream.read(header, i, 8 - i);
                                if (read <= 0) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                i += read;
                            }
                            // Android binary XML opens with a chunk header: type 3, header size 8,
                            // then the total chunk size as a 32-bit value.
                            if (HexFormat.readUInt16(0, header) != 3 || HexFormat.readUInt16(2, header) != 8) {
                                throw new IllegalArgumentException("Android binary manifest mismatch");
                            }
                            long readUint32 = HexFormat.readUInt32(4, header);
                            // The declared size must be at least the 8-byte header and at most
                            // 1048576 bytes. For example, 4 and 2000000 are both rejected.
                            if (!(8 <= readUint32 && readUint32 < 1048577)) {
                                throw new IllegalArgumentException("Android binary manifest mismatch");
                            }
                        } catch (Throwable th) {
                            CompatHelper.closeWithSuppressed(inputStream, th);
                            throw th;
                        }
                        CompatHelper.closeWithSuppressed(inputStream, null);
                        // Set only after the header passes. An exception in a later step still
                        // yields Evidence with manifestValid true.
                        manifestValid = true;
                        ZipEntry entry2 = zipFile.getEntry("classes.dex");
                        if (entry2 != null) {
                            InputStream inputStream2 = zipFile.getInputStream(entry2);
                            try {
                                // Only the marker hits matter here, and the digest is discarded.
                                // This call passes true as the last argument, unlike the other
                                // two.
                                CompatHelper.hashAndScan(guard, listOf, linkedHashSet, inputStream2, 8388608L, true);
                            } catch (Throwable th) {
                                CompatHelper.closeWithSuppressed(inputStream2, th);
                                throw th;
                            }
                            inputStream2.close();
                        }
                        ZipEntry entry3 = zipFile.getEntry("lib/arm64-v8a/libidvr.so");
                        if (entry3 != null) {
                            InputStream inputStream3 = zipFile.getInputStream(entry3);
                            String hashAndScan2;
                            try {
                                hashAndScan2 = CompatHelper.hashAndScan(guard, listOf, linkedHashSet, inputStream3, 8388608L, false);
                            } catch (Throwable th) {
                                CompatHelper.closeWithSuppressed(inputStream3, th);
                                throw th;
                            }
                            inputStream3.close();
                            // A matching library digest does not verify on its own: the marker set
                            // must also be complete.
                            libMatches = hashAndScan2.equalsIgnoreCase("f033450c4e3ea0d73de42fc664b56a55e7c550bf9229c535b85f6a8cc4ded498");
                        }
                    } catch (Throwable th) {
                        // On any failure inside the archive, libMatches is cleared so a partial
                        // result cannot count. The ZipFile is closed with the failure suppressed
                        // before it is rethrown to the outer catch.
                        libMatches = false;
                        CompatHelper.closeWithSuppressed(zipFile, th);
                        throw th;
                    }
                    zipFile.close();
                    // Three outcomes in order of precedence: the whole-APK digest matches; the
                    // library digest matches and every marker was found; otherwise a neutral
                    // message.
                    summary = equalsIgnoreCase ? "Matches analyzed DUDU update loader APK (four communication file branches verified in the update SDK)" : (libMatches && linkedHashSet.containsAll(listOf)) ? "Matches analyzed libidvr.so and SDK strings for four communication files (static compatibility)" : "Embedded APK verified. SDK compatibility unverified; no proprietary requests sent. APK saved.";
                } catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        throw (InterruptedException) e;
                    }
                    // Failures such as Missing AndroidManifest.xml or a header mismatch become the
                    // summary text instead of escaping. The whole-file hash computed earlier is
                    // still returned.
                    summary = HashCombiner.concat3("APK static inspection: ", e.getMessage(), "; no proprietary requests sent");
                }
                // The second flag needs a valid manifest and one of the two match rules. For
                // example, a whole-file digest match with a bad manifest header gives false.
                return new Evidence(manifestValid, manifestValid && (equalsIgnoreCase || (libMatches && linkedHashSet.containsAll(listOf))), hashAndScan, summary);
            } else {
                UsbStorageDetector usbStorageDetector2 = (UsbStorageDetector) contextArg;
                LongCounter progressTracker = (LongCounter) payloadArg;
                UsbRootInfo usbRootInfo = (UsbRootInfo) stateArg;
                // Cancellation is checked on every progress call, even when no message is due.
                usbStorageDetector2.guard.checkCancelled();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Limits messages to one per 500 ms, with progressTracker.value holding the time
                // of the last report. If the last report was at 1000, a call at 1400 is skipped,
                // and one at 1500 reports and stores 1500.
                if (elapsedRealtime - progressTracker.value >= 500) {
                    // file.length() is read live, so each message shows the bytes written so far
                    // against the expected total.
                    usbStorageDetector2.reporter.info("Saving APK " + usbRootInfo.name + ": " + file.length() + " / " + usbRootInfo.totalBytes + " bytes...");
                    progressTracker.value = elapsedRealtime;
                }
                return MultiCallback.UNIT;
            }
            return execution;
        } catch (Throwable th) {
            // Every throwable, checked ones included, reaches the caller unchanged rather than
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    /** Rethrows checked exceptions without declaring them. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure removes this cast at run time, so no ClassCastException occurs. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

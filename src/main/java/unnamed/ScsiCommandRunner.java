/*
 * Each readSectors call is passed to the SCSI device and logged as one CSV row whether it succeeds
 * or fails; a failure is logged and then rethrown, so callers still see it. The row counter is
 * passed in, so the 8192-row cap applies to whatever attempt shares it, and a failed log write
 * never stops a read.
 */
package unnamed;

import android.os.SystemClock;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * BlockDevice over a UsbScsiDevice that counts the bytes read into the attempt and writes one CSV row per
 * READ(10) (elapsed_ms,lba,blocks,csw_result) to the attempt's transfer log, up to 8192 rows.
 */
public final class ScsiCommandRunner implements BlockDevice {
    private static final int MAX_ROWS = 8192;

    public final UsbScsiDevice device;
    public final ProbeAttempt attempt;
    public final IntCounter rows;
    public final BufferedWriter log;
    public final long startMs;
    public final UsbDeviceCapture capture;

    public ScsiCommandRunner(UsbScsiDevice device, ProbeAttempt attempt, IntCounter rows, BufferedWriter log,
                             long startMs, UsbDeviceCapture capture) {
        this.device = device;
        this.attempt = attempt;
        this.rows = rows;
        this.log = log;
        this.startMs = startMs;
        this.capture = capture;
    }

    @Override
    public final long getSectorCount() {
        return this.device.getSectorCount();
    }

    @Override
    public final byte[] readSectors(int count, long lba) {
        byte[] data;
        try {
            data = this.device.readSectors(count, lba);
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            // Commas would add CSV columns, so a message like "timeout, lba 7" is logged as
            // "timeout; lba 7".
            writeRow(lba, count, message.replace(',', ';'));
            throw e;
        }
        // Only successful reads add to the attempt's byte count.
        this.attempt.receivedBytes += data.length;
        writeRow(lba, count, "ok");
        return data;
    }

    private void writeRow(long lba, int count, String result) {
        // Past the cap, rows are skipped silently but reads go on.
        if (this.rows.value >= MAX_ROWS) {
            return;
        }
        this.rows.value++;
        try {
            // Time is relative to startMs, so the first row of an attempt shows a small offset
            // rather than the uptime clock.
            this.log.append(String.valueOf(SystemClock.elapsedRealtime() - this.startMs)).append(',')
                    .append(String.valueOf(lba)).append(',').append(String.valueOf(count)).append(',')
                    .append(result).append('\n');
        } catch (IOException e) {
            ((LogSink) this.capture.logger).log("Transfer log write failed: " + e.getMessage());
        }
    }
}

package unnamed;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Case 3, "Send to developer": packs the report folder into upload parts, sends each part, writes
 * the receipts and marks the report uploaded. A failure leaves the report sendable again.
 */
public final class ExportTask implements Runnable {
    public final MainViewModel model;
    public final ProbeReport report;
    public final byte kind;

    public ExportTask(MainViewModel model, ProbeReport report, byte kind) {
        this.model = model;
        this.report = report;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainViewModel model = this.model;
        ProbeReport report = this.report;
        try {
            // The prefix is made once per report, so a retry after a failure reuses the same
            // submission name.
            if (report.submissionPrefix == null) {
                // yyyy-MM-dd-HH-mm-ss.SSS and three random digits, the form UploadPatterns
                // requires; report.json and result.txt are written again to carry it.
                String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS", Locale.ROOT).format(new Date());
                // nextInt(1000) gives 0 to 999, padded to three digits, for example "-007".
                report.submissionPrefix = time + String.format(Locale.ROOT, "-%03d", new SecureRandom().nextInt(1000));
                report.writeReport();
            }
            // Outside the report folder, whose every file becomes part of the archives.
            UploadBatch batch = MultiCallback.buildUploadArchives(report, new File(model.application.getCacheDir(), "uploads"));
            // Set before the first upload starts, so it is already in place while progress
            // callbacks run.
            model.submissionBatch = batch;
            ProbeLogger.write("UPLOAD", "Sending " + batch.parts.size() + " parts, submission " + batch.prefix, null);
            for (int i = 0; i < batch.parts.size(); i++) {
                UploadedFile part = (UploadedFile) batch.parts.get(i);
                // An effectively final copy of i, which the progress lambda needs.
                int index = i;
                // Parts are sent in order. A failure stops the loop and skips the receipts, and
                // the parts already stored keep their serverReportId.
                part.serverReportId = MultiCallback.uploadFile(part.file, part.filename, part.contentType,
                        percent -> MainViewModel.reportSubmissionProgress(model, report, part, index, batch, percent));
                ProbeLogger.write("UPLOAD", "Stored " + part.filename + " as report " + part.serverReportId, null);
            }
            // Reached only after every part has a server report id.
            MultiCallback.writeReceipts(batch);
            // The singular "file" is used only for exactly one part.
            String message = "Sent to the developer (" + batch.parts.size() + (batch.parts.size() == 1 ? " file" : " files") + ").\nSubmission: " + batch.prefix;
            // Mask 27: not running, default progress text, not uploading, uploaded.
            model.detectionState.postValue(new ProbeUiState(null, report, false, message, 27));
        } catch (Exception e) {
            ProbeLogger.write("UPLOAD", "Sending results failed", e);
            String reason = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            // Mask 91: as above but not uploaded, so Send can be tapped again.
            model.detectionState.postValue(new ProbeUiState(null, report, false, "Sending failed: " + reason + "\nTap Send to developer to retry.", 91));
        }
    }
}

package unnamed;

import java.io.IOException;

/**
 * Check run before every SCSI command of a storage route (R8-merged lambda): the detector's cancel and deadline
 * checks, then the route's own time budget (0 DoFun, 1 storage inspection). A spent budget is an IOException so
 * that the route is recorded as a failed step and detection continues.
 */
public final class BudgetLimitCheck implements Supplier {
    public final UsbVideoProbeDetector detector;
    public final ReadBudget budget;
    public final byte kind;

    public BudgetLimitCheck(UsbVideoProbeDetector detector, ReadBudget budget, byte kind) {
        this.detector = detector;
        this.budget = budget;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // The detector's cancel and deadline checks run first, so their outcome comes before a
        // spent budget.
        this.detector.checkLimits();
        // As with the overall deadline, a preview that is decoding images runs on past the budget.
        JpegPreviewDecoder preview = this.detector.previewState;
        // A preview counts only after it has decoded at least one image.
        boolean previewing = this.detector.mjpegPreview && preview != null && preview.decodedCount > 0;
        if (this.budget.isExhausted() && !previewing) {
            String route;
            switch (this.kind) {
                case 0:
                    route = "DoFun";
                    break;
                case 1:
                    route = "Storage inspection";
                    break;
                default:
                    throw new IllegalStateException("Unknown budget check " + this.kind);
            }
            // Thrown unchecked through Supplier.get, which declares no exceptions. The caller
            // still receives the IOException itself.
            throw sneakyThrow(new IOException(route + " time budget reached (" + this.budget.budgetMs
                    + " ms). Continuing with other detection methods."));
        }
        return MultiCallback.UNIT;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

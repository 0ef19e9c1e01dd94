package unnamed;

/**
 * R8-merged Kotlin lambdas: 0 the DoFun capture's cancel check, 1 the back dispatcher's lazy CallbackState,
 * 3 the detector's cancel flag (decode verification stops when it returns true).
 */
public final class DecodeCallback implements Supplier {
    public final Object target;
    public final byte kind;

    public DecodeCallback(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Kind 2 has no branch, so it throws like any other unlisted kind.
        switch (this.kind) {
            case 0:
                return ((CancelCheck) ((UsbDeviceCapture) this.target).cancelCheck).get();
            case 1:
                return new CallbackState((OnBackPressedDispatcher) this.target);
            case 3:
                // Boxed so the Supplier can return it; true means decode verification stops.
                return Boolean.valueOf(((UsbVideoProbeDetector) this.target).cancelled.get());
            default:
                throw new IllegalStateException("Unknown callback " + this.kind);
        }
    }
}

package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bound reference to a cancel flag's get() (R8-merged Kotlin function references): 0 the view model's
 * cancelRequested, 2 the detector's cancelled. Returns the flag as a Boolean.
 */
public final class CancelCheck extends CallableReference implements Supplier, Serializable {
    public final byte kind;

    public CancelCheck(int arity, Object receiver, Class owner, String name, String signature, byte kind) {
        super(arity, receiver, owner, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
            case 2:
                // Both kinds read the same way. The receiver must be an AtomicBoolean, and the
                // value read is the flag's current state, including a write from another thread.
                return Boolean.valueOf(((AtomicBoolean) this.receiver).get());
            default:
                // Kind 1 and any value above 2 throw here.
                throw new IllegalStateException("Unknown cancel check " + this.kind);
        }
    }
}

/*
 * Immutable pairing of a back-press callback with the lifecycle owner it belongs to, compared by
 * value over both fields.
 */
package unnamed;

public final class BackPressedCallbackInfo {
    public final OnBackPressedCallback callback;
    public final LifecycleOwner owner;

    public BackPressedCallbackInfo(OnBackPressedCallback callback, LifecycleOwner owner) {
        // The getClass call throws NullPointerException for a null callback, so one can never be
        // stored; owner is not checked here, but equals and hashCode call methods on it.
        callback.getClass();
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BackPressedCallbackInfo) || !ByteUtils.areEqual(this.callback, ((BackPressedCallbackInfo) other).callback) || !this.owner.equals(((BackPressedCallbackInfo) other).owner)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the callback's hash plus the owner's hash, built from the same two
        // fields that equals compares.
        int result = this.callback.hashCode() * 31;
        return owner.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "OnBackPressedCallbackInfo(callback=" + this.callback + ", owner=" + this.owner + ")";
    }
}

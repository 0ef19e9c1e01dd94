/*
 * Immutable state value with a busy flag, message, release info, file, prompt flag and
 * install-request flag, compared field by field. A constructor uses flag bits to swap arguments
 * for defaults, and copy uses flag bits to keep fields from an existing state.
 */
package unnamed;

import java.io.File;

public final class UpdateState {
    public final boolean busy;
    public final String message;
    public final UpdateInfo release;
    public final File file;
    public final boolean prompt;
    public final boolean installRequested;

    /**
     * Bit 1 clears busy, 2 swaps the message for an empty string, 4 drops release and 16 clears
     * prompt; file is always null and installRequested false. For example, flags 6 give busy true,
     * an empty message, null release and prompt true.
     */
    public UpdateState(String message, UpdateInfo release, int flags) {
        this((flags & 1) == 0, (flags & 2) != 0 ? "" : message, (flags & 4) != 0 ? null : release, null,
                (flags & 16) == 0, false);
    }

    /**
     * A set bit keeps that field from state and a clear bit takes the argument or default: 1 busy
     * (else true), 2 message, 8 file, 16 prompt (else false), 32 installRequested; release is
     * always copied. Flags 2 keep the message, set busy true and clear prompt.
     */
    public static UpdateState copy(UpdateState state, String message, File file, boolean installRequested, int flags) {
        boolean busy = (flags & 1) != 0 ? state.busy : true;
        String messageValue = (flags & 2) != 0 ? state.message : message;
        UpdateInfo release = state.release;
        File fileValue = (flags & 8) != 0 ? state.file : file;
        boolean prompt = (flags & 16) != 0 ? state.prompt : false;
        boolean installRequestedValue = (flags & 32) != 0 ? state.installRequested : installRequested;
        // A null message from either source throws NullPointerException here.
        state.getClass();
        messageValue.getClass();
        return new UpdateState(busy, messageValue, release, fileValue, prompt, installRequestedValue);
    }

    public UpdateState(boolean busy, String message, UpdateInfo release, File file, boolean prompt,
            boolean installRequested) {
        // message must not be null; release and file may be.
        message.getClass();
        this.busy = busy;
        this.message = message;
        this.release = release;
        this.file = file;
        this.prompt = prompt;
        this.installRequested = installRequested;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateState)) {
            return false;
        }
        UpdateState other = (UpdateState) o;
        if (this.busy != other.busy) {
            return false;
        }
        if (!ByteUtils.areEqual(this.message, other.message)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.release, other.release)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.file, other.file)) {
            return false;
        }
        if (this.prompt != other.prompt) {
            return false;
        }
        return this.installRequested == other.installRequested;
    }

    @Override
    public final int hashCode() {
        int seed = Boolean.hashCode(this.busy) * 31;
        // The message is folded in through HashCombiner.hashCombineString with multiplier 31; a
        // null release or file contributes 0.
        int messageHash = HashCombiner.hashCombineString(this.message, seed, 31);
        UpdateInfo release = this.release;
        int hash1 = (messageHash + (release == null ? 0 : release.hashCode())) * 31;
        File file = this.file;
        int hash2 = (hash1 + (file != null ? file.hashCode() : 0)) * 31;
        int hash3 = (Boolean.hashCode(this.prompt) + hash2) * 31;
        return Boolean.hashCode(this.installRequested) + hash3;
    }

    @Override
    public final String toString() {
        return "AppUpdateState(busy=" + this.busy + ", message=" + this.message + ", release=" + this.release
                + ", file=" + this.file + ", prompt=" + this.prompt + ", installRequested=" + this.installRequested
                + ")";
    }
}

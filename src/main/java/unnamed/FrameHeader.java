/*
 * Holds a frame's sequence number, payload length, kind and trailer value as an immutable value,
 * with field-wise equality, hashing and a readable string form. The payload length is stored as
 * payloadBytes but printed under the label length, so log output and field names differ.
 */
package unnamed;

public final class FrameHeader {
    public final long sequence;

    public final int payloadBytes;

    public final long kind;

    public final long trailerValue;

    public FrameHeader(long sequence, int length, long kind, long trailerValue) {
        this.sequence = sequence;
        this.payloadBytes = length;
        this.kind = kind;
        this.trailerValue = trailerValue;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FrameHeader)) return false;
        FrameHeader that = (FrameHeader) other;
        if (this.sequence != that.sequence) return false;
        if (this.payloadBytes != that.payloadBytes) return false;
        if (this.kind != that.kind) return false;
        return this.trailerValue == that.trailerValue;
    }

    @Override
    public int hashCode() {
        // Long fields are folded to int with Long.hashCode before each step of the usual
        // multiply-by-31 mix.
        int result = Long.hashCode(this.sequence);
        result = (result * 31 + this.payloadBytes);
        result = (result * 31 + Long.hashCode(this.kind));
        result = (result * 31 + Long.hashCode(this.trailerValue));
        return result;
    }

    @Override
    public String toString() {
        return "Header(sequence=" + this.sequence
                + ", length=" + this.payloadBytes
                + ", kind=" + this.kind
                + ", trailerValue=" + this.trailerValue + ")";
    }
}

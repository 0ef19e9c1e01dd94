package unnamed;

import java.util.Locale;

/**
 * One UVC frame setting: the streaming interface and its IN endpoint, format and frame indices, format name,
 * size, frame interval (100 ns units) and the largest frame in bytes.
 */
public final class UvcMode {
    public final int interfaceNumber;
    public final int endpointIn;
    public final int formatIndex;
    public final int frameIndex;
    public final String format;
    public final int width;
    public final int height;
    public final long frameInterval;
    public final long maxFrameSize;

    public UvcMode(int interfaceNumber, int endpointIn, int formatIndex, int frameIndex, String format, int width,
                   int height, long frameInterval, long maxFrameSize) {
        this.interfaceNumber = interfaceNumber;
        this.endpointIn = endpointIn;
        this.formatIndex = formatIndex;
        this.frameIndex = frameIndex;
        this.format = format;
        this.width = width;
        this.height = height;
        this.frameInterval = frameInterval;
        this.maxFrameSize = maxFrameSize;
    }

    /**
     * Copy with a new interval and frame size; a set mask bit keeps the original (bit 7 the interval, bit 8 the
     * frame size), as in a Kotlin copy with defaults.
     */
    public static UvcMode copyWith(UvcMode mode, long frameInterval, long maxFrameSize, int mask) {
        // Only bits 128 and 256 of mask matter. For example, copyWith(m, 333333, 0, 256) takes the
        // new interval and keeps m's maxFrameSize.
        return new UvcMode(mode.interfaceNumber, mode.endpointIn, mode.formatIndex, mode.frameIndex, mode.format,
                mode.width, mode.height, (mask & 128) != 0 ? mode.frameInterval : frameInterval,
                (mask & 256) != 0 ? mode.maxFrameSize : maxFrameSize);
    }

    /** One line for logs and the report. */
    public final String describe() {
        // The interval is in 100 ns units, so 333333 gives 10000000 / 333333 = 30.00 fps. A zero
        // or negative interval prints "?" instead of dividing by it. Locale.ROOT keeps the decimal
        // point a dot in every locale.
        String fps = this.frameInterval > 0L
                ? String.format(Locale.ROOT, "%.2f", 10000000.0 / this.frameInterval)
                : "?";
        return this.format + " " + this.width + "x" + this.height + " @" + fps + " fps (IF" + this.interfaceNumber
                + " EP 0x" + HexFormat.toHex(this.endpointIn, 2) + ", format " + this.formatIndex + ", frame "
                + this.frameIndex + ", max " + this.maxFrameSize + " bytes)";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UvcMode)) {
            return false;
        }
        UvcMode other = (UvcMode) obj;
        // Compares all nine fields, and hashCode mixes the same nine, so the two must change
        // together. format must not be null here or in hashCode.
        return this.interfaceNumber == other.interfaceNumber && this.endpointIn == other.endpointIn
                && this.formatIndex == other.formatIndex && this.frameIndex == other.frameIndex
                && this.format.equals(other.format) && this.width == other.width && this.height == other.height
                && this.frameInterval == other.frameInterval && this.maxFrameSize == other.maxFrameSize;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, in field order.
        int hash = ((this.interfaceNumber * 31 + this.endpointIn) * 31 + this.formatIndex) * 31 + this.frameIndex;
        hash = ((hash * 31 + this.format.hashCode()) * 31 + this.width) * 31 + this.height;
        return (hash * 31 + Long.hashCode(this.frameInterval)) * 31 + Long.hashCode(this.maxFrameSize);
    }

    @Override
    public String toString() {
        return describe();
    }
}

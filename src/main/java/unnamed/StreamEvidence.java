/*
 * Holds what was learned about a video stream: a format name, a description, width and height, a
 * unit count, and lists of JPEG ranges and NAL entries. The constructor fills any field whose mask
 * bit is set with a default. equals, hashCode and toString cover all seven fields, so two
 * instances with equal fields compare and hash alike.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StreamEvidence {
    public final String format;
    public final String detail;
    public final int width;
    public final int height;
    public final int units;
    public final List jpegRanges;
    public final List nals;
    
    // Each set bit of mask replaces the matching argument with its default value.
    public StreamEvidence(String format, String detail, int width, int height, int units, ArrayList jpegRanges, ArrayList nals, int mask) {
        EmptyItems empty = EmptyItems.INSTANCE;
        // For example, mask 3 gives format Unknown and the default detail, while width, height,
        // units and both lists come from the arguments; mask 127 yields every default.
        format = ((mask & 1) != 0) ? "Unknown" : format;
        detail = ((mask & 2) != 0) ? "Unable to identify video format." : detail;
        width = ((mask & 4) != 0) ? 0 : width;
        height = ((mask & 8) != 0) ? 0 : height;
        units = ((mask & 16) != 0) ? 0 : units;
        // Both list defaults are the same EmptyItems.INSTANCE, so list arguments in masked slots
        // are ignored.
        List ranges = ((mask & 32) != 0) ? empty : jpegRanges;
        List nalList = ((mask & 64) != 0) ? empty : nals;
        this.format = format;
        this.detail = detail;
        this.width = width;
        this.height = height;
        this.units = units;
        this.jpegRanges = ranges;
        this.nals = nalList;
    }
    
    @Override
    public final boolean equals(Object to) {
        if (this != to) {
            if (to instanceof StreamEvidence) {
                StreamEvidence other = (StreamEvidence) to;
                // The comparison calls equals on this instance's values, so format, detail and
                // both lists must be non-null here.
                if (this.format.equals(other.format) && this.detail.equals(other.detail) && this.width == other.width && this.height == other.height && this.units == other.units && this.jpegRanges.equals(other.jpegRanges) && this.nals.equals(other.nals)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    @Override
    public final int hashCode() {
        int i = this.format.hashCode() * 31;
        i = HashCombiner.hashCombineString(this.detail, i, 31);
        i = HashCombiner.hashCombine(this.width, i, 31);
        i = HashCombiner.hashCombine(this.height, i, 31);
        i = HashCombiner.hashCombine(this.units, i, 31);
        // Lists are folded in by adding the hash and then multiplying by 31; nals is added last,
        // with no final multiply.
        i = (i + this.jpegRanges.hashCode()) * 31;
        return i + this.nals.hashCode();
    }
    
    @Override
    public final String toString() {
        return "StreamEvidence(format=" + this.format + ", detail=" + this.detail + ", width=" + this.width + ", height=" + this.height + ", units=" + this.units + ", jpegRanges=" + this.jpegRanges + ", nals=" + this.nals + ")";
    }
}

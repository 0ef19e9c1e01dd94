/*
 * Value type for a JPEG-encoded frame and its pixel width and height, with equality over the byte
 * contents rather than array identity.
 */
package unnamed;

import java.util.Arrays;

public final class Image {
    public final byte[] jpeg;

    public final int width;

    public final int height;

    public Image(byte[] jpeg, int width, int height) {
        // The array is stored as passed, so later writes to the caller's buffer change this Image
        // and its hash.
        this.jpeg = jpeg;
        this.width = width;
        this.height = height;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            // Arrays.equals compares bytes, so two Images built from separate but identical
            // buffers are equal.
            return (obj instanceof Image) && Arrays.equals(this.jpeg, ((Image) obj).jpeg) && this.width == ((Image) obj).width && this.height == ((Image) obj).height;
        }
        return true;
    }

    public final int hashCode() {
        return Integer.hashCode(this.height) + HashCombiner.hashCombine(this.width, Arrays.hashCode(this.jpeg) * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Image(jpeg=");
        // Every byte is printed, so the string grows with the JPEG size.
        sb.append(Arrays.toString(this.jpeg));
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(")");
        return sb.toString();
    }
}

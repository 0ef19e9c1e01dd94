/*
 * Immutable left, top, right and bottom inset values that convert to and from
 * android.graphics.Insets and compare by value. The factory of shares one EMPTY instance for
 * all-zero input, while the constructor always allocates a new object.
 */
package unnamed;

import android.graphics.Insets;

public final class InsetsCompat {
    public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);
    public static int state;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * of(0, 0, 0, 0) returns the shared EMPTY, while any nonzero side, such as of(0, 5, 0, 0),
     * gets a new object, so callers must compare with equals rather than ==.
     */
    public static InsetsCompat of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    public static InsetsCompat fromPlatform(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * android.graphics.Insets exists only from API 29, so this method and fromPlatform need that
     * level.
     */
    public final Insets toPlatformInsets() {
        int right = this.right;
        int bottom = this.bottom;
        return Insets.of(this.left, this.top, right, bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && InsetsCompat.class == obj.getClass()) {
            InsetsCompat other = (InsetsCompat) obj;
            if (this.bottom != other.bottom) {
                return false;
            }
            if (this.left != other.left) {
                return false;
            }
            if (this.right != other.right) {
                return false;
            }
            return this.top == other.top;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int left = this.left;
        // Polynomial hash with multiplier 31 over left, top, right, bottom: for (1, 2, 3, 4) it is
        // ((1*31+2)*31+3)*31+4 = 31810, and large values wrap silently on overflow.
        return (((((left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override
    public final String toString() {
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}

/*
 * Mutable holder for an orientation, a span count and two layout direction flags.
 */
package unnamed;

public final class DecoderFlags {
    public int orientation;
    public int spanCount;
    public boolean reverseLayout;
    public boolean stackFromEnd;
}

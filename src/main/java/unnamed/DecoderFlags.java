package unnamed;

/**
 * Plain mutable fields with no synchronization.
 */
public final class DecoderFlags {
    public int markerCount;
    public int length;
    public boolean active;
    public boolean complete;
}

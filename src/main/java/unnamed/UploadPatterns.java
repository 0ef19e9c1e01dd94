package unnamed;

/**
 * The pattern every upload filename prefix must match (ConnectionHolder case 1).
 */
public final class UploadPatterns {
    /**
     * Built once when the class loads and shared by every caller.
     */
    public static final ConnectionHolder PREFIX_PATTERN = new ConnectionHolder((byte) 1);
}

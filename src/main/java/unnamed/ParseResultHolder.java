package unnamed;

/**
 * Builds the Packet of a communication-file reply whose JPEG header was not found.
 */
public final class ParseResultHolder {
    public final Packet mismatch(String name) {
        // Only the detail text is set; the other fields are null.
        return new Packet(null, name + " JPEG header mismatch", null, null, 13);
    }
}

package unnamed;

/**
 * A disk of 512-byte sectors.
 */
public interface BlockDevice {
    long getSectorCount();

    /** Reads count sectors from lba: exactly count * 512 bytes. */
    byte[] readSectors(int count, long lba);
}

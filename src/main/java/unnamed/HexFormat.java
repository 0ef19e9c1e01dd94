package unnamed;

/**
 * Little-endian readers and hex text for USB descriptors, control replies and digests.
 */
public final class HexFormat {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexFormat() {
    }

    public static int readUInt8(int offset, byte[] bytes) {
        return bytes[offset] & 0xFF;
    }

    public static int readUInt16(int offset, byte[] bytes) {
        // Low byte first: the bytes 0x51 0x09 give 0x0951.
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    public static long readUInt32(int offset, byte[] bytes) {
        // The result is at most 4294967295, which comes from the bytes FF FF FF FF.
        return (readUInt16(offset, bytes) | ((long) readUInt16(offset + 2, bytes) << 16)) & 0xFFFFFFFFL;
    }

    /**
     * Upper-case hex without separators; descriptor and APK digests are compared in this form.
     */
    public static String toHex(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first: the byte 0x0E gives "0E".
            text[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
            text[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(text);
    }

    /**
     * Lower-case hex of value, zero-padded to at least digits characters ("0e", "0951").
     */
    public static String toHex(int value, int digits) {
        // A negative value gives eight hex digits, so no padding is added.
        StringBuilder text = new StringBuilder(Integer.toHexString(value));
        while (text.length() < digits) {
            text.insert(0, '0');
        }
        return text.toString();
    }
}

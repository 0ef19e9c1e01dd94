/*
 * Resolves standard charsets once, at class initialization, and exposes UTF-8, US-ASCII and
 * ISO-8859-1 as shared constants.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class CharsetConstants {
    public static final Charset UTF8;
    public static final Charset US_ASCII;
    public static final Charset ISO_8859_1;

    static {
        // Charset.forName throws for an unsupported name, which would fail class initialization.
        // All six names here are charsets that every Java platform must support.
        Charset charset = Charset.forName("UTF-8");
        charset.getClass();
        UTF8 = charset;

        Charset ucs2 = Charset.forName("UTF-16");
        ucs2.getClass();

        Charset utf16be = Charset.forName("UTF-16BE");
        utf16be.getClass();

        Charset utf16le = Charset.forName("UTF-16LE");
        utf16le.getClass();

        Charset ascii = Charset.forName("US-ASCII");
        ascii.getClass();
        US_ASCII = ascii;

        Charset iso88591 = Charset.forName("ISO-8859-1");
        iso88591.getClass();
        ISO_8859_1 = iso88591;
    }
}

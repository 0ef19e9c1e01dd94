// Stand-in for the codepoint access of emoji2 TypefaceEmojiRasterizer (R8-renamed).
package unnamed;

public interface KeySource {
    /** The codepoint at the given index of the emoji sequence. */
    int keyAt(int index);
}

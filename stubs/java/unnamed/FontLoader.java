// Stand-in for emoji2 EmojiCompat.MetadataRepoLoader (R8-renamed).
package unnamed;

public interface FontLoader {
    /** Loads the emoji metadata and reports it through the callback's onSuccess or onFailure. */
    void load(ByteUtils callback);
}

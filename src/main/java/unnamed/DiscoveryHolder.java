/*
 * Pairs a fixed source with discovery and decoder references published through volatile fields for
 * cross-thread visibility.
 */
package unnamed;

public final class DiscoveryHolder {

    public final EmojiCompatHelper source;

    public volatile DashcamDiscovery discovery;

    public volatile UsbConnection decoder;

    public DiscoveryHolder(EmojiCompatHelper source) {
        this.source = source;
    }
}

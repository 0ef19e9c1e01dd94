package unnamed;

/**
 * Fields are volatile so that writes from one thread are visible to readers on another.
 */
public final class DiscoveryHolder {

    public final DiscoverySource source;

    public volatile DashcamDiscovery discovery;

    public volatile UsbConnection decoder;

    public DiscoveryHolder(DiscoverySource source) {
        this.source = source;
    }
}

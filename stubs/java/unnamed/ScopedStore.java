// Stand-in for an androidx view model made by ComponentFactory kind 0 (R8-renamed).
package unnamed;

public final class ScopedStore extends AbstractStore {
    public final boolean retained;

    public ScopedStore(boolean retained) {
        this.retained = retained;
    }
}

// Stand-in for androidx.navigationevent's in-progress transition state (R8-renamed).
package unnamed;

public final class BackEventWrapper {
    public final BackEvent event;

    public BackEventWrapper(BackEvent event) {
        this.event = event;
    }
}

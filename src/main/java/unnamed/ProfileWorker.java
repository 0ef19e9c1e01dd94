package unnamed;

public final class ProfileWorker extends OnBackPressedCallback {
    /**
     * Only passes the loader to the superclass constructor.
     */
    public ProfileWorker(FontLoader loader) {
        super(loader);
    }
}

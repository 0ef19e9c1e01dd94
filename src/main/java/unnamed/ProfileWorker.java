package unnamed;

public final class ProfileWorker extends OnBackPressedCallback {
    /**
     * Only passes the loader to the superclass constructor.
     */
    public ProfileWorker(FontLoader loader) {
        super(loader);
    }

    @Override
    public final void handleOnBackPressed() {
        // This is the emoji-config half of the merged class; it is never added as a back callback.
    }
}

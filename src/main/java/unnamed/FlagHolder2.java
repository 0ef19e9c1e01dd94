package unnamed;

public final class FlagHolder2 {
    /**
     * True for any nonzero value, not only 1.
     */
    public final boolean enabled;

    public FlagHolder2(int value) {
        this.enabled = value != 0;
    }
}

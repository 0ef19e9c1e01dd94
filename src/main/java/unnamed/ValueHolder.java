package unnamed;

/**
 * Wraps a ValueSource supplied at construction.
 */
public final class ValueHolder {
    public final ValueSource value;

    public ValueHolder(ValueSource lazy) {
        this.value = lazy;
    }
}

package unnamed;

/**
 * Wraps a value supplied at construction.
 */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object lazy) {
        this.value = lazy;
    }
}

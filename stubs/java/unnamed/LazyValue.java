// Stand-in for kotlin SynchronizedLazyImpl (R8-renamed).
package unnamed;

/**
 * Computes its value on the first get() and returns the same value afterwards.
 */
public final class LazyValue {
    private Supplier initializer;
    private Object value;

    public LazyValue(Supplier initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object get() {
        if (initializer != null) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}

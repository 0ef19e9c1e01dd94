// Stand-in for the lifecycle-livedata observe(owner) { } wrapper (R8-inlined).
package unnamed;

public final class ValueObserver implements ValueConsumer {
    public final Transform function;

    public ValueObserver(Transform function) {
        this.function = function;
    }

    @Override
    public final void onChanged(Object value) {
        function.apply(value);
    }
}

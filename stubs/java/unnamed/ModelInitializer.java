// Stand-in for androidx.lifecycle ViewModelInitializer (R8-renamed).
package unnamed;

public final class ModelInitializer {
    /**
     * Holds no initializer function, unlike the library's.
     */
    public final Class modelClass;

    public ModelInitializer(Class modelClass) {
        this.modelClass = modelClass;
    }
}

// Stand-in for androidx.lifecycle InitializerViewModelFactory (R8-renamed).
package unnamed;

public final class InitializerFactory implements ObjectFactory {
    public final ModelInitializer[] initializers;

    public InitializerFactory(ModelInitializer[] initializers) {
        this.initializers = initializers;
    }

    /** Creates the model whose class an initializer names. */
    @Override
    public AbstractStore create(Class cls) {
        for (ModelInitializer initializer : initializers) {
            if (initializer.modelClass == cls) {
                try {
                    // Uses the no-argument constructor; androidx instead runs the matching
                    // initializer's lambda.
                    return (AbstractStore) cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create an instance of " + cls, e);
                }
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}

// Stand-in for androidx.lifecycle ViewModelProvider (R8-renamed).
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out the model stored under a key, creating it with the factory the first time.
 */
public final class ModelProvider {
    public final Map store;
    public final ObjectFactory factory;
    public final Object extras;

    public ModelProvider(ComponentActivityBase owner) {
        this(owner.getViewModelStore(), (ObjectFactory) owner.defaultFactory.get(), defaultExtrasFor(owner));
    }

    public ModelProvider(Map store, ObjectFactory factory, Object extras) {
        this.store = store;
        this.factory = factory;
        this.extras = extras;
    }

    /**
     * The creation extras of an owner that offers none of its own: an empty map.
     */
    public static Object defaultExtrasFor(Object owner) {
        owner.getClass();
        return new LinkedHashMap();
    }

    public final Object get(Class cls) {
        String name = cls.getCanonicalName();
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        return getModel("androidx.lifecycle.ViewModelProvider.DefaultKey:" + name, cls);
    }

    public final Object getModel(String key, Class cls) {
        Object existing = store.get(key);
        if (cls.isInstance(existing)) {
            return existing;
        }
        // Extras go unused; the library passes them to create.
        AbstractStore created = factory.create(cls);
        Object previous = store.put(key, created);
        if (previous instanceof AbstractStore) {
            ((AbstractStore) previous).clear();
        }
        return created;
    }
}

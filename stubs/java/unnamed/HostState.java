// Stand-in for androidx.lifecycle SavedStateViewModelFactory (R8-renamed).
package unnamed;

import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Makes a model through its (Application) constructor when it has one, else its no-argument one.
 */
public final class HostState implements ObjectFactory {
    public final Application application;
    public final ComponentActivityBase owner;
    public final Bundle defaultArgs;

    public HostState(Application application, ComponentActivityBase owner, Bundle defaultArgs) {
        this.application = application;
        this.owner = owner;
        this.defaultArgs = defaultArgs;
    }

    /**
     * Never uses owner or defaultArgs; androidx also matches constructors taking a
     * SavedStateHandle built from them.
     */
    @Override
    public final AbstractStore create(Class cls) {
        try {
            Constructor constructor;
            try {
                constructor = cls.getConstructor(Application.class);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
            if (constructor != null && application != null) {
                return (AbstractStore) constructor.newInstance(application);
            }
            return (AbstractStore) cls.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot create an instance of " + cls, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + cls, e);
        }
    }
}

// Stand-in for the Kotlin stdlib's reflective Throwable.addSuppressed lookup (R8-renamed).
package unnamed;

import java.lang.reflect.Method;

public final class ConfigDescriptor {
    public static final Method addSuppressedMethod = findAddSuppressed();

    private static Method findAddSuppressed() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}

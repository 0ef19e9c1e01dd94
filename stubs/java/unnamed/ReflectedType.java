// Stand-in for the Kotlin stdlib's platform API-level holder (R8-merged).
package unnamed;

public class ReflectedType {
    /** android.os.Build.VERSION.SDK_INT read by reflection, null when it cannot be read. */
    public static final Integer apiVersion = readApiVersion();

    private static Integer readApiVersion() {
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Throwable e) {
            return null;
        }
    }
}

// Stand-in for kotlin.jvm.internal ClassReference (R8-renamed).
package unnamed;

public final class ClassHolder extends ReflectedType {
    private final Class javaClass;

    public ClassHolder(Class javaClass) {
        this.javaClass = javaClass;
    }

    public Class getJavaClass() {
        return javaClass;
    }
}

// Stand-in for kotlin.jvm.internal ClassReference over a Java class (R8-renamed).
package unnamed;

public final class JavaTypeReference implements TypeReference {
    public final Class javaClass;

    public JavaTypeReference(Class javaClass) {
        this.javaClass = javaClass;
    }

    @Override
    public Class resolve() {
        return javaClass;
    }
}

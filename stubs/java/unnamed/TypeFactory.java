// Stand-in for kotlin.jvm.internal Reflection's factory (R8-renamed).
package unnamed;

public final class TypeFactory {
    public static final TypeFactory INSTANCE = new TypeFactory();
}

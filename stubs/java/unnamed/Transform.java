// Stand-in for kotlin.jvm.functions.Function1 (R8-renamed).
package unnamed;

public interface Transform {
    Object apply(Object value);
}

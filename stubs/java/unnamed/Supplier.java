// Stand-in for kotlin.jvm.functions.Function0 (R8-renamed).
package unnamed;

public interface Supplier {
    Object get();
}

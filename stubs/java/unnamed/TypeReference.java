// Stand-in for kotlin.jvm.internal ClassBasedDeclarationContainer (R8-renamed).
package unnamed;

public interface TypeReference {
    Class resolve();
}

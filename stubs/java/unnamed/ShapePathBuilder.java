// Stand-in for Material's ShapeAppearancePathProvider (R8-renamed).
package unnamed;

public final class ShapePathBuilder {
}

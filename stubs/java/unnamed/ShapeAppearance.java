// Stand-in for Material's shape appearance marker interface (R8-renamed).
package unnamed;

public interface ShapeAppearance {
}

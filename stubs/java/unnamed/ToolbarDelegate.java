// Stand-in for appcompat DecorToolbar (R8-renamed).
package unnamed;

public interface ToolbarDelegate {
}

// Stand-in for an androidx base class with no members of its own (R8-renamed).
package unnamed;

public class ComponentBase {
}

// Stand-in for an abstract overlay base class (R8-renamed).
package unnamed;

public abstract class BaseOverlay {
}

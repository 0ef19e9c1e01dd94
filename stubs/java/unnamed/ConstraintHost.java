// Stand-in for a ConstraintLayout marker interface (R8-renamed).
package unnamed;

public interface ConstraintHost {
}

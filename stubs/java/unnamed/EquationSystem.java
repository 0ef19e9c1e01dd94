// Stand-in for ConstraintLayout's LinearSystem (R8-renamed).
package unnamed;

public final class EquationSystem {
    public boolean simplified;
    private int nextId;

    /** Creates a new error variable (type 4) with the next id. */
    public LinearVariable getVariable(int strength) {
        // The strength argument is ignored here; LinearSystem stores it on the error variable.
        return new LinearVariable(nextId++, 4);
    }
}

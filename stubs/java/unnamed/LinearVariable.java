// Stand-in for ConstraintLayout's SolverVariable (R8-renamed).
package unnamed;

import java.util.ArrayList;

public final class LinearVariable {
    public int id;
    /** 3 and 4 are the slack and error kinds. */
    public int type;
    /** Index of the row defining this variable, -1 when none. */
    public int index = -1;
    public boolean active;
    public float constantValue;
    public int usageCount;
    /** Rows that use this variable. */
    public final ArrayList rows = new ArrayList();

    public LinearVariable(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public void addToRow(SolverRow row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public void removeFrom(SolverRow row) {
        rows.remove(row);
    }

    @Override
    public String toString() {
        return "v" + id;
    }
}

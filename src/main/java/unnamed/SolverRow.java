/*
 * One row of a linear system, printed by toString as variable = constant plus weighted terms held
 * in a WeightTable. The createRow methods build rows, and setVariable normalizes a row onto a
 * chosen variable. substituteVariable and updateFromRow reduce a row by feeding in known values or
 * other rows' expressions. When a reduction leaves a row with no terms, the row marks itself
 * simple and sets system.simplified.
 */
package unnamed;

import java.util.ArrayList;

public class SolverRow {
    /**
     * The variable this row is solved for. It is null until setVariable runs, and toString shows
     * it as 0.
     */
    public LinearVariable variable;
    public float constant;
    public final ArrayList extraVariables;
    public boolean isSimple;
    public final WeightTable arrayRow;

    public SolverRow(UsbConnection connection) {
        this.variable = null;
        this.constant = 0.0F;
        this.extraVariables = new ArrayList();
        this.isSimple = false;
        this.arrayRow = new WeightTable(this, connection);
    }

    public final void addSlackError(EquationSystem system, int slackId) {
        WeightTable arrayRow = this.arrayRow;
        LinearVariable sv1 = system.getVariable(slackId);
        arrayRow.setWeight(sv1, 1.0F);
        LinearVariable sv2 = system.getVariable(slackId);
        arrayRow.setWeight(sv2, -1.0F);
    }

    public final void createRowGreaterThan(LinearVariable slack, LinearVariable A, LinearVariable B, int extraConstant) {
        // A negative extraConstant stores its absolute value and flips every weight. With -5 the
        // row gets constant 5 and weights slack +1, A -1, B -1; with 5 it gets slack -1, A +1, B
        // +1. Zero leaves the constant unchanged.
        int invert = 0;
        if (extraConstant != 0) {
            if (extraConstant < 0) {
                extraConstant = extraConstant * -1;
                invert = 1;
            }
            this.constant = (float) extraConstant;
        }
        WeightTable arrayRow = this.arrayRow;
        if (invert == 0) {
            arrayRow.setWeight(slack, -1.0F);
            arrayRow.setWeight(A, 1.0F);
            arrayRow.setWeight(B, 1.0F);
        } else {
            arrayRow.setWeight(slack, 1.0F);
            arrayRow.setWeight(A, -1.0F);
            arrayRow.setWeight(B, -1.0F);
        }
    }

    public final void createRowLowerThan(LinearVariable slack, LinearVariable A, LinearVariable B, int extraConstant) {
        // Same sign rule as createRowGreaterThan, but B's weight is opposite to A's: with 4 the
        // row gets constant 4 and weights slack -1, A +1, B -1.
        int invert = 0;
        if (extraConstant != 0) {
            if (extraConstant < 0) {
                extraConstant = extraConstant * -1;
                invert = 1;
            }
            this.constant = (float) extraConstant;
        }
        WeightTable arrayRow = this.arrayRow;
        if (invert == 0) {
            arrayRow.setWeight(slack, -1.0F);
            arrayRow.setWeight(A, 1.0F);
            arrayRow.setWeight(B, -1.0F);
        } else {
            arrayRow.setWeight(slack, 1.0F);
            arrayRow.setWeight(A, -1.0F);
            arrayRow.setWeight(B, 1.0F);
        }
    }

    public LinearVariable pickPivot(boolean[] canPivot) {
        return findPivotCandidate(canPivot, null);
    }

    public boolean isEmpty() {
        // A row is empty only with no solved variable, a zero constant and no terms.
        return this.variable == null && this.constant == 0.0F && this.arrayRow.size() == 0;
    }

    public final LinearVariable findPivotCandidate(boolean[] avoidList, LinearVariable exclusion) {
        WeightTable arrayRow = this.arrayRow;
        int size = arrayRow.size();
        LinearVariable found = null;
        float minValue = 0.0F;

        // Only negative weights on variables of type 3 or 4 qualify, leaving out avoided ids and
        // the exclusion. The most negative weight wins, and the strict comparison keeps the first
        // of any ties. Example: weights -0.5 (type 3), -2 (type 4) and -3 (type 1) pick the -2
        // variable; with no candidate the result is null.
        for (int j = 0; j < size; j++) {
            float value = arrayRow.getWeightAt(j);
            if (value < 0.0F) {
                LinearVariable v = arrayRow.getItem(j);
                if ((avoidList == null || !avoidList[v.id]) && v != exclusion) {
                    int type = v.type;
                    if (type == 3 || type == 4) {
                        if (value < minValue) {
                            minValue = value;
                            found = v;
                        }
                    }
                }
            }
        }
        return found;
    }

    public final void setVariable(LinearVariable v) {
        LinearVariable sv = this.variable;
        WeightTable arrayRow = this.arrayRow;
        // A previously solved variable goes back among the terms with weight -1, and its index is
        // reset to -1.
        if (sv != null) {
            arrayRow.setWeight(sv, -1.0F);
            this.variable.index = -1;
            this.variable = null;
        }
        // The new variable's weight is removed and negated into value. Dividing the constant and
        // all remaining weights by value gives the variable a coefficient of 1. Example: weight -2
        // with constant 6 and x at 4 gives constant 3 and x at 2. A value of exactly 1 skips the
        // division.
        float value = arrayRow.removeWeight(v, true) * -1.0F;
        this.variable = v;
        if (value == 1.0F) {
            return;
        }
        this.constant /= value;
        int currentA = arrayRow.head;
        int count = 0;

        // Walks the table's linked entries from head, stopping at -1 or after size steps.
        while (currentA != -1 && count < arrayRow.size) {
            arrayRow.weights[currentA] /= value;
            currentA = arrayRow.next[currentA];
            count++;
        }
    }

    public final void substituteVariable(EquationSystem system, LinearVariable sv, boolean addForRemoval) {
        // Inactive variables are left alone. Otherwise the variable's known value is folded into
        // the constant: weight 3 and constantValue 2 add 6.
        if (sv.active) {
            WeightTable arrayRow = this.arrayRow;
            float value = arrayRow.getWeight(sv);
            this.constant += sv.constantValue * value;
            arrayRow.removeWeight(sv, addForRemoval);
            if (addForRemoval) {
                sv.addToRow(this);
            }
            if (arrayRow.size() == 0) {
                this.isSimple = true;
                system.simplified = true;
            }
        }
    }

    public void updateFromRow(EquationSystem system, SolverRow row, boolean addForRemoval) {
        WeightTable arrayRow = this.arrayRow;
        arrayRow.getClass();
        LinearVariable v = row.variable;
        // The weight w of row's variable in this row scales every term of row. If this row holds x
        // at 2 and row reads x = 1 + 3y, this row loses x, gains 6y, and its constant grows by 2.
        float value = arrayRow.getWeight(v);
        arrayRow.removeWeight(v, addForRemoval);
        WeightTable rowArray = row.arrayRow;
        int size = rowArray.size();

        for (int i = 0; i < size; i++) {
            LinearVariable sv = rowArray.getItem(i);
            float weight = rowArray.getWeight(sv);
            arrayRow.addWeight(sv, value * weight, addForRemoval);
        }

        this.constant += row.constant * value;

        if (addForRemoval) {
            v = row.variable;
            v.addToRow(this);
        }
        // Unlike in substituteVariable, an empty result counts as simple only when the row has a
        // solved variable.
        if (this.variable != null && arrayRow.size() == 0) {
            this.isSimple = true;
            system.simplified = true;
        }
    }

    /**
     * Example: variable x, constant 0, and terms y at -1 and z at 2.5 print as x = - y + 2.5 z.
     * Zero weights are skipped, and a weight of 1 omits the number. A row with nothing to show
     * ends in 0.0, as in 0 = 0.0.
     */
    public String toString() {
        int i = 0;
        String result;
        LinearVariable v = this.variable;
        result = (v == null ? "0" : v) + " = ";

        boolean present = false;
        float f = this.constant;
        if (f != 0.0F) {
            result = result + this.constant;
            present = true;
        }

        WeightTable arrayRow = this.arrayRow;
        for (int lim = arrayRow.size(); i < lim; i++) {
            v = arrayRow.getItem(i);
            if (v != null) {
                f = arrayRow.getWeightAt(i);
                if (f != 0.0F) {
                    String varName = v.toString();
                    if (!present) {
                        if (f < 0.0F) {
                            result = result + "- ";
                            f = -f;
                        }
                    } else if (f > 0.0F) {
                        result = result + " + ";
                    } else {
                        result = result + " - ";
                        f = -f;
                    }
                    if (f == 1.0F) {
                        result = result + varName;
                    } else {
                        result = result + f + " " + varName;
                    }
                    present = true;
                }
            }
        }

        String finalStr;
        if (!present) {
            finalStr = result + "0.0";
            result = finalStr;
        }
        return result;
    }
}

/*
 * Stores a row of variable weights as a singly linked list threaded through three parallel arrays;
 * insertions link each entry after the last smaller id, so the chain runs in ascending id order.
 * keys holds the id in each slot (-1 once freed), next holds the following slot (-1 at the end),
 * and weights holds the value. Each insertion bumps the variable's usageCount and calls addToRow
 * on pool; removals decrement it and call removeFrom only when asked. Indexes for getItem and
 * getWeightAt count positions along the chain.
 */
package unnamed;

import java.util.Arrays;

// Compact linked adaptive variable-to-weight map.
public final class WeightTable {
    public final SolverRow pool;
    /**
     * Its variables array is indexed by variable id and turns keys back into LinearVariable
     * objects.
     */
    public final UsbConnection registry;

    public int size;
    public int capacity;
    public int[] keys;
    public int[] next;
    public float[] weights;
    public int head;
    /**
     * While the table is not full, this is the highest slot handed out; once full, it marks the
     * most recently freed slot for reuse.
     */
    public int tail;
    /**
     * Set when tail would run past the end of the arrays.
     */
    public boolean full;

    public WeightTable(SolverRow pool, UsbConnection registry) {
        this.size = 0;
        this.capacity = 8;
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.keys = new int[this.capacity];
        this.next = new int[this.capacity];
        this.weights = new float[this.capacity];
        this.pool = pool;
        this.registry = registry;
    }

    public final void addWeight(LinearVariable variable, float amount, boolean removeNullVariable) {
        // Amounts within 0.001 of zero are ignored, so tiny updates never create entries.
        if (amount > -0.001f && amount < 0.001f) {
            return;
        }
        // An empty chain restarts at slot 0.
        if (this.head == -1) {
            this.head = 0;
            this.weights[0] = amount;
            this.keys[0] = variable.id;
            this.next[0] = -1;
            variable.usageCount++;
            variable.addToRow(this.pool);
            this.size++;
            if (!this.full) {
                this.tail++;
                if (this.tail >= this.keys.length) {
                    this.full = true;
                    this.tail = this.keys.length - 1;
                }
            }
            return;
        }

        int current = this.head;
        int previous = -1;
        for (int counter = 0; current != -1 && counter < this.size; counter++) {
            if (this.keys[current] == variable.id) {
                float sum = this.weights[current] + amount;
                // A sum within 0.001 of zero is snapped to exactly 0 and the entry is removed; for
                // example, 0.5 + -0.4995 gives 0.0005, which is dropped.
                if (sum > -0.001f && sum < 0.001f) {
                    sum = 0.0f;
                }
                this.weights[current] = sum;
                if (sum == 0.0f) {
                    if (current == this.head) {
                        this.head = this.next[current];
                    } else {
                        this.next[previous] = this.next[current];
                    }
                    if (removeNullVariable) {
                        variable.removeFrom(this.pool);
                    }
                    this.keys[current] = -1;
                    // Once full, the freed slot becomes tail so the next insertion can reuse it.
                    if (this.full) {
                        this.tail = current;
                    }
                    variable.usageCount--;
                    this.size--;
                }
                return;
            }
            // previous ends on the last slot whose id is below the new id; with ids 2→5→9 and a
            // new id 7, it is the slot of 5, so 7 is linked between 5 and 9.
            if (this.keys[current] < variable.id) {
                previous = current;
            }
            current = this.next[current];
        }

        // Once the arrays have filled, reuse the last freed slot if it is still empty
        int slot = this.full ? (this.keys[this.tail] != -1 ? this.keys.length : this.tail) : this.tail + 1;
        // When neither tail+1 nor tail is usable but some slot is free, the first -1 slot is found
        // by a linear scan.
        if (slot >= this.keys.length && this.size < this.keys.length) {
            for (int candidate = 0; candidate < this.keys.length; candidate++) {
                if (this.keys[candidate] == -1) {
                    slot = candidate;
                    break;
                }
            }
        }
        // With no free slot, all three arrays grow to double capacity and the entry goes at the
        // old length; for example, 8 entries in 8 slots put the ninth at slot 8 with capacity 16,
        // and tail becomes 8 after the increment below.
        if (slot >= this.keys.length) {
            slot = this.keys.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = slot - 1;
            this.weights = Arrays.copyOf(this.weights, this.capacity);
            this.keys = Arrays.copyOf(this.keys, this.capacity);
            this.next = Arrays.copyOf(this.next, this.capacity);
        }

        this.keys[slot] = variable.id;
        this.weights[slot] = amount;
        // A previous of -1 means no smaller id exists, so the new entry becomes head.
        if (previous != -1) {
            this.next[slot] = this.next[previous];
            this.next[previous] = slot;
        } else {
            this.next[slot] = this.head;
            this.head = slot;
        }
        variable.usageCount++;
        variable.addToRow(this.pool);
        this.size++;
        if (!this.full) {
            this.tail++;
        }
        if (this.tail >= this.keys.length) {
            this.full = true;
            this.tail = this.keys.length - 1;
        }
    }

    public final void clear() {
        // Detaches each variable from pool but leaves the array contents in place; resetting head
        // and tail makes later insertions overwrite slots from 0 up.
        for (int current = this.head, counter = 0; current != -1 && counter < this.size; current = this.next[current], counter++) {
            LinearVariable variable = ((LinearVariable[]) this.registry.variables)[this.keys[current]];
            if (variable != null) {
                variable.removeFrom(this.pool);
            }
        }
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.size = 0;
    }

    public final float getWeight(LinearVariable variable) {
        // Returns 0 for a variable that is not in the row, the same as a zero weight.
        for (int current = this.head, counter = 0; current != -1 && counter < this.size; current = this.next[current], counter++) {
            if (this.keys[current] == variable.id) {
                return this.weights[current];
            }
        }
        return 0.0f;
    }

    public final int size() {
        return this.size;
    }

    public final LinearVariable getItem(int index) {
        // index counts along the chain in id order; null is returned when index is at or past
        // size.
        for (int current = this.head, counter = 0; current != -1 && counter < this.size; current = this.next[current], counter++) {
            if (counter == index) {
                return ((LinearVariable[]) this.registry.variables)[this.keys[current]];
            }
        }
        return null;
    }

    public final float getWeightAt(int index) {
        for (int current = this.head, counter = 0; current != -1 && counter < this.size; current = this.next[current], counter++) {
            if (counter == index) {
                return this.weights[current];
            }
        }
        return 0.0f;
    }

    public final void setWeight(LinearVariable variable, float amount) {
        // Setting zero removes the entry, with pool removal, instead of storing it.
        if (amount == 0.0f) {
            removeWeight(variable, true);
            return;
        }
        if (this.head == -1) {
            this.head = 0;
            this.weights[0] = amount;
            this.keys[0] = variable.id;
            this.next[0] = -1;
            variable.usageCount++;
            variable.addToRow(this.pool);
            this.size++;
            if (!this.full) {
                this.tail++;
                if (this.tail >= this.keys.length) {
                    this.full = true;
                    this.tail = this.keys.length - 1;
                }
            }
            return;
        }

        int current = this.head;
        int previous = -1;
        for (int counter = 0; current != -1 && counter < this.size; current = this.next[current], counter++) {
            if (this.keys[current] == variable.id) {
                // An existing entry is overwritten as given, without the near-zero snapping that
                // addWeight applies.
                this.weights[current] = amount;
                return;
            }
            if (this.keys[current] < variable.id) {
                previous = current;
            }
        }
        int slot = this.full ? (this.keys[this.tail] != -1 ? this.keys.length : this.tail) : this.tail + 1;
        if (slot >= this.keys.length && this.size < this.keys.length) {
            for (int candidate = 0; candidate < this.keys.length; candidate++) {
                if (this.keys[candidate] == -1) {
                    slot = candidate;
                    break;
                }
            }
        }
        if (slot >= this.keys.length) {
            slot = this.keys.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = slot - 1;
            this.weights = Arrays.copyOf(this.weights, this.capacity);
            this.keys = Arrays.copyOf(this.keys, this.capacity);
            this.next = Arrays.copyOf(this.next, this.capacity);
        }
        this.keys[slot] = variable.id;
        this.weights[slot] = amount;
        if (previous != -1) {
            this.next[slot] = this.next[previous];
            this.next[previous] = slot;
        } else {
            this.next[slot] = this.head;
            this.head = slot;
        }
        variable.usageCount++;
        variable.addToRow(this.pool);
        this.size++;
        if (!this.full) {
            this.tail++;
        }
        // Unlike addWeight, this also marks the table full when every slot holds an entry.
        if (this.size >= this.keys.length) {
            this.full = true;
        }
        if (this.tail >= this.keys.length) {
            this.full = true;
            this.tail = this.keys.length - 1;
        }
    }

    public final float removeWeight(LinearVariable variable, boolean removeNullVariable) {
        if (this.head == -1) {
            return 0.0f;
        }
        int current = this.head;
        int previous = -1;
        // Returns the removed weight, or 0 when the variable is absent; clearing the key leaves
        // weights[current] in place, so it can still be returned after unlinking.
        for (int counter = 0; current != -1 && counter < this.size; current = this.next[current], counter++) {
            if (this.keys[current] == variable.id) {
                if (current == this.head) {
                    this.head = this.next[current];
                } else {
                    this.next[previous] = this.next[current];
                }
                if (removeNullVariable) {
                    variable.removeFrom(this.pool);
                }
                variable.usageCount--;
                this.size--;
                this.keys[current] = -1;
                if (this.full) {
                    this.tail = current;
                }
                return this.weights[current];
            }
            // previous follows every step here, since unlinking needs the node just before the
            // match.
            previous = current;
        }
        return 0.0f;
    }

    @Override
    public final String toString() {
        String result = "";
        // Each entry appends " -> " then its weight, " : " and the variable's string form.
        for (int current = this.head, counter = 0; current != -1 && counter < this.size; current = this.next[current], counter++) {
            result += " -> ";
            result = result + this.weights[current] + " : ";
            result = result + ((LinearVariable[]) this.registry.variables)[this.keys[current]];
        }
        return result;
    }
}

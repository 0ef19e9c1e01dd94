/*
 * Stores integer-keyed pairs in four typed groups (float, int, boolean and String). Each group has
 * a key array, a parallel value array and a count of used slots. Every add writes at the group's
 * count, first doubling both arrays of that group when they are full.
 */
package unnamed;

import java.util.Arrays;

/** Parallel key/value arrays per value type; each pair of arrays doubles when full. */
public final class AttributeBuffer {
    /**
     * Nothing here allocates the arrays. Each must be non-null with length at least 1 before its
     * first add, because doubling a length of 0 still gives 0 and the write then fails.
     */
    public int floatCount;
    public int[] floatKeys;
    public float[] floatValues;
    public int intCount;
    public int[] intKeys;
    public int[] intValues;
    public int boolCount;
    public int[] boolKeys;
    public boolean[] boolValues;
    public int stringCount;
    public int[] stringKeys;
    public String[] stringValues;

    public final void addFloat(int k, float v) {
        int count = this.floatCount;
        int[] keys = this.floatKeys;
        // Grows when the count reaches capacity. With 4 keys and a count of 4, both arrays become
        // length 8 and the old entries keep their indexes. Keys are not checked, so a repeated key
        // is appended again.
        if (count >= keys.length) {
            this.floatKeys = Arrays.copyOf(keys, keys.length * 2);
            float[] values = this.floatValues;
            this.floatValues = Arrays.copyOf(values, values.length * 2);
        }
        int[] newKeys = this.floatKeys;
        int index = this.floatCount;
        // The key and the value land at the same index, so keys[i] and values[i] always form a
        // pair for i below the count.
        newKeys[index] = k;
        float[] newValues = this.floatValues;
        this.floatCount = index + 1;
        newValues[index] = v;
    }

    public final void addInt(int k, int v) {
        int count = this.intCount;
        int[] keys = this.intKeys;
        if (count >= keys.length) {
            this.intKeys = Arrays.copyOf(keys, keys.length * 2);
            int[] values = this.intValues;
            this.intValues = Arrays.copyOf(values, values.length * 2);
        }
        int[] newKeys = this.intKeys;
        int index = this.intCount;
        newKeys[index] = k;
        int[] newValues = this.intValues;
        this.intCount = index + 1;
        newValues[index] = v;
    }

    public final void addString(int k, String v) {
        int count = this.stringCount;
        int[] keys = this.stringKeys;
        if (count >= keys.length) {
            this.stringKeys = Arrays.copyOf(keys, keys.length * 2);
            String[] values = this.stringValues;
            this.stringValues = Arrays.copyOf(values, values.length * 2);
        }
        int[] newKeys = this.stringKeys;
        int index = this.stringCount;
        newKeys[index] = k;
        String[] newValues = this.stringValues;
        this.stringCount = index + 1;
        newValues[index] = v;
    }

    public final void addBoolean(int k, boolean v) {
        int count = this.boolCount;
        int[] keys = this.boolKeys;
        if (count >= keys.length) {
            this.boolKeys = Arrays.copyOf(keys, keys.length * 2);
            boolean[] values = this.boolValues;
            this.boolValues = Arrays.copyOf(values, values.length * 2);
        }
        int[] newKeys = this.boolKeys;
        int index = this.boolCount;
        newKeys[index] = k;
        boolean[] newValues = this.boolValues;
        this.boolCount = index + 1;
        newValues[index] = v;
    }
}

/*
 * Immutable value record of a name, a cluster number, a length and an original string, with
 * equality, hashing and text form over all four fields.
 */
package unnamed;

public final class ClusterEntry {
    public final String name;
    public final long cluster;
    public final long length;
    public final String original;

    public ClusterEntry(String name, long cluster, long length, String original) {
        this.name = name;
        this.cluster = cluster;
        this.length = length;
        this.original = original;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClusterEntry)) {
            return false;
        }
        ClusterEntry otherEntry = (ClusterEntry) other;
        // Both name and original are dereferenced, so a null in either makes equals and hashCode
        // throw NullPointerException.
        return this.name.equals(otherEntry.name) &&
                this.cluster == otherEntry.cluster &&
                this.length == otherEntry.length &&
                this.original.equals(otherEntry.original);
    }

    @Override
    public final int hashCode() {
        // This is the usual 31-multiplier combination. With name hash h and original hash o,
        // cluster 2 and length 3 give ((31h + 2) * 31 + 3) * 31 + o, because Long.hashCode of a
        // small non-negative value is the value itself.
        int initial = 31 * (31 * (31 * this.name.hashCode() + Long.hashCode(this.cluster)) + Long.hashCode(this.length));
        return initial + this.original.hashCode();
    }

    @Override
    public final String toString() {
        return "Entry(name=" + this.name + ", cluster=" + this.cluster + ", length=" + this.length + ", original=" + this.original + ")";
    }
}

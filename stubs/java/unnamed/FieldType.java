// Stand-in for an R8-merged named token class (like Kotlin's Symbol).
package unnamed;

public final class FieldType {
    public final String name;
    /** Built only as kind 1. */
    public final byte kind;

    public FieldType(String name, byte kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for kotlin.jvm.internal.Ref.IntRef (R8-renamed).
package unnamed;

public final class IntCounter implements java.io.Serializable {
    public int value;

    public String toString() {
        return String.valueOf(value);
    }
}

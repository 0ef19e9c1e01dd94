// Stand-in for kotlin.jvm.internal.Ref.LongRef (R8-renamed).
package unnamed;

public final class LongCounter implements java.io.Serializable {
    public long value;

    public String toString() {
        return String.valueOf(value);
    }
}

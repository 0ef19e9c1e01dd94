// Stand-in for kotlin.jvm.internal.CallableReference, the base of Kotlin references (R8-renamed).
package unnamed;

public abstract class ReferenceBase {
    public final Object receiver;
    public final Object owner;

    protected ReferenceBase(Object receiver, Object owner) {
        this.receiver = receiver;
        this.owner = owner;
    }
}

// Stand-in for kotlin.jvm.internal.FunctionReferenceImpl (R8-renamed).
package unnamed;

public abstract class CallableReference {
    public final int arity;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;

    public CallableReference(int arity, Class owner, String name, String signature) {
        this(arity, null, owner, name, signature);
    }

    // A bound reference: the receiver is the object whose method is referenced.
    public CallableReference(int arity, Object receiver, Class owner, String name, String signature) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }
}

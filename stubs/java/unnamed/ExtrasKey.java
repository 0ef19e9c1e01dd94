// Stand-in for androidx.lifecycle CreationExtras keys (R8-merged byte class: 13, 19, 20, 21 and VIEW_MODEL_KEY).
package unnamed;

public final class ExtrasKey {
    public static final ExtrasKey VIEW_MODEL_KEY = new ExtrasKey((byte) 0);

    public final byte kind;

    public ExtrasKey(byte kind) {
        this.kind = kind;
    }
}

// Stand-in for an R8-merged androidx holder (fonts callback, animation handler, emoji edit-text callback); only kind 8 is built.
package unnamed;

public final class AnimatorHolder {
    public final byte kind;
    public Object target;
    public Object state;
    public Object value;

    public AnimatorHolder(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Keeps the delivered font result.
     */
    public final void deliver(StatusResult result) {
        this.value = result;
    }
}

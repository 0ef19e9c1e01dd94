// Stand-in for an R8-merged tag object (byte case 7).
package unnamed;

public final class TaggedObject {
    public final byte tag;

    public TaggedObject(byte tag) {
        this.tag = tag;
    }
}

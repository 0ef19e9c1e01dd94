// Stand-in for Material's EdgeTreatment (R8-merged byte class; case 0 is the plain edge).
package unnamed;

public final class EdgeTreatment {
    public final byte kind;

    public EdgeTreatment(byte kind) {
        this.kind = kind;
    }
}

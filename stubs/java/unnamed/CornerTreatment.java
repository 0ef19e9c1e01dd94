// Stand-in for Material's CornerTreatment (R8-merged into the ByteUtils hierarchy).
package unnamed;

public final class CornerTreatment extends ByteUtils {
}

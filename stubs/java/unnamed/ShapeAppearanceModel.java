// Stand-in for Material's ShapeAppearanceModel (R8-renamed).
package unnamed;

/**
 * Fields start null, unlike Material's model, which gives each corner and edge a default.
 */
public final class ShapeAppearanceModel {
    public ByteUtils topLeftCorner;
    public ByteUtils topRightCorner;
    public ByteUtils bottomRightCorner;
    public ByteUtils bottomLeftCorner;
    public CornerSize topLeftCornerSize;
    public CornerSize topRightCornerSize;
    public CornerSize bottomRightCornerSize;
    public CornerSize bottomLeftCornerSize;
    public EdgeTreatment topEdge;
    public EdgeTreatment rightEdge;
    public EdgeTreatment bottomEdge;
    public EdgeTreatment leftEdge;
}

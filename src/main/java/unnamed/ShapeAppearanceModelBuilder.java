/*
 * Collects four corner treatments, four corner sizes and four edge treatments, and build copies
 * them into a new ShapeAppearanceModel. The no-argument constructor fills every slot with a fresh
 * CornerTreatment, a zero AbsoluteCornerSize or an EdgeTreatment built from byte 0. The int
 * constructor leaves all twelve fields null, so build passes those nulls on unless the fields are
 * assigned first.
 */
package unnamed;

public final class ShapeAppearanceModelBuilder {
	/**
	 * The corners are typed as ByteUtils, so any ByteUtils subclass can be assigned, not only
	 * CornerTreatment.
	 */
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

	public ShapeAppearanceModelBuilder() {
		this.topLeftCorner = new CornerTreatment();
		this.topRightCorner = new CornerTreatment();
		this.bottomRightCorner = new CornerTreatment();
		this.bottomLeftCorner = new CornerTreatment();
		this.topLeftCornerSize = new AbsoluteCornerSize(0.0f);
		this.topRightCornerSize = new AbsoluteCornerSize(0.0f);
		this.bottomRightCornerSize = new AbsoluteCornerSize(0.0f);
		this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0f);
		this.topEdge = new EdgeTreatment((byte) 0);
		this.rightEdge = new EdgeTreatment((byte) 0);
		this.bottomEdge = new EdgeTreatment((byte) 0);
		this.leftEdge = new EdgeTreatment((byte) 0);
	}

	/**
	 * References are copied, not objects: models built one after another share the same treatment
	 * and size instances unless fields are replaced between builds.
	 */
	public final ShapeAppearanceModel build() {
		ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel();
		shapeAppearanceModel.topLeftCorner = this.topLeftCorner;
		shapeAppearanceModel.topRightCorner = this.topRightCorner;
		shapeAppearanceModel.bottomRightCorner = this.bottomRightCorner;
		shapeAppearanceModel.bottomLeftCorner = this.bottomLeftCorner;
		shapeAppearanceModel.topLeftCornerSize = this.topLeftCornerSize;
		shapeAppearanceModel.topRightCornerSize = this.topRightCornerSize;
		shapeAppearanceModel.bottomRightCornerSize = this.bottomRightCornerSize;
		shapeAppearanceModel.bottomLeftCornerSize = this.bottomLeftCornerSize;
		shapeAppearanceModel.topEdge = this.topEdge;
		shapeAppearanceModel.rightEdge = this.rightEdge;
		shapeAppearanceModel.bottomEdge = this.bottomEdge;
		shapeAppearanceModel.leftEdge = this.leftEdge;
		return shapeAppearanceModel;
	}

	// Leaves every field unset.
	public ShapeAppearanceModelBuilder(int ignored) {
	}
}

/*
 * Holds a current shape model, a count, and arrays of shapes and int rows; reset replaces the
 * model and both arrays with fresh state.
 */
package unnamed;

public final class ShapeModelHolder {
	public int count;
	public ShapeAppearanceModel[] shapes;
	/**
	 * A jagged array: reset leaves its ten rows null, so each row must be allocated before it is
	 * indexed.
	 */
	public int[][] table;
	public ShapeAppearanceModel currentShape;

	/**
	 * Builds the same defaults as ShapeAppearanceModelBuilder's no-argument constructor, using new
	 * instances, and allocates 10-slot arrays of nulls; count is left unchanged.
	 */
	public final void reset() {
		ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel();
		shapeAppearanceModel.topLeftCorner = new CornerTreatment();
		shapeAppearanceModel.topRightCorner = new CornerTreatment();
		shapeAppearanceModel.bottomRightCorner = new CornerTreatment();
		shapeAppearanceModel.bottomLeftCorner = new CornerTreatment();
		shapeAppearanceModel.topLeftCornerSize = new AbsoluteCornerSize(0.0f);
		shapeAppearanceModel.topRightCornerSize = new AbsoluteCornerSize(0.0f);
		shapeAppearanceModel.bottomRightCornerSize = new AbsoluteCornerSize(0.0f);
		shapeAppearanceModel.bottomLeftCornerSize = new AbsoluteCornerSize(0.0f);
		shapeAppearanceModel.topEdge = new EdgeTreatment((byte) 0);
		shapeAppearanceModel.rightEdge = new EdgeTreatment((byte) 0);
		shapeAppearanceModel.bottomEdge = new EdgeTreatment((byte) 0);
		shapeAppearanceModel.leftEdge = new EdgeTreatment((byte) 0);
		this.currentShape = shapeAppearanceModel;
		this.table = new int[10][];
		this.shapes = new ShapeAppearanceModel[10];
	}
}

package unnamed;

/**
 * Receives a replacement ShapeModel; the implementer decides how to apply it.
 */
public interface ShapeAppearanceAware {
  void setShapeAppearanceModel(ShapeModel shapeAppearanceModel);
}

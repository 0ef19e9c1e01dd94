package unnamed;

/**
 * Receives a replacement ShapeAppearanceModel; the implementer decides how to apply it.
 */
public interface ShapeAppearanceAware {
  void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}

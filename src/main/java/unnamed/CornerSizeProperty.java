/*
 * Reads and writes one indexed entry of a ShapeState's cornerSizes array. A change to that entry
 * updates the optical center shift of the MaterialButton held by the state's listener, then
 * invalidates the shape state.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.material.button.MaterialButton;

public final class CornerSizeProperty extends ByteUtils {
  public final int index;

  public CornerSizeProperty(int index) {
    this.index = index;
  }

  @Override
  public final float getCornerSize(ShapeState shapeState) {
    float[] cornerSizes = shapeState.cornerSizes;
    // A missing array reads as a corner size of 0.
    return cornerSizes != null ? cornerSizes[index] : 0.0F;
  }

  @Override
  public final void setCornerSize(ShapeState shapeState, float cornerSize) {
    float[] cornerSizes = shapeState.cornerSizes;
    // With no array, setting does nothing, and the shape state is not invalidated.
    if (cornerSizes == null) return;
    if (cornerSizes[index] != cornerSize) {
      cornerSizes[index] = cornerSize;
      SwitchFunction listener = shapeState.listener;
      if (listener != null) {
        ShapePathBuilder shapePath = shapeState.shapePath;
        float meanCornerSize;
        if (cornerSizes != null) {
          // Half of (entry 3 + entry 2 - entry 1 - entry 0); for example 4, 4, 10, 10 give (10 +
          // 10 - 4 - 4) / 2 = 6.
          meanCornerSize =
              (cornerSizes[3] + cornerSizes[2] - cornerSizes[1] - cornerSizes[0]) / 2.0F;
        } else {
          RectF bounds = shapeState.computeBounds();
          ShapeAppearanceModel model = shapeState.appearance.holder.getShapeAppearance();
          shapePath.getClass();
          meanCornerSize =
              (model.topLeftCornerSize.resolve(bounds)
                      + shapeState.appearance.holder.getShapeAppearance().bottomRightCornerSize.resolve(bounds)
                      - shapeState.appearance.holder.getShapeAppearance().topRightCornerSize.resolve(bounds)
                      - shapeState.appearance.holder.getShapeAppearance().bottomLeftCornerSize.resolve(bounds))
                  / 2.0F;
        }
        MaterialButton button = (MaterialButton) listener.target;
        int[] stateSet = MaterialButton.CHECKABLE_STATE_SET;
        // The cast truncates toward zero, so 6 * 0.11 = 0.66 becomes 0; small differences can
        // leave the shift unchanged.
        int cornerRadius = (int) (meanCornerSize * 0.11F);
        // Paddings are recomputed and the button redrawn only when the integer shift actually
        // changes.
        if (button.opticalCenterShift != cornerRadius) {
          button.opticalCenterShift = cornerRadius;
          button.updatePaddingsForOpticalCenter();
          button.invalidate();
        }
      }
      // Runs for every changed value, even when no listener is set.
      shapeState.invalidateSelf();
    }
  }
}

/*
 * Parcelable view state that stores a selected index and an expanded flag on top of the superclass
 * state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.annotation.NonNull;

public final class SavedState extends AbsSavedState {
  @NonNull
  public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator((byte) 2);
  public int selectedIndex;
  public boolean expanded;

  @Override
  public final void writeToParcel(@NonNull Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeInt(selectedIndex);
    // Fields are written in the same order the parcel constructor reads them; the boolean is
    // stored as 1 or 0.
    out.writeInt(expanded ? 1 : 0);
  }

  public SavedState(@NonNull Parcel source, @NonNull ClassLoader loader) {
    super(source, loader);
    selectedIndex = source.readInt();
    // Any nonzero int reads back as true.
    expanded = source.readInt() != 0;
  }

  public SavedState(@NonNull Parcelable superState) {
    // A state built from superState alone starts with index 0 and expanded false.
    super(superState);
  }
}

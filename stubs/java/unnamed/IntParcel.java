// Stand-in for androidx.core NestedScrollView.SavedState (R8-renamed).
package unnamed;

import android.os.Parcel;
import android.view.View;

public final class IntParcel extends View.BaseSavedState {
    /** The scroll position. */
    public int value;

    /**
     * value stays 0; androidx reads it back.
     */
    public IntParcel(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(value);
    }
}

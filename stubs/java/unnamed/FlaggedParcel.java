// Stand-in for appcompat AppCompatSpinner.SavedState (R8-renamed).
package unnamed;

import android.os.Parcel;
import android.view.View;

public final class FlaggedParcel extends View.BaseSavedState {
    /** Whether the dropdown was showing. */
    public boolean flag;

    public FlaggedParcel(Parcel source) {
        // Unlike appcompat, the flag written below is not read back here.
        super(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (flag ? 1 : 0));
    }
}

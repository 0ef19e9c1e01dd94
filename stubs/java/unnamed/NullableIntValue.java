// Stand-in for a view SavedState holding an optional int (R8-renamed).
package unnamed;

import android.os.Parcel;
import android.view.View;

public final class NullableIntValue extends View.BaseSavedState {
    public Integer value;

    public NullableIntValue(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(value);
    }
}

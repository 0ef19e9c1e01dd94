// Stand-in for androidx.fragment BackStackRecordState (R8-renamed).
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelItem {
    public static final Parcelable.Creator<ParcelItem> CREATOR = new TypedParcelCreator((byte) 2);
    public final Bundle state;

    public ParcelItem(Parcel source) {
        // Reads one Bundle, unlike the real record's operation arrays.
        this.state = source.readBundle(ParcelItem.class.getClassLoader());
    }
}

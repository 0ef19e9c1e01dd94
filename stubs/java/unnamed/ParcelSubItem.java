// Stand-in for androidx.fragment BackStackState (R8-renamed).
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelSubItem {
    public static final Parcelable.Creator<ParcelSubItem> CREATOR = new TypedParcelCreator((byte) 3);
    public final Bundle state;

    public ParcelSubItem(Parcel source) {
        this.state = source.readBundle(ParcelSubItem.class.getClassLoader());
    }
}

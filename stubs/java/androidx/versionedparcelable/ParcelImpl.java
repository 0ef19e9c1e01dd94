// Stand-in for androidx.versionedparcelable.ParcelImpl (public Parcel constructor).
package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelImpl implements Parcelable {
    public final Bundle state;

    /**
     * Reads one Bundle, while the library reads a VersionedParcelable from the parcel.
     */
    public ParcelImpl(Parcel source) {
        this.state = source.readBundle(ParcelImpl.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(state);
    }
}

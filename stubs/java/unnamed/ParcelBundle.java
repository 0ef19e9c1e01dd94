// Stand-in for androidx.fragment Fragment.SavedState (R8-renamed).
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public final class ParcelBundle {
    public final Bundle state;

    public ParcelBundle(Parcel source) {
        this.state = source.readBundle(ParcelBundle.class.getClassLoader());
    }
}

// Stand-in for androidx.core BundleCompat's API 34 helper (R8-renamed).
package unnamed;

import android.os.Bundle;

public final class BundleApi34 {
    public static Object getParcelable(Bundle bundle, String key) {
        // The class is fixed to ParcelState here, while BundleCompat's getParcelable takes it as
        // an argument.
        return bundle.getParcelable(key, ParcelState.class);
    }
}

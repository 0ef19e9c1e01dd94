// Stand-in for androidx.fragment FragmentManager.LaunchedFragmentInfo (R8-renamed).
package unnamed;

import android.os.Parcelable;

public final class NamedInt {
    public static final Parcelable.Creator<NamedInt> CREATOR = new TypedParcelCreator((byte) 4);
    /** The launching fragment's who. */
    public String name;
    /** The request code. */
    public int value;
}

// Stand-in for an R8-merged Parcelable.ClassLoaderCreator; only kind 2 (Toolbar SavedState) is built.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<SavedState> {
    public final byte kind;

    public SavedStateCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final SavedState createFromParcel(Parcel source, ClassLoader loader) {
        return new SavedState(source, loader);
    }

    @Override
    public final SavedState createFromParcel(Parcel source) {
        return new SavedState(source, null);
    }

    @Override
    public final SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}

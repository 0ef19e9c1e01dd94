// Stand-in for androidx.activity.result ActivityResult (R8-renamed).
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentResult implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TypedParcelCreator((byte) 0);
    public final Intent data;
    public final int resultCode;

    public IntentResult(Intent data, int resultCode) {
        this.data = data;
        this.resultCode = resultCode;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    // Read back by TypedParcelCreator case 0: the code, a presence int, then the intent.
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(dest, flags);
        }
    }

    /**
     * Prints the raw code; androidx writes RESULT_OK or RESULT_CANCELED for -1 and 0.
     */
    @Override
    public final String toString() {
        return "ActivityResult{resultCode=" + resultCode + ", data=" + data + "}";
    }
}

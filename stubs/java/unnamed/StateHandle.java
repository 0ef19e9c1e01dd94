// Stand-in for androidx.lifecycle SavedStateHandle (R8-renamed).
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only a copy of the values, with no setter; the library class also rejects values of types
 * outside this list when one is set.
 */
public final class StateHandle {
    /** The value classes a Bundle can hold. */
    public static final Class[] SUPPORTED_TYPES = {
            Boolean.TYPE, boolean[].class, Double.TYPE, double[].class, Integer.TYPE, int[].class, Long.TYPE,
            long[].class, String.class, String[].class, Binder.class, Bundle.class, Byte.TYPE, byte[].class,
            Character.TYPE, char[].class, CharSequence.class, CharSequence[].class, ArrayList.class, Float.TYPE,
            float[].class, Parcelable.class, Parcelable[].class, Serializable.class, Short.TYPE, short[].class,
            SparseArray.class, Size.class, SizeF.class
    };

    /** The saved values by key. */
    public final LinkedHashMap values;

    public StateHandle(Map values) {
        this.values = new LinkedHashMap(values);
    }
}

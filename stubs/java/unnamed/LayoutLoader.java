// Stand-in for ConstraintLayout's ConstraintSet (R8-renamed).
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;

import java.util.HashMap;

public final class LayoutLoader {
    /** View id -> (constraint attribute name -> raw value) of the loaded layout. */
    public final HashMap<Integer, HashMap<String, String>> constraints = new HashMap<>();

    /** Reads the layout_constraint* attributes of every view with an id. */
    public void load(Context context, int layoutId) {
        try (XmlResourceParser parser = context.getResources().getLayout(layoutId)) {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                int id = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", -1);
                if (id == -1) {
                    continue;
                }
                HashMap<String, String> attrs = new HashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    if (name.startsWith("layout_constraint")) {
                        attrs.put(name, parser.getAttributeValue(i));
                    }
                }
                constraints.put(id, attrs);
            }
        } catch (Exception e) {
            // Unlike ConstraintLayout's ConstraintSet, which logs parse errors, any failure here
            // is rethrown unchecked.
            throw new RuntimeException("Error parsing layout " + layoutId, e);
        }
    }

    /** A resource id, or when the value is none, the raw int. */
    public static int resolveDimension(TypedArray a, int index, int def) {
        int id = a.getResourceId(index, def);
        return id == -1 ? a.getInt(index, -1) : id;
    }
}

/*
 * Builds one constraint state from the attributes at an XML parser's current position, read
 * through the StyleableIds.constraintLayoutState array. Geometry fields start at NaN and layoutId
 * at -1, so attributes missing from the XML stay recognisably unset. A reference to a layout
 * resource is handed to LayoutLoader as soon as it is read.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

public final class ConstraintLayoutState {
    public float rotation;
    public float scale;
    public float translationX;
    public float translationY;
    public int layoutId;

    public ConstraintLayoutState(Context context, XmlResourceParser xmlResourceParser) {
        this.rotation = Float.NaN;
        this.scale = Float.NaN;
        this.translationX = Float.NaN;
        this.translationY = Float.NaN;
        this.layoutId = -1;
        // getIndexCount covers only the attributes actually present, so absent ones keep their
        // defaults.
        TypedArray attributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), StyleableIds.constraintLayoutState);
        int indexCount = attributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = attributes.getIndex(i);
            if (index == 0) {
                // The current layoutId of -1 is the fallback if the reference cannot be resolved.
                int resourceId = attributes.getResourceId(index, this.layoutId);
                this.layoutId = resourceId;
                String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(resourceId);
                // Only references of resource type layout are loaded; other types only set
                // layoutId.
                if ("layout".equals(resourceTypeName)) {
                    new LayoutLoader().load(context, resourceId);
                }
            } else if (index == 1) {
                this.translationY = attributes.getDimension(index, this.translationY);
            } else if (index == 2) {
                this.scale = attributes.getDimension(index, this.scale);
            } else if (index == 3) {
                this.translationX = attributes.getDimension(index, this.translationX);
            } else if (index == 4) {
                this.rotation = attributes.getDimension(index, this.rotation);
            } else {
                Log.v("ConstraintLayoutStates", "Unknown tag");
            }
        }
        // Must come after every read, because the array goes back to the framework's pool.
        attributes.recycle();
    }
}

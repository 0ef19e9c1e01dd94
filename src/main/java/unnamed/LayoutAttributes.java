/*
 * Reads layout XML attributes into public fields. readAttributes visits only the attributes
 * actually set in the AttributeSet. It maps each styleable index through attrMap to a case number
 * and stores the value in the matching field, using the field's current value as the default. The
 * TypedArray is recycled after the loop, so nothing can be read from it afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

public final class LayoutAttributes {
    /**
     * Maps a styleable index of StyleableIds.ATTRS to a case in readAttributes. For example, index
     * 5 maps to case 2, so its value goes into mode. Indexes not listed get 0 from get() and fall
     * to the default branch.
     */
    public static final SparseIntArray attrMap = new SparseIntArray();

    static {
        attrMap.append(3, 1);
        attrMap.append(5, 2);
        attrMap.append(9, 3);
        attrMap.append(2, 4);
        attrMap.append(1, 5);
        attrMap.append(0, 6);
        attrMap.append(4, 7);
        attrMap.append(8, 8);
        attrMap.append(7, 9);
        attrMap.append(6, 10);
    }

    public int priority;
    public float progress;
    public String path;
    public int resourceId;
    public int mode;
    public int dimension;
    public float scale;
    public int order;
    public float offset;

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ATTRS);
        // getIndexCount counts only the attributes present in attrs, so a field whose attribute is
        // absent keeps its prior value.
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = array.getIndex(i);
            switch (attrMap.get(index)) {
                case 10:
                    // A reference stores its id. A string stores the path, and also resolves a
                    // resource id when a slash follows the first character.
                    TypedValue value = array.peekValue(index);
                    if (value.type == 1) { // TypedValue.TYPE_REFERENCE
                        this.resourceId = array.getResourceId(index, -1);
                    } else if (value.type == 3) { // TypedValue.TYPE_STRING
                        this.path = array.getString(index);
                        // indexOf > 0 requires the slash to sit past position 0, so "a/b" resolves
                        // an id while "/b" and "ab" keep only the path.
                        if (this.path.indexOf("/") > 0) {
                            this.resourceId = array.getResourceId(index, -1);
                        }
                    } else {
                        array.getInteger(index, this.resourceId);
                    }
                    break;
                case 2:
                    this.mode = array.getInt(index, this.mode);
                    break;
                case 8:
                    this.priority = array.getInteger(index, this.priority);
                    break;
                case 7:
                    this.scale = array.getFloat(index, this.scale);
                    break;
                case 1:
                    this.progress = array.getFloat(index, this.progress);
                    break;
                case 5:
                    // Dimension parsing is handed to LayoutLoader.resolveDimension, with the
                    // current value as fallback.
                    this.dimension = LayoutLoader.resolveDimension(array, index, this.dimension);
                    break;
                case 9:
                    this.offset = array.getFloat(index, this.offset);
                    break;
                case 6:
                    this.order = array.getInteger(index, this.order);
                    break;
                case 3:
                    TypedValue tempValue = array.peekValue(index);
                    if (tempValue.type == 3) { // TypedValue.TYPE_STRING
                        String interpolatorName = array.getString(index);
                    } else {
                        int interpolation = array.getInteger(index, 0);
                        String interpolatorName = CompatHelper.INTERPOLATOR_NAMES[interpolation];
                    }
                    break;
                case 4:
                    array.getInt(index, 0);
                    break;
                default:
                    break;
            }
        }
        // Recycling must follow the loop because every read above uses the array.
        array.recycle();
    }
}

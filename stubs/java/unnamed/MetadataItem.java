// Stand-in for the emoji2 flatbuffer table MetadataItem (R8-renamed).
package unnamed;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table at position in buffer (little-endian).
 */
public class MetadataItem {
    public final ByteBuffer buffer;
    public final int position;

    public MetadataItem(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /** The offset of a field from the table start, or 0 when the table lacks the field. */
    public final int offset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /** The first element of the vector stored in the field at fieldOffset (from offset()). */
    public final int vectorStart(int fieldOffset) {
        int at = fieldOffset + position;
        return at + buffer.getInt(at) + 4;
    }
}

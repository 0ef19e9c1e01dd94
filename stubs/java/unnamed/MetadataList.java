// Stand-in for the emoji2 flatbuffer root table MetadataList (R8-renamed).
package unnamed;

import java.nio.ByteBuffer;

/**
 * The root table of the emoji metadata; field 6 is the vector of MetadataItem tables.
 */
public final class MetadataList extends MetadataItem {

    public MetadataList(ByteBuffer buffer, int position) {
        super(buffer, position);
    }
}

/*
 * AbstractStore subtype holding a LinkedHashMap, which iterates in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class OrderedMapHolder extends AbstractStore {
    public final LinkedHashMap map = new LinkedHashMap();
}

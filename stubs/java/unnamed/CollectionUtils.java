// Stand-in for kotlin.collections CollectionsKt statics (R8-renamed).
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> boolean addAll(Collection<? super T> destination, Iterable<? extends T> elements) {
        if (elements instanceof Collection) {
            return destination.addAll((Collection<? extends T>) elements);
        }
        boolean changed = false;
        for (T element : elements) {
            changed |= destination.add(element);
        }
        return changed;
    }

    public static <T> ArrayList<T> plus(Collection<? extends T> first, Iterable<? extends T> second) {
        ArrayList<T> result = new ArrayList<>(first);
        addAll(result, second);
        return result;
    }

    public static boolean contains(Iterable iterable, Object element) {
        if (iterable instanceof Collection) {
            return ((Collection) iterable).contains(element);
        }
        for (Object item : iterable) {
            if (ByteUtils.areEqual(item, element)) {
                return true;
            }
        }
        return false;
    }

    public static <T> List<T> distinct(Iterable<T> iterable) {
        return new ArrayList<>(toSet(iterable));
    }

    public static <T> List<T> drop(Iterable<T> iterable, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList<T> result = new ArrayList<>();
        int index = 0;
        for (T item : iterable) {
            if (index++ >= n) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> T first(List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T getOrNull(List<T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static <T> T last(List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    // joinToString$default: mask bit 1 = separator ", ", 2 = prefix "", 4 = postfix "", 32 = no transform
    // (bits 8 and 16, the limit and its marker, leave the join unlimited).
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Transform transform, int mask) {
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 2) != 0) {
            prefix = "";
        }
        if ((mask & 4) != 0) {
            postfix = "";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        StringBuilder builder = new StringBuilder(prefix);
        int count = 0;
        for (Object element : iterable) {
            if (count++ > 0) {
                builder.append(separator);
            }
            if (transform != null) {
                builder.append((CharSequence) transform.apply(element));
            } else if (element == null || element instanceof CharSequence) {
                builder.append((CharSequence) element);
            } else if (element instanceof Character) {
                builder.append(((Character) element).charValue());
            } else {
                builder.append(element.toString());
            }
        }
        return builder.append(postfix).toString();
    }

    public static int rangeLength(IndexRange range) {
        return range.last - range.start + 1;
    }

    public static <T> List<T> sortedWith(Iterable<T> iterable, Comparator<? super T> comparator) {
        List<T> copy = toList(iterable);
        // List.sort is a stable merge sort.
        copy.sort(comparator);
        return copy;
    }

    /**
     * Kotlin's take returns a shared empty list when n is 0; this stub always builds a new
     * ArrayList.
     */
    public static <T> List<T> take(Iterable<T> iterable, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList<T> result = new ArrayList<>(Math.min(n, IterableUtils.collectionSizeOrDefault(iterable)));
        Iterator<T> it = iterable.iterator();
        while (result.size() < n && it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }

    /**
     * Kotlin's toList gives a shared empty list or a one-element read-only list for sizes 0 and 1;
     * this stub always returns a new mutable ArrayList.
     */
    public static <T> List<T> toList(Iterable<T> iterable) {
        ArrayList<T> copy = new ArrayList<>(IterableUtils.collectionSizeOrDefault(iterable));
        addAll(copy, iterable);
        return copy;
    }

    /**
     * Kotlin's toSet likewise gives an empty or one-element set for sizes 0 and 1, while this stub
     * always builds a LinkedHashSet.
     */
    public static <T> Set<T> toSet(Iterable<T> iterable) {
        LinkedHashSet<T> set = new LinkedHashSet<>();
        addAll(set, iterable);
        return set;
    }
}

// Stand-in for androidx.core ContentInfoCompat (R8-renamed).
package unnamed;

public final class ContentInfoWrapper {
    public final ContentInfoAccess compat;

    public ContentInfoWrapper(ContentInfoAccess compat) {
        this.compat = compat;
    }

    @Override
    public final String toString() {
        return compat.toString();
    }
}

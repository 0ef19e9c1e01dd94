/*
 * Wraps a platform LocaleList and forwards equals, hashCode and toString to it, so two wrappers
 * are equal exactly when their lists are.
 */
package unnamed;

import android.os.LocaleList;

public final class LocaleListPlatformWrapper {
    public final LocaleList list;

    public LocaleListPlatformWrapper(LocaleList localeList) {
        this.list = localeList;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof LocaleListPlatformWrapper && this.list.equals(((LocaleListPlatformWrapper) obj).list);
    }

    @Override
    public final int hashCode() {
        return this.list.hashCode();
    }

    @Override
    public final String toString() {
        return this.list.toString();
    }
}

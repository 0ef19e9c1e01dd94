// Stand-in for androidx.core FontRequest (R8-renamed).
package unnamed;

import java.util.List;

/**
 * A font provider query. The two trailing strings are a fallback element's primary and secondary
 * attributes (null for plain queries).
 */
public final class ProviderFontRequest {
    public final String authority;
    public final String providerPackage;
    public final String query;
    public final List certificates;
    public final String primary;
    public final String secondary;

    public ProviderFontRequest(String authority, String providerPackage, String query, List certificates, String primary, String secondary) {
        this.authority = authority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
        this.primary = primary;
        this.secondary = secondary;
    }
}

// Stand-in for androidx.core ContentInfoCompat.BuilderCompat (R8-renamed).
package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * Lacks setClip and setSource, which androidx's BuilderCompat also declares.
 */
public interface ContentInfoBuilder {
    ContentInfoWrapper build();

    void setExtras(Bundle extras);

    void setLinkUri(Uri linkUri);

    void setFlags(int flags);
}

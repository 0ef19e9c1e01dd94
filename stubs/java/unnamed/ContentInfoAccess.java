// Stand-in for androidx.core ContentInfoCompat.Compat (R8-renamed).
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Unlike androidx's ContentInfoCompat.Compat, this declares no getLinkUri or getExtras.
 */
public interface ContentInfoAccess {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo getWrapped();
}

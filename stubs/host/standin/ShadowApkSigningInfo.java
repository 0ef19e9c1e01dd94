// Stand-in for Android's SigningInfo of a parsed APK: its signers come from the verified signing details.
package standin;

import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's own shadow keeps only signers set by a test; an APK parsed by Android's parser brings its own. */
@Implements(SigningInfo.class)
public class ShadowApkSigningInfo extends ShadowSigningInfo {
    @RealObject
    private SigningInfo real;

    @Implementation
    @Override
    protected Signature[] getApkContentsSigners() {
        Signature[] set = super.getApkContentsSigners();
        SigningDetails parsed = ReflectionHelpers.getField(real, "mSigningDetails");
        return set != null || parsed == null ? set : parsed.getSignatures();
    }
}

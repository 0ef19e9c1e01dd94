// Stand-in for androidx.activity EdgeToEdge's hidden view (R8-renamed).
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Re-applies the bar styles when the configuration (night mode) changes.
 */
public final class BarStyleView extends View {
    public final SystemBarsApplier applier;

    public BarStyleView(SystemBarsApplier applier, Context context) {
        super(context);
        this.applier = applier;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applier.run();
    }
}

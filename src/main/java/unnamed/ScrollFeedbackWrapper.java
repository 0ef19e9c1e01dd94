/*
 * Connects the platform ScrollFeedbackProvider to the ScrollFeedbackListener interface: a provider
 * is created for the given NestedScrollView, and each scroll-limit or scroll-progress call is
 * passed to it with its arguments unchanged.
 */
package unnamed;

import android.view.ScrollFeedbackProvider;

import androidx.core.widget.NestedScrollView;

public final class ScrollFeedbackWrapper implements ScrollFeedbackListener {
    public final ScrollFeedbackProvider provider;

    public ScrollFeedbackWrapper(NestedScrollView view) {
        this.provider = ScrollFeedbackProvider.createProvider(view);
    }

    @Override
    public final void onScrollLimit(int axis, int inputDeviceId, int source, boolean isPrimaryDirection) {
        this.provider.onScrollLimit(axis, inputDeviceId, source, isPrimaryDirection);
    }

    @Override
    public final void onScrollProgress(int axis, int inputDeviceId, int source, int deltaInPixels) {
        this.provider.onScrollProgress(axis, inputDeviceId, source, deltaInPixels);
    }
}

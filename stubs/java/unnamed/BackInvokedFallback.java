// Stand-in for androidx.navigationevent OnBackInvokedInput's OnBackAnimationCallback (R8-renamed).
package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

public final class BackInvokedFallback implements OnBackAnimationCallback {
    public final BackInvokedHandler input;

    public BackInvokedFallback(BackInvokedHandler input) {
        this.input = input;
    }

    @Override
    public final void onBackInvoked() {
        input.onBack();
    }

    // The app has no predictive-back animation, so the gesture's progress is not followed.
    @Override
    public final void onBackStarted(BackEvent backEvent) {
    }

    @Override
    public final void onBackProgressed(BackEvent backEvent) {
    }

    @Override
    public final void onBackCancelled() {
    }
}

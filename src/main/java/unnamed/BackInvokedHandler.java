/*
 * Registers or unregisters a back callback with an OnBackInvokedDispatcher at a fixed priority
 * when enabled changes, tracking the current state in registered.
 */
package unnamed;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

public final class BackInvokedHandler extends BaseWorker {
  @NonNull public final OnBackInvokedDispatcher dispatcher;

  @NonNull public final OnBackInvokedCallback callback;

  public final int priority;

  public boolean registered;

  public BackInvokedHandler(@NonNull OnBackInvokedDispatcher dispatcher, int priority) {
    this.dispatcher = dispatcher;
    this.priority = priority;
    // BackInvokedAdapter is used only on exactly API 33; every other level gets
    // BackInvokedFallback.
    callback =
        Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU
            ? new BackInvokedAdapter(this, (byte) 1)
            : new BackInvokedFallback(this);
  }

  @Override
  public final void setEnabled(boolean enabled) {
    // The registered flag makes repeated calls with the same value do nothing, so the callback is
    // never registered or unregistered twice in a row.
    if (enabled && !registered) {
      dispatcher.registerOnBackInvokedCallback(priority, callback);
      registered = true;
    } else if (!enabled && registered) {
      dispatcher.unregisterOnBackInvokedCallback(callback);
      registered = false;
    }
  }
}

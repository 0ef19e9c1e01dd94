/*
 * Delivers an outcome to a ResultRegistry when run, with kind choosing the path. Kind 0 takes a
 * ValueHolder payload and maps requestCode to a key through requestCodeToKey. It then hands the
 * value to that key's registered callback, or parks it in storedResults when no callback is
 * registered. Any other kind treats the payload as an IntentSender.SendIntentException and reports
 * it through dispatch as a cancelled result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ActivityResultDispatch implements Runnable {
    public final byte kind;
    public final ResultRegistry dispatcher;
    public final int requestCode;
    public final Object payload;

    public ActivityResultDispatch(ResultRegistry dispatcher, int requestCode, Object payload, byte kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.requestCode = requestCode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object payload = this.payload;
        int requestCode = this.requestCode;
        ResultRegistry dispatcher = this.dispatcher;
        java.io.Serializable serializable;
        Object result;
        String key;
        ActivityResultCallbackHolder holder;
        ResultCallback callback;
        boolean used;

        switch (kind) {
            case 0:
                ValueHolder pair = (ValueHolder) payload;
                result = pair.value;
                // A request code with no key drops the result with no other effect.
                key = (String) dispatcher.requestCodeToKey.get(requestCode);
                if (key != null) {
                    holder = (ActivityResultCallbackHolder) dispatcher.launchers.get(key);
                    callback = holder != null ? holder.callback : null;

                    // With no callback, the value is kept in storedResults under the key, and any
                    // pendingResults entry for that key is removed first.
                    if (callback == null) {
                        dispatcher.pendingResults.remove(key);
                        dispatcher.storedResults.put(key, result);
                    } else {
                        callback = holder.callback;
                        // The callback fires only if the key was still in pendingKeys. Removing
                        // the key means one pending entry delivers to the callback at most once.
                        used = dispatcher.pendingKeys.remove(key);

                        if (used) {
                            callback.accept(result);
                        }
                    }
                }
                break;

            default:
                // Exceptions are Serializable, which lets the exception go into the intent through
                // putExtra(String, Serializable).
                serializable = ((IntentSender.SendIntentException) payload);

                Intent fillInIntent = new Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", serializable);

                // The exception travels in the intent extra.
                dispatcher.dispatch(requestCode, Activity.RESULT_CANCELED, fillInIntent);
        }
    }
}

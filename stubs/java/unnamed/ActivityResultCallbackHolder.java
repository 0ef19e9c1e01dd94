// Stand-in for androidx.activity.result ActivityResultRegistry.CallbackAndContract (R8-renamed).
package unnamed;

public final class ActivityResultCallbackHolder {
    public final ResultCallback callback;
    public final ResultContract contract;

    public ActivityResultCallbackHolder(ResultCallback callback, ResultContract contract) {
        this.callback = callback;
        this.contract = contract;
    }
}

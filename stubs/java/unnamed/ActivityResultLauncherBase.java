// Stand-in for androidx.activity.result ActivityResultLauncher (R8-renamed).
package unnamed;

public final class ActivityResultLauncherBase {
    public final ResultRegistry registry;
    public final String key;
    public final ResultContract contract;

    public ActivityResultLauncherBase(ResultRegistry registry, String key, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    /**
     * Marks the key as launched and hands the input to the registry; a failed launch unmarks it.
     */
    public final void launch(Object input) {
        Integer requestCode = (Integer) registry.keyToRequestCode.get(key);
        if (requestCode == null) {
            throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        registry.pendingKeys.add(key);
        try {
            registry.onLaunch(requestCode, contract, input);
        } catch (RuntimeException e) {
            registry.pendingKeys.remove(key);
            throw e;
        }
    }
}

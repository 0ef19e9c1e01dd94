// Stand-in for androidx.fragment FragmentController (R8-renamed).
package unnamed;

public final class FragmentHostHolder {
    public final FragmentStateController manager;

    public FragmentHostHolder(FragmentStateController manager) {
        this.manager = manager;
    }
}

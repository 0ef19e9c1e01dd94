/*
 * Mutable record of a layout's mode, visibility, edge coordinates and start and end lifecycle
 * states.
 */
package unnamed;

public final class LayoutState {
    public int mode;
    public boolean visible;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public LifecycleState startState;
    public LifecycleState endState;
}

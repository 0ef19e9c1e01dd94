// Stand-in for appcompat CollapsibleActionView (R8-renamed).
package unnamed;

public interface CollapsibleView {
}

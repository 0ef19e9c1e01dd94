// Stand-in for androidx.navigationevent NavigationEvent (R8-renamed).
package unnamed;

public final class BackEvent {
}

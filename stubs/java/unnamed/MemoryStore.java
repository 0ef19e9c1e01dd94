// Stand-in for an androidx view model made by ComponentFactory kind 1 (R8-renamed).
package unnamed;

public final class MemoryStore extends AbstractStore {
}

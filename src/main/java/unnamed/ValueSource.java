package unnamed;

/**
 * LifecycleOwner that also exposes a StateRegistry through getRequest.
 */
public interface ValueSource extends LifecycleOwner {
  StateRegistry getRequest();
}

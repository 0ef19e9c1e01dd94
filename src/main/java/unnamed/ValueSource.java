package unnamed;

/**
 * OwnerBase that also exposes a ViewModelLike through getRequest.
 */
public interface ValueSource extends OwnerBase {
  ViewModelLike getRequest();
}

/*
 * Abstract callable reference whose constructor passes null for both superclass arguments.
 */
package unnamed;

public abstract class BaseReference extends ReferenceBase implements CallableMarker {
    protected BaseReference() {
        super(null, null);
    }
}

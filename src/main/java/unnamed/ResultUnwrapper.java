/*
 * Returns the exception carried by an ExecutionFailure result, or null for any other value,
 * including null.
 */
package unnamed;

import java.io.Serializable;

public abstract class ResultUnwrapper implements Serializable {
    public static final Throwable exceptionOrNull(Object result) {
        if (result instanceof ExecutionFailure) {
            return ((ExecutionFailure) result).exception;
        }
        return null;
    }
}

package unnamed;

import java.io.Serializable;

public abstract class ResultUnwrapper implements Serializable {
    /**
     * Returns the stored exception for an ExecutionFailure. Any other value, including null, gives
     * null.
     */
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof ExecutionFailure) {
            return ((ExecutionFailure) obj).exception;
        }
        return null;
    }
}

// Stand-in for kotlin.Result.Failure (R8-renamed).
package unnamed;

import java.io.Serializable;

public final class ExecutionFailure implements Serializable {
    public final Throwable exception;

    public ExecutionFailure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ExecutionFailure && ByteUtils.areEqual(exception, ((ExecutionFailure) other).exception);
    }

    @Override
    public int hashCode() {
        return exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}

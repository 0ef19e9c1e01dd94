/*
 * Immutable record of one command run: output text, nullable exit code, timed-out and truncated
 * flags and nullable error text, with field-by-field equals, hashCode and toString.
 */
package unnamed;

public final class DiagnosticCommandResult {
    public final String output;
    public final Integer exitCode;
    public final boolean timedOut;
    public final boolean truncated;
    public final String error;

    public DiagnosticCommandResult(String output, Integer exitCode, boolean timedOut, boolean truncated,
            String error) {
        this.output = output;
        this.exitCode = exitCode;
        this.timedOut = timedOut;
        this.truncated = truncated;
        this.error = error;
    }

    @Override
    public final boolean equals(Object o) {
        // The same reference returns true at once; any object of another class is unequal, and
        // otherwise the fields are compared in declaration order.
        if (this != o) {
            if (o instanceof DiagnosticCommandResult) {
                DiagnosticCommandResult other = (DiagnosticCommandResult) o;
                // output is dereferenced directly, so it is expected to be non-null; exitCode and
                // error are compared through ByteUtils.areEqual.
                if (!this.output.equals(other.output)
                        || !ByteUtils.areEqual(this.exitCode, other.exitCode)
                        || this.timedOut != other.timedOut
                        || this.truncated != other.truncated
                        || !ByteUtils.areEqual(this.error, other.error)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Multiply-by-31 hash over the fields in the same order as equals; a null exitCode or
        // error contributes 0, so objects that are equal hash alike.
        int seed = this.output.hashCode() * 31;
        Integer exitCode = this.exitCode;
        int hash1 = (seed + (exitCode == null ? 0 : exitCode.hashCode())) * 31;
        int hash2 = (Boolean.hashCode(this.timedOut) + hash1) * 31;
        int hash3 = (Boolean.hashCode(this.truncated) + hash2) * 31;
        String error = this.error;
        return hash3 + (error != null ? error.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "DiagnosticCommandResult(output=" + this.output + ", exitCode=" + this.exitCode + ", timedOut="
                + this.timedOut + ", truncated=" + this.truncated + ", error=" + this.error + ")";
    }
}

// Stand-in for kotlin.NoWhenBranchMatchedException (R8-renamed).
package unnamed;

public final class UnsupportedStep extends RuntimeException {
}

// Stand-in for androidx.fragment BackStackRecord (R8-renamed).
package unnamed;

public final class UpdatePass {
}

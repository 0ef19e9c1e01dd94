// Stand-in for androidx.core WindowInsetsCompat.BuilderImpl30 (R8-renamed).
package unnamed;

public class InsetsImpl30 extends InsetsImplBase {
    public InsetsImpl30() {
        super();
    }
}

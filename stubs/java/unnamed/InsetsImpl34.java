// Stand-in for androidx.core WindowInsetsCompat.BuilderImpl34 (R8-renamed).
package unnamed;

public class InsetsImpl34 extends InsetsImplBase {
    public InsetsImpl34() {
        super();
    }
}

// Stand-in for androidx.core WindowInsetsCompat.BuilderImpl31 (R8-renamed).
package unnamed;

public class InsetsImpl31 extends InsetsImplBase {
    public InsetsImpl31() {
        super();
    }
}

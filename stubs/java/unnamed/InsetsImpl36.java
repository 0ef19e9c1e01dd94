// Stand-in for androidx.core WindowInsetsCompat.BuilderImpl36 (R8-renamed).
package unnamed;

public class InsetsImpl36 extends InsetsImplBase {
    public InsetsImpl36() {
        super();
    }
}

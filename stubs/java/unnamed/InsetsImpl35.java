// Stand-in for androidx.core WindowInsetsCompat.BuilderImpl35 (R8-renamed).
package unnamed;

public class InsetsImpl35 extends InsetsImplBase {
    public InsetsImpl35() {
        super();
    }
}

// Stand-in for androidx.core WindowInsetsControllerCompat.Impl35 (R8-renamed).
package unnamed;

import android.view.Window;

public final class Api35WindowController extends Api30WindowController {
    public Api35WindowController(Window window) {
        super(window);
    }
}

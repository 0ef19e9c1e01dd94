// Stand-in for androidx.core SupportMenu (R8-renamed).
package unnamed;

import android.view.Menu;

public interface CompatMenu extends Menu {
}

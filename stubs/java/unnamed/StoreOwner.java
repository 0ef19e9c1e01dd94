// Stand-in for androidx.lifecycle ViewModelStoreOwner (R8-renamed).
package unnamed;

import java.util.Map;

public interface StoreOwner {
    Map getStore();
}

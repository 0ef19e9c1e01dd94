// Stand-in for androidx.lifecycle AndroidViewModel (R8-renamed).
package unnamed;

import android.app.Application;

public class AppViewModel extends AbstractStore {
    public final Application application;

    public AppViewModel(Application application) {
        this.application = application;
    }
}

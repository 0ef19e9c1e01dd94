// Stand-in for appcompat AppCompatSpinner.DropDownAdapter (R8-renamed).
package unnamed;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public interface SpinnerListAdapter extends ListAdapter, SpinnerAdapter {
}

// Stand-in for appcompat AppCompatSpinner.SpinnerPopup (R8-renamed).
package unnamed;

import android.widget.ListAdapter;

public interface SpinnerPopup {
    void setAdapter(ListAdapter adapter);

    void setHorizontalOffset(int offset);

    void setPromptText(CharSequence prompt);

    CharSequence getPromptText();

    void show(int textDirection, int textAlignment);
}
